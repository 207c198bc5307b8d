/*
 * Implements the task-management service for the admin client by sending each request to a server
 * servlet; when the call fails, it shows the server-access error and returns a fallback value
 * instead of throwing. The prohibited backup directory is fetched from the task-management servlet
 * and kept in a field. Directory creation and path-existence checks go to the file-manager servlet
 * on every call. The server time zone is read from the client-side task-management report data
 * model, not from a servlet.
 */
package com.calnolio.sarah.admin.taskmanagement;

import com.calnolio.common.dom.taskmanagement.spi.PathExistenceState;
import com.calnolio.common.dom.taskmanagement.spi.TaskManagementService;
import com.calnolio.sarah.client.communication.framework.ServerAccessUIUtil;
import com.calnolio.sarah.client.communication.framework.datamodel.DataModelAccess;
import com.calnolio.sarah.client.communication.framework.servlet.ServletAccess;
import com.calnolio.sarah.shared.communication.datamodel.TaskManagementReportDataModelGenerator;
import com.calnolio.sarah.shared.communication.framework.ServerAccessException;
import com.calnolio.sarah.shared.communication.servlet.plain.admin.FileManagerServlet;
import com.calnolio.sarah.shared.communication.servlet.plain.admin.TaskManagementPlainServlet;
import com.calnolio.sarah.shared.taskmanagement.TaskManagementReportDataModel;

import java.util.TimeZone;

import org.jetbrains.annotations.NotNull;

public class AdminTaskManagementService implements TaskManagementService {

    /*Cache of the program data dir parent, loaded from the server while blank*/
    private String prohibitedBackupDir = "";

    @Override
    public String getProhibitedBackupDir() {
        // A failed load returns an empty string and leaves the field blank, so the next call asks
        // the server again instead of caching the failure.
        if (prohibitedBackupDir.isBlank()) {
            prohibitedBackupDir = loadProgramDataDirParent();
        }
        return prohibitedBackupDir;
    }

    @Override
    public boolean createDirectoryWithParentStructure(@NotNull String dir) {
        try {
            return ServletAccess.get(FileManagerServlet.class).executeCreateDirectoryWithParentStructure(dir);
        } catch (ServerAccessException e) {
            // The error is shown to the user and the method falls through to return false, so
            // callers see a server error the same way as a refused creation.
            ServerAccessUIUtil.showErrorMessage(null, e);
        }
        return false;
    }

    @Override
    public PathExistenceState getPathExistenceState(@NotNull String dir) {
        try {
            return ServletAccess.get(FileManagerServlet.class).executeGetPathExistenceState(dir);
        } catch (ServerAccessException e) {
            // A server error falls through to PATH_DOESNT_EXIST, so callers treat an unreachable
            // server like a missing path.
            ServerAccessUIUtil.showErrorMessage(null, e);
        }
        return PathExistenceState.PATH_DOESNT_EXIST;
    }

    private String loadProgramDataDirParent() {
        try {
            return ServletAccess.get(TaskManagementPlainServlet.class).executeGetProgramDataDirParent();
        } catch (ServerAccessException e) {
            ServerAccessUIUtil.showErrorMessage(null, e);
        }
        return "";
    }

    @Override
    public TimeZone getServerTimeZone() {
        return DataModelAccess.get(TaskManagementReportDataModelGenerator.class)
                .getServerTimeZone();
    }
}
