/*
 * Final update step: after checking that the backups and the new descriptor are in place, it moves
 * the temporary version directory and the temporary descriptor directory into their productive
 * locations. Both paths come from the shared CreateTempVersionDirStep and
 * CreateTempProgramDescriptorDirStep instances, so their create methods must have run first.
 * verifyBackups throws before any move if a database backup, the descriptor file or the system
 * database config file is missing. Rollback is empty, so a failure between the two moves leaves
 * the first move in place.
 */
package com.calnolio.sarah.server.task.update;

import com.calnolio.file.FilePath;
import com.calnolio.file.JdkFileBridge;
import com.calnolio.lisa.util.development.DevelopmentServiceUtil;
import com.calnolio.program.ProgramDescriptor;
import com.calnolio.program.SwReleaseDirectory;
import com.calnolio.sarah.server.jobsystem.JobExecutionException;
import com.calnolio.sarah.server.misc.SarahPathes;
import com.calnolio.sarah.server.modelaccess.IMDBManager;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Set;
import java.util.stream.Stream;

import ln.base_data.i18n.UIText;
import ln.base_data.text.Text;
import ln.imdb.Database;

import org.jetbrains.annotations.NotNull;

/**
 * Encapsulates the process of moving new version directory from temporary development
 * to productive environment.
 */
class MoveVersionDirStep implements UpdateStep {

    private final CreateTempProgramDescriptorDirStep tempProgramDescriptorDirStep;
    private final CreateTempVersionDirStep tempVersionDirStep;

    MoveVersionDirStep(final CreateTempProgramDescriptorDirStep tempProgramDescriptorDirStep,
            final CreateTempVersionDirStep tempVersionDirStep)
    {
        this.tempProgramDescriptorDirStep = tempProgramDescriptorDirStep;
        this.tempVersionDirStep = tempVersionDirStep;
    }

    @Override public UpdatePhase getUpdatePhase() {
        return UpdatePhase.MOVE_VERSION_DIR_TO_PRODUCTIVE;
    }

    @Override public void rollback() { /* do nothing */ }

    void moveToProductive(final SwReleaseDirectory programDescriptorDir) throws IOException,
                                                                                JobExecutionException {
        verifyBackups();

        final Path tempVersionDir = tempVersionDirStep.getTempVersionDir();
        final Path tempDevelopProgramDescriptorDir = tempProgramDescriptorDirStep.getTempDir();
        final Path productiveVersionDir =
                SarahPathes.getInstance().getVersionDir(programDescriptorDir);

        // The version directory moves first; when it is the same path as the descriptor dir, the
        // descriptor contents move with it.
        Files.move(tempVersionDir, productiveVersionDir);

        // The second move is skipped only when missing descriptors are ignored in development and
        // both temp paths are equal. In that case the first move has already carried the directory
        // along.
        if (!DevelopmentServiceUtil.isIgnoreMissingProgramDescriptor()
            || !tempVersionDir.equals(tempDevelopProgramDescriptorDir))
        {
            final Path productiveDescriptorDir =
                    SarahPathes.getInstance().getProgramDescriptorDir(programDescriptorDir);
            Files.move(tempDevelopProgramDescriptorDir, productiveDescriptorDir);
        }
    }

    private void verifyBackups() throws JobExecutionException, IOException {
        final Set<Database> databases = IMDBManager.instance().getAllDatabases();
        // With no databases the per-database search is skipped, but the descriptor and system
        // database checks below still run.
        if (!databases.isEmpty()) {
            // check for each model/system-database if a backup exists
            final Path backupDir = tempVersionDirStep.getTempVersionDir().resolve("backup_for_update");
            // Makes sure the resolved backup folder lies inside the temp version dir before
            // anything there is searched.
            if (!backupDir.toAbsolutePath().startsWith(tempVersionDirStep.getTempVersionDir().toAbsolutePath())) {
                throw new IllegalStateException(
                        String.format("database backups were not stored in a subdirectory of %s", tempVersionDirStep.getTempVersionDir()));
            }

            for (final Database database : databases) {
                // Each backup is named after the model key plus .lnarc, so key ABC expects
                // ABC.lnarc. The match ignores case, accepts regular files only and searches up to
                // four levels below backupDir.
                final String filename = database.getModelKey() + ".lnarc";
                // try-with-resources closes the stream, which releases the directory handles that
                // Files.find keeps open.
                try (final Stream<Path> stream = Files.find(backupDir, 4, (path, fileAttributes) -> {
                    if (!fileAttributes.isRegularFile()) return false;
                    if (!filename.equalsIgnoreCase(path.getFileName().toString())) return false;
                    return true;
                })) {
                    // One matching file is enough; the first database without a match stops the
                    // whole update with its key in the message.
                    if (stream.findAny().isEmpty()) {
                        throw new JobExecutionException(UIText.textDE("Die Datensicherung der Datenbank '%1' ist fehlgeschlagen!")
                                .param("%1", Text.safeValueOf(database.getModelKey().toString())).build());
                    }
                }
            }
        }

        // check that the new program descriptor exists
        final @NotNull FilePath newLnsProgram = ProgramDescriptor.lookupProgramDescriptorFile(
                JdkFileBridge.toYdkFileSystemPath(this.tempProgramDescriptorDirStep.getTempDir().toUri()));
        // The descriptor file must already be in the descriptor temp dir, which
        // saveProgramDescriptor moves it into.
        if (!newLnsProgram.exists()) {
            throw new IllegalStateException("ProgramDescriptorUtil.getProgramDescriptorByPath returned non-existing program descriptor");
        }

        // check backup of system-database
        final Path systemIsbFilePath = this.tempVersionDirStep.getTempVersionDir().resolve("local_data").resolve("config").resolve("system_db.lnconf");
        if (!Files.isRegularFile(systemIsbFilePath)) {
            throw new JobExecutionException(Text.valueOf("Backup of the system database could not be created!"));
        }
    }
}
