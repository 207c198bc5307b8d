/*
 * Keeps one-shot downloads keyed by string, each backed either by a file on disk or by a byte
 * tunnel with a size given by the caller. The createDownload variants wrap the source in a private
 * DownloadSource and register it in a concurrent map. download and abortDownload take the entry
 * out of that map before serving or destroying it, so a key can be used only once. Every source
 * that leaves the active map is kept with its removal time in a second map capped at
 * MAX_REMOVED_DOWNLOADS. A later lookup of a spent key can then be logged with when, and for which
 * file, it was removed.
 */
package com.calnolio.sarah.server.file.io;

import com.calnolio.base.io.JdkIoBridge;
import com.calnolio.base.io.bytes.RByteTunnel;
import com.calnolio.lisa.util.filehandling.FileInfo;
import com.calnolio.sarah.shared.web.FileContainer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import ln.base_data.text.Text;
import ln.base_log.Logger;
import ln.base_log.LoggingSuppressible;

import org.jetbrains.annotations.NotNull;

public class DownloadManager {

    private static final String KEY_PREFIX = "download_";
    /**
     * Active downloads by key; entries leave this map only through removeDownload.
     */
    private final Map<String, DownloadSource> downloads;
    /**
     * Sources already taken out of downloads, with the time they left; read by checkNotRemoved and
     * getFileNames for diagnostics and never served again.
     */
    private final Map<String, DownloadEntry> removedDownloads;

    /**
     * Cap on removedDownloads: when it holds exactly this many entries, the oldest is evicted
     * before the next one is added, so the map stays at 100.
     */
    static final int MAX_REMOVED_DOWNLOADS = 100;

    public DownloadManager() {
        this.downloads = new ConcurrentHashMap<>();
        this.removedDownloads = new ConcurrentHashMap<>();
    }

    /**
     * Registers under a caller-chosen key instead of a generated one; a key that is already active
     * makes addDownload throw.
     */
    @Deprecated
    public void createDownload(@NotNull String key, @NotNull File file, @NotNull String fileName, boolean deleteOnDownload) {
        DownloadSource source = new FileDownloadSource(key, file, fileName, deleteOnDownload);
        addDownload(key, source);
    }

    @NotNull
    public String createDownload(@NotNull File file, @NotNull String fileName, boolean deleteOnDownload) {
        // Generated keys have the form download_ followed by a random UUID string.
        String key = newDownloadKey();
        DownloadSource source = new FileDownloadSource(key, file, fileName, deleteOnDownload);
        addDownload(key, source);
        return key;
    }

    @NotNull
    public String createDownload(@NotNull RByteTunnel tunnel, @NotNull String fileName, long size) {
        String key = newDownloadKey();
        // The size comes from the caller and is not checked against the tunnel.
        DownloadSource source = new TunnelDownloadSource(key, fileName, size, tunnel);
        addDownload(key, source);
        return key;
    }

    @NotNull
    public FileContainer download(@NotNull String key) throws IOException {
        // Removal comes first, so a second download with the same key finds nothing and fails; the
        // source is recorded in removedDownloads even if its download() then throws.
        DownloadSource downloadSource = removeDownload(key);
        if (downloadSource == null) {
            // For a key removed earlier this logs a fatal entry with the removal time and file
            // name before the exception; a key never seen just throws.
            checkNotRemoved(key);
            throw new IllegalArgumentException("snh: key " + key + " doesn't exists!");
        }
        return downloadSource.download();
    }

    public void abortDownload(@NotNull String key) {
        // Same removal step as download; destroy then deletes the file for file-backed sources and
        // does nothing for tunnel sources.
        DownloadSource downloadSource = removeDownload(key);
        if (downloadSource == null) {
            checkNotRemoved(key);
            throw new IllegalArgumentException("snh: key " + key + " doesn't exists!");
        }
        downloadSource.destroy();
    }

    public void destroy() {
        //NOP
    }

    /**
     * Takes the key out and records it as removed without destroying the source, so a backing file
     * stays on disk; an unknown key is ignored.
     */
    public void removeDownloadContainer(@NotNull String key) {
        removeDownload(key);
    }

    /**
     * Returns the file information to the given key.
     * @return the file information; throws an IllegalArgumentException if no download exists with that key.
     */
    @NotNull
    public FileInfo getFileInfo(String key) {
        // Reads without removing, so the download stays available afterwards.
        DownloadSource downloadSource = downloads.get(key);
        if (downloadSource == null) {
            checkNotRemoved(key);
            throw new IllegalArgumentException("snh: key " + key + " doesn't exists!");
        }
        return downloadSource.getFileInfo();
    }

    @NotNull
    Map<String, String> getFileNames() {
        Map<String, String> fileNames = new HashMap<>();
        // Only removed downloads are listed, so active keys never appear; each call builds a new
        // map keyed like removedDownloads.
        removedDownloads.forEach((s, downloadEntry) -> {
            FileInfo fileInfo = downloadEntry.getDownloadContainer().getFileInfo();
            fileNames.put(s, fileInfo.getFileName());
        });
        return fileNames;
    }

    @NotNull
    private String newDownloadKey() {
        return KEY_PREFIX + UUID.randomUUID().toString();
    }

