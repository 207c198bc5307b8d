/*
 * Declares two reads that look up access to a workspace panel, identified by its class name,
 * within a group given by OID. Both results are @Nullable, so callers must handle null.
 */
package com.calnolio.sarah.shared.communication.servlet.imdb;

import com.calnolio.lisa.report.SimpleTableReport;
import com.calnolio.sarah.shared.communication.framework.ServerAccessException;
import com.calnolio.sarah.shared.communication.framework.annotation.MethodKey;
import com.calnolio.sarah.shared.communication.framework.annotation.Read;
import com.calnolio.sarah.shared.communication.framework.annotation.Servlet;
import com.calnolio.sarah.shared.communication.framework.servlet.PackagedResponseServlet;

import ln.base_data.permission.Permission;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@Servlet(708)
public interface WorkspacePanelPermissionServlet extends PackagedResponseServlet {
    @MethodKey(710)
    @Read @Nullable
    SimpleTableReport readWorkspaceAuthorizedUsers(String workspacePanelClassName, long groupOID)
            throws ServerAccessException;

    @MethodKey(711)
    @Read @Nullable
    Permission readPermissionForClassOrOID(@NotNull String workspacePanelClassName, long groupOID, boolean writeAccess)
            throws ServerAccessException;
}
