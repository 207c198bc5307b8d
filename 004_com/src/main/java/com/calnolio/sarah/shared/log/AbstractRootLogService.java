package com.calnolio.sarah.shared.log;

import com.calnolio.base.io.sugar.IoIterable;
import com.calnolio.file.DirectoryPath;
import com.calnolio.file.FileSystemPath;
import com.calnolio.log.LogManager;
import com.calnolio.log.RootLogDirectoryService;

import java.io.File;
import java.io.IOException;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.Comparator;
import java.util.regex.Pattern;

import ln.base_data.text.VarChar;
import ln.base_log.Logger;

import org.jetbrains.annotations.NotNull;

/**
 * Calculates the directory timestamp for the root log directory to match the stage log directory of the
 * enclosing/surrounding stage activity.
 */
public abstract class AbstractRootLogService implements RootLogDirectoryService {

    /**
     * Matches stage directory names in the yyyy-MM-dd-HH-mm-ss form that getRootLogDirectory
     * produces, so other entries in the stage directory are never deleted.
     */
    private static final Pattern STAGE_LOG_NAME_PATTERN = Pattern.compile("(\\d{4}-\\d{2}-\\d{2})-(\\d{2})-(\\d{2})-(\\d{2})");

    @Override
    @NotNull
    public final DirectoryPath getRootLogDirectory() {
        // format to root log directory time stamp from current time
        final DateTimeFormatter timeStampFormat = DateTimeFormatter.ofPattern("yyyy-MM-dd-HH-mm-ss").withZone(ZoneId.systemDefault());
        final DirectoryPath stageLogDirectory = DirectoryPath.of(getStageLogDirectory().getAbsolutePath());
        DirectoryPath rootLogDirectory = stageLogDirectory.directoryPathOf(timeStampFormat.format(Instant.now()));
        int newDirectoryTestOffset = 1;
        try {
            // move on second by second until a directory name is free
            while (rootLogDirectory.exists()) {
                // Each retry adds a growing offset to a fresh Instant.now(), so a taken name moves
                // the candidate at least one more second ahead until a free name is found.
                rootLogDirectory = stageLogDirectory.directoryPathOf(timeStampFormat.format(Instant.now().plus(newDirectoryTestOffset++, ChronoUnit.SECONDS)));
            }
        } catch (IOException e) {
            // On IOException the loop ends and the last computed candidate is returned.
            Logger.fatal(VarChar.valueOf("error reading stage log directory"), e);
        }
        return rootLogDirectory;
    }

    /**
     * Returns the current stage log directory.
     *
     * @return the stage log directory
     */
    protected abstract File getStageLogDirectory();

    /**
     * Deletes all stage log directories except the 'maxToKeep' youngest directories.
     *
     * @param maxToKeep maximal number of stage directories to keep.
     */
    public static void deleteOldStageLogFiles(int maxToKeep) {
        // Stage log directories are siblings of the current root log directory.
        DirectoryPath logStageDir = LogManager.getRootDirectory().parent();
        try {
            if (logStageDir.exists()) {
                try (IoIterable<FileSystemPath> oldLogs = logStageDir.children()) {
                    // The names are fixed-width and zero-padded, so sorting them by name is
                    // chronological. After reversing, the newest come first, skip keeps maxToKeep
                    // of them, and all older ones are deleted. A maxToKeep of 0 deletes every
                    // match.
                    oldLogs.filter(filePath -> STAGE_LOG_NAME_PATTERN.matcher(filePath.name()).matches())
                            .filter(FileSystemPath::isExistingDirectory)
                            .sorted(Comparator.comparing(FileSystemPath::name))
                            .reversed()
                            .skip(maxToKeep)
                            .map(FileSystemPath::toExistingDirectoryPath)
                            .forEach(DirectoryPath::delete);
                }
            }
        } catch (Exception e) {
            // Cleanup failures are logged and never passed to the caller.
            Logger.fatal(VarChar.valueOf("error cleaning actor log in " + logStageDir), e);
        }
    }

}