    /**
     * Synchronized so the size check, the eviction and the insert happen as one step, and two
     * concurrent removals cannot both pass the size check and push the map past the cap.
     */
    private synchronized DownloadSource removeDownload(@NotNull String key) {
        DownloadSource source = downloads.remove(key);
        if (source != null) {
            // Example: with 100 entries, removing another key evicts the entry with the earliest
            // removedTime and then inserts the new one, leaving 100. The equality check holds the
            // cap only because every insert into removedDownloads goes through this method.
            if (removedDownloads.size() == MAX_REMOVED_DOWNLOADS) {
                Optional<Map.Entry<String, DownloadEntry>> entry = removedDownloads.entrySet().stream()
                        .min(Comparator.comparing(e -> e.getValue().getRemovedTime()));
                entry.ifPresent(e -> removedDownloads.remove(e.getKey()));
            }
            DownloadEntry downloadEntry = new DownloadEntry(source, LocalDateTime.now());
            removedDownloads.put(key, downloadEntry);
        }
        return source;
    }

    private void addDownload(@NotNull String key, @NotNull DownloadSource source) {
        // A key that is already active is taken out through removeDownload, which also records it
        // as removed, and the call then fails instead of overwriting it.
        if (removeDownload(key) != null) {
            throw new IllegalArgumentException("snh: key " + key + " already exists!");
        }
        downloads.put(key, source);
    }

    private void checkNotRemoved(@NotNull String key) {
        DownloadEntry entry = removedDownloads.get(key);
        if (entry != null) {
            String logText = "Download key exists before";
            logText += " and was removed at " + DateTimeFormatter.ISO_LOCAL_DATE_TIME.format(entry.getRemovedTime());
            FileInfo fileInfo = entry.getDownloadContainer().getFileInfo();
            // A null FileInfo is tolerated here and logged as unknown.
            String fileName = fileInfo != null ? fileInfo.getFileName() : "unknown";
            logText += " for file " + fileName;
            // The empty LoggableException is created only to carry this call site's stack trace
            // into the log; nothing is thrown here.
            Logger.fatal(Text.valueOf(logText), new LoggableException(""));

        }
    }

    /**
     * Common shape of both backings: download builds the container handed out, destroy discards a
     * source that is not served, and getFileInfo reports name and size.
     */
    private interface DownloadSource {
        FileContainer download() throws IOException;

        void destroy();

        FileInfo getFileInfo();
    }

    private static class TunnelDownloadSource implements DownloadSource {
        private final String key;
        private final String fileName;
        private final long size;
        private final RByteTunnel tunnel;

        TunnelDownloadSource(@NotNull String key, @NotNull String fileName, long size, @NotNull RByteTunnel tunnel) {
            this.key = key;
            this.fileName = fileName;
            this.size = size;
            this.tunnel = tunnel;
        }

        @Override
        @NotNull
        public FileContainer download() {
            // The stream lambda wraps the same tunnel each time it is invoked, and the second
            // lambda does nothing; this class never closes the tunnel.
            return new FileContainer(key, fileName, size, () -> JdkIoBridge.asJdkInputStream(tunnel),
                    () -> {
                        // NOP
                    },
                    null);
        }

        @Override
        public void destroy() {
            // NOP
        }

        @Override
        @NotNull
        public FileInfo getFileInfo() {
            return new FileInfo(fileName, size);
        }
    }

    private static class FileDownloadSource implements DownloadSource {
        private final String key;
        private final File file;
        private final String fileName;
        private final boolean deleteOnDownload;

        private FileDownloadSource(@NotNull String key, @NotNull File file, @NotNull String fileName, boolean deleteOnDownload) {
            this.key = key;
            this.file = file;
            this.fileName = fileName;
            this.deleteOnDownload = deleteOnDownload;
        }

        @Override
        @NotNull
        public FileContainer download() throws IOException {
            // The length is read when download is called, and the stream lambda opens a new
            // FileInputStream each time it is invoked. The second lambda deletes the file only
            // when deleteOnDownload is set, and falls back to deleteOnExit if File.delete returns
            // false.
            return new FileContainer(key, fileName, file.length(), () -> new FileInputStream(file),
                    () -> {
                        if (deleteOnDownload) {
                            if (!file.delete()) {
                                file.deleteOnExit();
                            }
                        }
                    },
                    null);
        }

        @Override
        public void destroy() {
            // A missing file throws IllegalStateException; by then the source has already left the
            // active map.
            if (file.exists()) {
                if (!file.delete()) {
                    file.deleteOnExit();
                }
            } else {
                throw new IllegalStateException("snh: file does not exist: " + file);
            }
        }

        @Override
        public FileInfo getFileInfo() {
            // The length is read on each call; File.length returns 0 for a file that no longer
            // exists.
            return new FileInfo(fileName, file.length());
        }
    }

    /**
     * Pairs a removed source with the time it left the active map; removeDownload evicts by that
     * time.
     */
    private static class DownloadEntry {
        private final DownloadSource download;
        private final LocalDateTime removedTime;

        public DownloadEntry(DownloadSource download, LocalDateTime removedTime) {
            this.download = download;
            this.removedTime = removedTime;
        }

        public DownloadSource getDownloadContainer() {
            return download;
        }

        public LocalDateTime getRemovedTime() {
            return removedTime;
        }
    }

    /**
     * Never thrown; only passed to Logger.fatal as a carrier for a stack trace.
     */
    private static class LoggableException extends Throwable implements LoggingSuppressible {
        public LoggableException(String message) {
            super(message);
        }
    }
}
