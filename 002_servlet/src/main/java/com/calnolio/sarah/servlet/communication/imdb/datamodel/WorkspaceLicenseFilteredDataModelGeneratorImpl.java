package com.calnolio.sarah.servlet.communication.imdb.datamodel;

import com.calnolio.identifiable.database.notification.ClassNotificationKey;
import com.calnolio.identifiable.shared.notification.NotificationKey;
import com.calnolio.sarah.database.model.ModelRoot;
import com.calnolio.sarah.database.model.workspace.Workspace;
import com.calnolio.sarah.server.modelaccess.SessionListener;
import com.calnolio.sarah.server.session.DatabaseUserSession;
import com.calnolio.sarah.server.session.SessionManager;
import com.calnolio.sarah.shared.communication.datamodel.WorkspaceLicenseFilteredDataModelGenerator;
import com.calnolio.sarah.shared.datamodel.WorkspaceLicenseFilteredDataModel;
import com.calnolio.sarah.shared.datamodel.WorkspaceLicenseFilteredDataModelUpdate;

import ln.imdb.string.ModelKey;

/**
 * The workspace tree of the database without the workspaces whose section the licence leaves out, with the
 * number of users logged in to the database of the session, which the model is told anew when a user logs in or off.
 */
public class WorkspaceLicenseFilteredDataModelGeneratorImpl extends AbstractFolderElementDMG<WorkspaceLicenseFilteredDataModel>
        implements WorkspaceLicenseFilteredDataModelGenerator<WorkspaceLicenseFilteredDataModel> {

    private ModelKey modelKey;
    private int usersLoggedIn;

    private final SessionListener sessionListener = event -> {
        int count = SessionManager.instance().getDatabaseUserSessionCount(modelKey);
        if (count != usersLoggedIn) {
            usersLoggedIn = count;
            addUpdateOperation(WorkspaceLicenseFilteredDataModelUpdate.createUpdateOperation(count), null);
        }
    };

    @Override
    protected NotificationKey[] getNotificationKeys() {
        // Workspace folders and elements are notified under the key of the Workspace class.
        return new NotificationKey[] { new ClassNotificationKey(Workspace.class.getName()) };
    }

    @Override
    protected WorkspaceLicenseFilteredDataModel generateDataModel() {
        if (modelKey == null) {
            modelKey = ((DatabaseUserSession) SessionManager.currentSession()).getModelKey();
            SessionManager.instance().addListener(sessionListener);
        }
        usersLoggedIn = SessionManager.instance().getDatabaseUserSessionCount(modelKey);
        return new WorkspaceLicenseFilteredDataModel(dataModelGeneratorParameter,
                buildTree(ModelRoot.current().getWorkspaceManager().getRootFolder()), usersLoggedIn);
    }

    @Override
    public void destroy() {
        SessionManager.instance().removeListener(sessionListener);
        super.destroy();
    }
}
