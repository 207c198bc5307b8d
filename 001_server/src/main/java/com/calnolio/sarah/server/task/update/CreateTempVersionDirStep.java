/*
 * Builds the temporary new version directory during an update. createTempVersionDir records the
 * running software version in the server config, resolves the temporary version path, clears any
 * leftover directory there and copies the current local data into its local_data subfolder, using
 * the SystemDatabase.ALL_FILES_EXCEPT_SYSTEM_DB filter. It reads the descriptor step's temp dir,
 * so that step's createTempDir must run first. Rollback deletes the version directory.
 */
package com.calnolio.sarah.server.task.update;

import com.calnolio.file.JdkFileBridge;
import com.calnolio.lisa.spi.VersionService;
import com.calnolio.lisa.util.filehandling.LisaFileSupport;
import com.calnolio.program.SwReleaseDirectory;
import com.calnolio.sarah.server.config.SystemDatabase;
import com.calnolio.sarah.server.config.server.ServerConfig;
import com.calnolio.sarah.server.misc.SarahPathes;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import ln.base_io_old.util.filehandling.FileSupport;

/**
 * Encapsulates the process of creating new version directory in temporary development
 * environment.
 */
class CreateTempVersionDirStep implements UpdateStep {

    private final CreateTempProgramDescriptorDirStep tempProgramDescriptorDirStep;
    private Path tempVersionDir;

    CreateTempVersionDirStep(final CreateTempProgramDescriptorDirStep tempProgramDescriptorDirStep) {
        this.tempProgramDescriptorDirStep = tempProgramDescriptorDirStep;
    }

    @Override
    public UpdatePhase getUpdatePhase() {
        return UpdatePhase.CREATE_TEMP_NEW_VERSION_DIR;
    }

    @Override
    public void rollback() {
        LisaFileSupport.deletePathAndLogExceptions(tempVersionDir);
    }

    void createTempVersionDir(final SwReleaseDirectory programDescriptorDir) throws IOException {
        ServerConfig.getInstance().setSoftwareVersionBeforeRestart(VersionService.getSoftwareVersion());

        tempVersionDir = JdkFileBridge.toJdkPath(SarahPathes.getInstance().getTemporaryNewVersionDirectory(programDescriptorDir));
        if (Files.exists(tempVersionDir)) {
            // Both steps can resolve to the same path; the directory is then the descriptor step's
            // own directory and is kept, since deleting it would remove what that step created.
            if (!tempVersionDir.equals(tempProgramDescriptorDirStep.getTempDir())) {
                FileSupport.deletePath(tempVersionDir);
            }
        }

        // copy local-data to temp-dir
        LisaFileSupport.copyFiles(SarahPathes.getInstance().getCurrentLocalDataDir(),
                tempVersionDir.resolve("local_data").toFile(), SystemDatabase.ALL_FILES_EXCEPT_SYSTEM_DB, true, true);
    }

    Path getTempVersionDir() {
        return tempVersionDir;
    }

    /**
     * MoveVersionDirStep.verifyBackups looks for the .lnarc files under this same subfolder. It is
     * only usable after createTempVersionDir has set tempVersionDir.
     */
    Path getBackupDir() {
        return tempVersionDir.resolve("backup_for_update");
    }
}
