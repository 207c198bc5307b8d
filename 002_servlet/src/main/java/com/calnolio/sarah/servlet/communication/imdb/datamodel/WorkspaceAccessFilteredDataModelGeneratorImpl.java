package com.calnolio.sarah.servlet.communication.imdb.datamodel;

import com.calnolio.identifiable.database.notification.ClassNotificationKey;
import com.calnolio.identifiable.shared.notification.NotificationKey;
import com.calnolio.sarah.database.model.ModelRoot;
import com.calnolio.sarah.database.model.workspace.Workspace;
import com.calnolio.sarah.shared.communication.datamodel.WorkspaceAccessFilteredDataModelGenerator;
import com.calnolio.sarah.shared.datamodel.WorkspaceAccessFilteredDataModel;

/**
 * The workspace tree of the database with only the workspaces that the user of the session may read.
 */
public class WorkspaceAccessFilteredDataModelGeneratorImpl extends AbstractFolderElementDMG<WorkspaceAccessFilteredDataModel>
        implements WorkspaceAccessFilteredDataModelGenerator<WorkspaceAccessFilteredDataModel> {

    @Override
    protected NotificationKey[] getNotificationKeys() {
        // Workspace folders and elements are notified under the key of the Workspace class.
        return new NotificationKey[] { new ClassNotificationKey(Workspace.class.getName()) };
    }

    @Override
    protected WorkspaceAccessFilteredDataModel generateDataModel() {
        return new WorkspaceAccessFilteredDataModel(dataModelGeneratorParameter,
                buildTree(ModelRoot.current().getWorkspaceManager().getRootFolder()));
    }
}
