/*
 * Prepares an empty temporary directory for a new program descriptor. createTempDir resolves the
 * path for the given release directory, deletes any leftover directory and creates it again,
 * keeping the path for getTempDir, which the other update steps read. Rollback deletes that
 * directory and logs failures instead of throwing.
 */
package com.calnolio.sarah.server.task.update;

import com.calnolio.file.JdkFileBridge;
import com.calnolio.lisa.util.filehandling.LisaFileSupport;
import com.calnolio.program.SwReleaseDirectory;
import com.calnolio.sarah.server.misc.SarahPathes;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import ln.base_io_old.util.filehandling.FileSupport;

class CreateTempProgramDescriptorDirStep implements UpdateStep {

    /**
     * Null until createTempDir runs, so getTempDir and rollback see null before then.
     */
    private Path tempDir;

    @Override public UpdatePhase getUpdatePhase() {
        return UpdatePhase.CREATE_TEMP_NEW_PROGRAM_DESCRIPTOR_DIR;
    }

    @Override public void rollback() {
        LisaFileSupport.deletePathAndLogExceptions(tempDir);
    }

    void createTempDir(final SwReleaseDirectory programDescriptorDir) throws IOException {
        tempDir = JdkFileBridge.toJdkPath(SarahPathes.getInstance().getTemporaryNewProgramDescriptorDir(programDescriptorDir));
        // Removing an existing directory first means no stale files from an earlier attempt end up
        // next to the new descriptor.
        if (Files.exists(tempDir)) {
            FileSupport.deletePath(tempDir);
        }
        Files.createDirectories(tempDir);
    }

    Path getTempDir() {
        return tempDir;
    }
}
