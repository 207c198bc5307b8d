/*
 * Server-side answers for the task management layer, all based on the server's local file system
 * and JVM: the directory that backups must not target, creating a directory with its parents,
 * classifying a path, and the server's default time zone.
 */
package com.calnolio.sarah.server.task.taskmanagement;

import com.calnolio.common.dom.taskmanagement.spi.PathExistenceState;
import com.calnolio.common.dom.taskmanagement.spi.TaskManagementService;
import com.calnolio.file.DirectoryPath;
import com.calnolio.program.ProgramPaths;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;
import java.util.TimeZone;

import ln.base_data.Data;
import ln.base_data.exception.LNException;
import ln.base_data.i18n.UITextBlock;
import ln.base_data.text.Text;
import ln.base_io_old.util.filehandling.FileSupport;
import ln.base_log.Logger;
import ln.base_util.SystemUtil;

import org.jetbrains.annotations.NotNull;

public class ServerTaskManagementService implements TaskManagementService {

    /**
     * Directory that backups must not target. This is normally the parent of the program data
     * directory. Example on Linux: /opt/CalnoLio/Youniverse/data gives /opt.
     */
    @Override
    public String getProhibitedBackupDir() {
        DirectoryPath programDataDir = ProgramPaths.get().programDataDirectory.path;

        // A program data directory at the file system root is returned as is, because it has no
        // parent.
        if (programDataDir.isRoot()) {
            return programDataDir.toString();
        }

        DirectoryPath parentPath = programDataDir.parent();
        // When the parent is the root, for example a data directory directly under /, the data
        // directory itself is returned instead of the root.
        if (parentPath.isRoot()) {
            return programDataDir.toString();
        }

        // on Linux, if the parent of the program data directory is CalnoLio/Youniverse,
        // the directory above CalnoLio is returned
        if (SystemUtil.isLinux() && "Youniverse".equals(parentPath.name()) && "CalnoLio".equals(parentPath.parent().name())) {
            return parentPath.parent().parent().toString();
        }

        // otherwise the parent of the program data directory is returned
        return parentPath.toString();
    }

    @Override
    public boolean createDirectoryWithParentStructure(@NotNull String directory) {
        try {
            // An IOException is logged as a warning with its class name and message and reported
            // as false instead of being thrown.
            FileSupport.createDirectoryWithParentStructure(new File(directory));
        } catch (IOException e) {
            Logger.warning(UITextBlock.textGlobal("%1: %2")
                    .param("%1", Text.safeValueOf(e.getClass().getName()))
                    .param("%2", LNException.getMessageDataFrom(e))
                    .build(), e);
            return false;
        }

        return true;
    }

    @Override
    public PathExistenceState getPathExistenceState(@NotNull String path) {
        File file = new File(path);

        // Existence is checked first; anything that exists but is not a directory, such as a
        // regular file, is reported as non-directory.
        if (file.exists()) {
            return file.isDirectory() ? PathExistenceState.PATH_EXISTS_AND_IS_DIRECTORY : PathExistenceState.PATH_EXISTS_AND_IS_NON_DIRECTORY;
        } else {
            return PathExistenceState.PATH_DOESNT_EXIST;
        }
    }

    @Override
    public TimeZone getServerTimeZone() {
        // A new Calendar uses the JVM's default time zone, so this reports the server process's
        // zone.
        return Calendar.getInstance().getTimeZone();
    }
}
