/*
 * Loads stage log entries once, when an instance is built, by scanning every subdirectory of the
 * parent of the log root directory and running a find-all query on each of them. createLocal is
 * the only way to build an instance, and it triggers that scan. The listener and clear methods are
 * empty, so no listener is ever notified and this class never changes the loaded list afterwards.
 * The source name is the German UI text "Stage".
 */
package com.calnolio.sarah.shared.actor.viewer;

import com.calnolio.base.io.sugar.IoIterable;
import com.calnolio.file.DirectoryPath;
import com.calnolio.file.FileSystemPath;
import com.calnolio.lisa.log.StageLogEntry;
import com.calnolio.log.LogManager;
import com.calnolio.log.LogManagerFactory;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.text.VarChar;
import ln.base_log.LogEntryIF;
import ln.base_log.LogSource;
import ln.base_log.LogSourceListener;
import ln.base_log.Logger;

import org.jetbrains.annotations.NotNull;

public final class StageLogSource implements LogSource {

    private final @NotNull List<StageLogEntry> logEntries;

    public static StageLogSource createLocal() {
        return new StageLogSource(readOldStageLogDirectories(LogManager.getRootDirectory().parent()));
    }

    private StageLogSource(final @NotNull List<StageLogEntry> logEntries) {
        this.logEntries = logEntries;
    }

    /**
     * Returns the held list itself, not a copy; when listing the directory failed, this is the
     * immutable empty list.
     */
    public @NotNull List<StageLogEntry> getLogEntries() {
        return logEntries;
    }

    @Override
    public void clearLogEntries() {}

    @Override
    public @NotNull UIText getSourceName() {
        return UIText.DE("Stage");
    }

    @Override
    public void clearLogEntries(final List<? extends LogEntryIF> logEntriesToDelete) {}

    @Override
    public void clearLogEntries(final String logEntryIdsToDeleteSerialized) {}

    @Override
    public void addLogSourceListener(final LogSourceListener listener) {}

    @Override
    public void removeLogSourceListener(final LogSourceListener listener) {}

    /**
     * Children that are not directories are skipped. A directory whose query throws
     * IllegalStateException is logged and skipped, and entries already gathered from other
     * directories are kept. An IOException from listing the children instead discards everything
     * and returns an empty list.
     */
    private static List<StageLogEntry> readOldStageLogDirectories(final DirectoryPath path) {
        try {
            final List<StageLogEntry> logEntries = new ArrayList<>();
            // Try-with-resources closes the child listing even when a per-directory query throws.
            try (final IoIterable<FileSystemPath> oldStageLogDirs = path.children()) {
                oldStageLogDirs.filter(p -> p.isExistingDirectory())
                    .map(p -> p.toExistingDirectoryPath())
                    .forEach(p -> {
                        try {
                            LogManagerFactory.createLogQueryExecutor(p)
                                .findAll()
                                .map(StageLogEntry::new)
                                .forEach(logEntries::add);
                        } catch (final IllegalStateException ex) {
                            Logger.fatal((Data) VarChar.valueOf("could not read old stage logs from " + p + ". Ignoring directory."), ex);
                        }
                    });
            }
            return logEntries;
        } catch (final IOException ex) {
            Logger.fatal((Data) VarChar.valueOf("could not read old stage logs"), ex);
            return Collections.emptyList();
        }
    }

}
