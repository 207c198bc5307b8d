/*
 * Base for plugins that ship only the lines added to log files since the previous run. Subclasses
 * supply the type, texts, version, transformer and a supplier for the log directory. On each run
 * generateHealthCheckData counts the lines of every file in that directory and compares them with
 * the line counts stored in the shared LogLineOffsetsCache under this plugin's type. It returns a
 * FileOffset for each new or grown file, starting at its old count. The new counts are saved
 * before the result is returned, so the next run starts from them. Plugins start disabled until
 * setIsEnabled(true) is called.
 */
package com.calnolio.sarah.server.healthcheck.plugins;

import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.calnolio.healthcheck.model.HealthCheckKeys;
import com.calnolio.healthcheck.model.dto.FileOffset;
import com.calnolio.healthcheck.plugins.RepeatingHealthCheckPlugin;
import com.calnolio.healthcheck.transformers.FileLinesTransformer;
import com.calnolio.sarah.server.healthcheck.util.LogLineOffsetsCache;

import java.io.File;
import java.io.FileReader;
import java.io.LineNumberReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.Supplier;

import ln.base_data.i18n.UIText;
import ln.base_data.text.Text;
import ln.base_log.Logger;

/**
 * Basic health check plugin implementation that takes care of reading line-based log files, updating the
 * line offsets cache and generating {@link FileOffset} instances for further processing.
 */
public abstract class LogParserHealthCheckPlugin extends RepeatingHealthCheckPlugin<FileOffset[]> {

    /**
     * Start offset for a file with no entry in the cache yet.
     */
    private static final long initialOffset = 2;
    /**
     * 20 * 1000 = 20000, the value getInitialDelay returns for every subclass.
     */
    private static final long initialDelay = 20 * 1000;
    private final JsonNodeFactory nodeFactory = JsonNodeFactory.instance;

    private final String type;
    private final UIText displayName;
    private final UIText description;
    private final Supplier<File> logDirectory;
    private final int version;
    private final FileLinesTransformer lineTransformer;

    /**
     * A single cache instance shared by all subclasses. Entries are separated only by the type
     * string, so each subclass needs a distinct type.
     */
    private final LogLineOffsetsCache offsetsCache;

    private boolean enabled;

    LogParserHealthCheckPlugin(long interval, HealthCheckKeys.HealthCheckDPSection.Plugins.IntervalType intervalType,
                               String type,
                               UIText displayName,
                               UIText description,
                               Supplier<File> logDirectory,
                               int version,
                               FileLinesTransformer lineTransformer) {
        super(interval, intervalType);

        this.type = type;
        this.displayName = displayName;
        this.description = description;
        this.logDirectory = logDirectory;
        this.version = version;
        this.lineTransformer = lineTransformer;

        this.offsetsCache = LogLineOffsetsCache.instance;

        this.enabled = false;
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public void setIsEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public String getType() {
        return this.type;
    }

    @Override
    public UIText getDisplayName() {
        return this.displayName;
    }

    @Override
    public UIText getDescription() {
        return this.description;
    }

    @Override
    public int getVersion() {
        return this.version;
    }

    @Override
    public long getInitialDelay() {
        return LogParserHealthCheckPlugin.initialDelay;
    }

    @Override
    public Optional<FileOffset[]> generateHealthCheckData() {
        // The supplier is called on each run, so a directory that changes or appears later is
        // picked up.
        File baseDirectory = this.logDirectory.get();
        List<FileOffset> fileOffsets = new ArrayList<>();

        ObjectNode logFilesOffsets = nodeFactory.objectNode();

        // listFiles returns null if the directory does not exist or cannot be read. In that case
        // no file is queued and the method returns empty.
        File[] logFiles = baseDirectory.listFiles();
        if (logFiles != null) {
            for (File logFile : logFiles) {
                if (logFile.isFile()) {
                    try (LineNumberReader lineNumberReader = new LineNumberReader(new FileReader(logFile))) {
                        // Skipping to the end makes the reader count every line, so getLineNumber
                        // gives the file's current total line count.
                        lineNumberReader.skip(Long.MAX_VALUE);

                        int newLineOffset = lineNumberReader.getLineNumber();
                        String logFileName = logFile.getName();

                        Optional<Integer> oldLineOffset = this.offsetsCache.getOffset(this.type, logFileName);
                        // A file is queued only if it is new or has more lines than cached. With a
                        // cached count of 10 and 15 lines now, it is read from offset 10. With 15
                        // cached and 15 now, it is skipped. An unseen file is read from offset 2.
                        if (oldLineOffset.isEmpty() || (oldLineOffset.get() < newLineOffset)) {
                            long offset;
                            if (oldLineOffset.isEmpty()) {
                                offset = LogParserHealthCheckPlugin.initialOffset;
                            } else {
                                offset = oldLineOffset.get();
                            }

                            fileOffsets.add(new FileOffset(logFile, offset, this.lineTransformer));
                        }

                        Logger.debug(
                                getClass().getName(),
                                Text.valueOf(String.format("Found %d new lines in file %s", newLineOffset, logFileName)),
                                null
                        );

                        // The current count is recorded for every readable file, including skipped
                        // ones, so saving keeps unchanged files' offsets.
                        logFilesOffsets.put(logFileName, newLineOffset);
                    } catch (Exception ex) {
                        Logger.fatal(ex);
                    }
                }
            }
        }

        // Offsets are saved only when at least one file is queued. When nothing changed, the cache
        // is left untouched and the result is empty.
        if (!fileOffsets.isEmpty()) {
            this.offsetsCache.saveOffsets(this.type, logFilesOffsets);
            return Optional.of(fileOffsets.toArray(new FileOffset[0]));
        }

        return Optional.empty();
    }

}
