/*
 * Static helpers over version directories, which are recognised by names that
 * SwReleaseDirectory.isValid accepts; all other entries are left alone. One helper deletes every
 * valid version directory except the current one, in both the created-files directory and the
 * installation directory. The other two each scan a single directory, sorted by name, for the
 * nearest version before or after the current one.
 */
package com.calnolio.sarah.server.misc;

import com.calnolio.lisa.application.installation.InstallationApplicationPathes;
import com.calnolio.program.SwReleaseDirectory;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Optional;

import ln.base_data.exception.LNException;
import ln.base_io_old.FileNotDeletedException;
import ln.base_io_old.util.filehandling.FileSupport;
import ln.base_log.Logger;
import ln.base_util.ObjectHolder;

/**
 * {@link VersionManager} contains utility methods for manipulation/examination
 * of the files related to the sarah versions.
 */
public final class VersionManager {

    /**
     * Deletes the files of all versions, except the current one
     *
     * @return <code>true</code> if at least one version has been deleted
     */
    public static boolean deleteAllVersionsButCurrent() {
        final SarahPathes sarahPathes = SarahPathes.getInstance();
        final SwReleaseDirectory currentVersion = sarahPathes.getCurrentVersion();
        // The lambda below cannot assign a local variable, so the flag lives in a holder.
        final ObjectHolder<Boolean> versionsDeleted = new ObjectHolder(Boolean.FALSE);

        Arrays.asList(
                sarahPathes.getCreatedFilesDirectory(),
                sarahPathes.getInstallationDir().toFile()
        ).forEach(dir -> {
            // File.list returns null when the path is not a directory or cannot be read; such a
            // directory is skipped.
            final String[] versionDirs = dir.list();
            if (versionDirs == null) {
                return;
            }
            for (final String versionSubDir : versionDirs) {
                if (SwReleaseDirectory.isValid(versionSubDir)) {
                    final SwReleaseDirectory versionDir = SwReleaseDirectory.of(versionSubDir);
                    if (versionDir.equals(currentVersion)) {
                        continue;
                    }
                } else {
                    // keep entries that do not have a version compatible name
                    continue;
                }
                final File dirToDelete = new File(dir, versionSubDir);
                // Each directory gets at most four delete attempts, each failure followed by a 2
                // second pause: after the fourth failure the counter reaches 4, which is greater
                // than 3, so the error is logged and the next entry is tried.
                int retryCounter = 0;
                deleteDir:
                while (true) {
                    try {
                        FileSupport.deleteFile(dirToDelete, true);
                        versionsDeleted.setObject(Boolean.TRUE);
                        break deleteDir;
                    } catch (FileNotDeletedException e) {
                        try {
                            // Interruption is swallowed, so the retries continue anyway.
                            Thread.sleep(2000);
                        } catch (InterruptedException e1) {
                            // sleep interrupted, but nothing to do
                        }
                        if (++retryCounter > 3) {
                            Logger.info(LNException.getMessageDataFrom(e), e);
                            break deleteDir;
                        }
                    }
                }
            }
        });
        // True as soon as a single directory was deleted, even if others failed.
        return versionsDeleted.getObject();
    }

    public static Optional<SwReleaseDirectory> getLastVersionDirBeforeCurrent() {
        final File[] versionFiles = SarahPathes.getInstance().getCreatedFilesDirectory().listFiles();
        if (versionFiles == null) {
            return Optional.empty();
        }
        final SwReleaseDirectory currentVersionDir = SarahPathes.getInstance().getCurrentVersion();
        // Names are sorted ascending and walked from the end, so the first valid directory
        // comparing below the current version is returned.
        Arrays.sort(versionFiles, Comparator.comparing(File::getName));
        for (int i = versionFiles.length - 1; i >= 0; i--) {
            final File versionDir = versionFiles[i];
            if (!versionDir.isDirectory()) {
                continue;
            }
            final String dirName = versionDir.getName();
            if (!SwReleaseDirectory.isValid(dirName)) {
                continue;
            }
            final SwReleaseDirectory swReleaseDirectory = SwReleaseDirectory.of(dirName);
            if (swReleaseDirectory.compareTo(currentVersionDir) < 0) {
                return Optional.of(swReleaseDirectory);
            }
        }
        return Optional.empty();
    }

    public static Optional<SwReleaseDirectory> getExistingVersionDirAfterCurrent() {
        // Unlike the previous method, this reads the installation directory and walks it in
        // ascending name order, returning the first valid version above the current one.
        final File[] versionFiles = InstallationApplicationPathes.getInstance().getInstallationDir().toFile().listFiles();
        if (versionFiles == null) {
            return Optional.empty();
        }
        final SwReleaseDirectory currentVersionDir = SarahPathes.getInstance().getCurrentVersion();
        Arrays.sort(versionFiles, Comparator.comparing(File::getName));
        for (File versionDir : versionFiles) {
            if (!versionDir.isDirectory()) {
                continue;
            }
            final String dirName = versionDir.getName();
            if (!SwReleaseDirectory.isValid(dirName)) {
                continue;
            }
            final SwReleaseDirectory swReleaseDirectory = SwReleaseDirectory.of(dirName);
            if (swReleaseDirectory.compareTo(currentVersionDir) > 0) {
                return Optional.of(swReleaseDirectory);
            }
        }
        return Optional.empty();
    }
}
