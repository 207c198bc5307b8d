package com.calnolio.sarah.servlet.communication.imdb.servlet.workspace;

import com.calnolio.identifiable.database.model.Identifiable;
import com.calnolio.identifiable.database.model.IdentifiableManager;
import com.calnolio.lisa.report.SimpleTableReport;
import com.calnolio.sarah.database.model.ModelRoot;
import com.calnolio.sarah.database.model.workspace.PermissionDependentWorkspace;
import com.calnolio.sarah.database.model.workspace.WorkspaceManager;
import com.calnolio.sarah.servlet.communication.imdb.servlet.WorkspacePanelServlet;
import com.calnolio.sarah.shared.communication.framework.ServerAccessException;
import com.calnolio.sarah.shared.communication.servlet.imdb.WorkspacePanelPermissionServlet;

import ln.base_data.permission.Permission;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The users and user groups that may open a workspace, and the permission that a workspace asks for.
 * The workspace is the one with the given object ID, else the one of the given section key.
 */
public class WorkspacePanelPermissionServletImpl extends WorkspacePanelServlet implements WorkspacePanelPermissionServlet {

    /**
     * Lists those holding the workspace's read permission, with a mark for its write permission.
     */
    @Nullable
    @Override
    public SimpleTableReport readWorkspaceAuthorizedUsers(String workspacePanelClassName, long groupOID) throws ServerAccessException {
        WorkspaceManager manager = ModelRoot.current().getWorkspaceManager();
        return manager.getAuthorizedUsers(readPermissionForClassOrOID(workspacePanelClassName, groupOID, false),
                readPermissionForClassOrOID(workspacePanelClassName, groupOID, true));
    }

    @Nullable
    @Override
    public Permission readPermissionForClassOrOID(@NotNull String workspacePanelClassName, long groupOID, boolean writeAccess)
            throws ServerAccessException {
        Identifiable identifiable = IdentifiableManager.current().getIdentifiableOptional(groupOID).orElse(null);
        PermissionDependentWorkspace workspace = identifiable instanceof PermissionDependentWorkspace
                ? (PermissionDependentWorkspace) identifiable
                : ModelRoot.current().getWorkspaceManager().getWorkspace(workspacePanelClassName);
        return workspace == null ? null : workspace.getPermission(writeAccess);
    }
}
