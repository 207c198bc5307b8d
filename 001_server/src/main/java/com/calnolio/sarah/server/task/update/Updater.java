/*
 * Guards a software update as a state machine. Each step method first checks the current state and
 * phase, does its work through one of the step objects, then usually advances the phase, so
 * callers must call the steps in the order OnlineUpdateTask follows. A state or phase mismatch, a
 * user abort or a failure inside most steps triggers a rollback, which walks the phases from the
 * current one downward and undoes the step registered for each. The state moves from INIT to
 * RUNNING on startUpdate and ends as SUCCEEDED through finished or FAILED through rollbackUpdate.
 */
package com.calnolio.sarah.server.task.update;

import com.calnolio.lisa.update.UpdateInfo;
import com.calnolio.lisa.util.interrupt.UserAbortController;
import com.calnolio.lisa.util.interrupt.UserAbortedException;
import com.calnolio.program.ProgramDescriptor;
import com.calnolio.program.ProgramResource;
import com.calnolio.program.SwReleaseDirectory;
import com.calnolio.sarah.server.config.SystemDatabaseBackupRestoreUtil;
import com.calnolio.sarah.server.jobsystem.JobExecutionException;
import com.calnolio.sarah.server.misc.SarahConsole;
import com.calnolio.sarah.server.session.LNSASession;
import com.calnolio.sarah.server.task.MultiBackupTask;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ln.base_data.i18n.UIText;
import ln.base_data.i18n.UITextBlock;
import ln.base_data.text.Text;
import ln.base_log.Logger;
import ln.imdb.DatabaseAccessException;
import ln.imdb.DatabaseException;
import ln.imdb.TimeoutException;
import ln.imdb.string.WrongCharacterException;

import org.jetbrains.annotations.Nullable;

public class Updater {
    private final BlockServerStep blockServerStep;
    /**
     * The steps are built in declaration order, so a step that takes descriptorDirectoryStep or
     * versionDirectoryStep must stay declared after it; blockServerStep is built in the
     * constructor because it needs the session.
     */
    private final CreateTempProgramDescriptorDirStep descriptorDirectoryStep = new CreateTempProgramDescriptorDirStep();
    private final DownloadProgramDescriptorStep descriptorDownloadStep = new DownloadProgramDescriptorStep(descriptorDirectoryStep);
    private final CreateTempVersionDirStep versionDirectoryStep = new CreateTempVersionDirStep(descriptorDirectoryStep);
    private final BackupDatabasesStep databaseBackupStep = new BackupDatabasesStep();
    private final MoveVersionDirStep moveVersionDirectoryStep = new MoveVersionDirStep(descriptorDirectoryStep, versionDirectoryStep);
    /**
     * Rollback lookup table, keyed by the phase each registered step reports; phases without an
     * entry roll back through UpdateStep.NOOP.
     */
    private final Map<UpdatePhase, UpdateStep> stepsByPhase = new HashMap<>();

    private final UserAbortController abortController;

    /**
     * Marks the last step that completed; rollbackUpdate undoes steps from this phase downward.
     */
    private UpdatePhase phase = UpdatePhase.NONE;
    private UpdateState state = UpdateState.INIT;

    /**
     * No session is passed to the server block; a null abortController turns off abort checks.
     */
    public Updater(@Nullable UserAbortController abortController) {
        this(null, abortController);
    }

    public Updater(@Nullable LNSASession session, @Nullable UserAbortController abortController) {
        this.abortController = abortController;
        blockServerStep = new BlockServerStep(session);
        stepsByPhase.put(descriptorDirectoryStep.getUpdatePhase(), descriptorDirectoryStep);
        stepsByPhase.put(descriptorDownloadStep.getUpdatePhase(), descriptorDownloadStep);
        stepsByPhase.put(blockServerStep.getUpdatePhase(), blockServerStep);
        stepsByPhase.put(versionDirectoryStep.getUpdatePhase(), versionDirectoryStep);
        stepsByPhase.put(databaseBackupStep.getUpdatePhase(), databaseBackupStep);
    }

    public UpdateState getState() {
        return state;
    }

    /**
     * False in BLOCK_SERVER itself, because isAfterBlockServer is strict; true from
     * CREATE_TEMP_NEW_VERSION_DIR on while the update is running.
     */
    public boolean isRunningDuringServerBlock() {
        return state == UpdateState.RUNNING && phase.isAfterBlockServer();
    }

    /**
     * Valid only from INIT and NONE, so a second call rolls back and throws.
     */
    public void startUpdate(UpdateInfo updateInfo) {
        requireState(UpdateState.INIT, UpdatePhase.NONE);
        final UIText startText = UIText.textDE("Das Update auf Version %1 wird gestartet...")
                .param("%1", Text.safeValueOf(updateInfo.toString()))
                .build();
        Logger.info(startText);
        SarahConsole.getInstance().appendMessage(UITextBlock.textGlobal("%1\n").param("%1", startText).build());
        state = UpdateState.RUNNING;
        phase = UpdatePhase.START_UPDATE;
    }

    /**
     * An IOException is wrapped without a rollback here; the rollback is left to the caller.
     */
    public void createNewProgramDescriptorDirectory(UpdateInfo updateInfo) throws JobExecutionException {
        requireState(UpdateState.RUNNING, UpdatePhase.START_UPDATE);
        try {
            descriptorDirectoryStep.createTempDir(updateInfo.getVersionDir());
        } catch (IOException e) {
            throw new JobExecutionException(e);
        }
        phase = UpdatePhase.CREATE_TEMP_NEW_PROGRAM_DESCRIPTOR_DIR;
    }

    /**
     * Advances directly to DOWNLOAD_PROGRAM_RESOURCES. A wrapped abort from the save is rolled
     * back and unwrapped into the checked UserAbortedException; any other failure is logged,
     * rolled back and wrapped.
     */
    public void createProgramDescriptor(InputStream inputStream, String htmlFileType) throws JobExecutionException, UserAbortedException {
        requireState(UpdateState.RUNNING, UpdatePhase.CREATE_TEMP_NEW_PROGRAM_DESCRIPTOR_DIR);
        checkNotAborted();
        try {
            descriptorDownloadStep.saveProgramDescriptor(inputStream, htmlFileType);
        } catch (UserAbortedException.UserAbortedRuntimeException e) {
            rollbackUpdate();
            throw e.getUserAbortedException();
        } catch (Exception e) {
            Logger.fatal(e);
            rollbackUpdate();
            throw new JobExecutionException(e);
        }
        phase = UpdatePhase.DOWNLOAD_PROGRAM_RESOURCES;
    }

    public Set<ProgramResource> getProgramResourcesToDownload() throws UserAbortedException {
        requireState(UpdateState.RUNNING, UpdatePhase.DOWNLOAD_PROGRAM_RESOURCES);
        checkNotAborted();
        return descriptorDownloadStep.collectProgramResources();
    }

    /**
     * Accepted from DOWNLOAD_PROGRAM_RESOURCES through MOVE_VERSION_DIR_TO_PRODUCTIVE, that is,
     * once createProgramDescriptor has succeeded.
     */
    public ProgramDescriptor getProgramDescriptor() throws UserAbortedException {
        requireState(UpdateState.RUNNING,
                UpdatePhase.DOWNLOAD_PROGRAM_RESOURCES, UpdatePhase.BLOCK_SERVER,
                UpdatePhase.CREATE_TEMP_NEW_VERSION_DIR, UpdatePhase.BACKUP_DATABASES,
                UpdatePhase.MOVE_VERSION_DIR_TO_PRODUCTIVE);
        checkNotAborted();
        return descriptorDownloadStep.getProgramDescriptor();
    }

    /**
     * Derived from the descriptor's release id, so it carries the phase check and the abort check
     * of getProgramDescriptor.
     */
    public SwReleaseDirectory getVersionDir() throws UserAbortedException {
        return SwReleaseDirectory.of(getProgramDescriptor().swReleaseInfo.swReleaseId);
    }

    /**
     * Requires the downloads to be finished; no abort check runs before the block.
     */
    public void blockServer() {
        requireState(UpdateState.RUNNING, UpdatePhase.DOWNLOAD_PROGRAM_RESOURCES);
        blockServerStep.blockServerForUpdate();
        phase = UpdatePhase.BLOCK_SERVER;
    }

    public void createNewVersionDirectory() throws JobExecutionException, UserAbortedException {
        requireState(UpdateState.RUNNING, UpdatePhase.BLOCK_SERVER);
        checkNotAborted();
        try {
            versionDirectoryStep.createTempVersionDir(getVersionDir());
        } catch (IOException e) {
            throw new JobExecutionException(e);
        }
        phase = UpdatePhase.CREATE_TEMP_NEW_VERSION_DIR;
    }

    /**
     * Does not advance the phase, so createDatabaseBackups or noBackupRequired can follow.
     * Failures are reported on the console and wrapped without a rollback here.
     */
    public void createSystemDbBackup() throws UserAbortedException, JobExecutionException {
        requireState(UpdateState.RUNNING, UpdatePhase.CREATE_TEMP_NEW_VERSION_DIR);
        checkNotAborted();
        try {
            SystemDatabaseBackupRestoreUtil.createDatabaseBackup(versionDirectoryStep.getTempVersionDir());
        } catch (IOException | WrongCharacterException | DatabaseAccessException | DatabaseException | TimeoutException e) {
            SarahConsole.getInstance().appendMessage(UITextBlock.textGlobal("\n%1\n").param("%1", UIText.DE("Die Serverkonfiguration konnte nicht gespeichert werden. Server-Update wurde abgebrochen!")).build());
            throw new JobExecutionException(e);
        }
    }

    /**
     * Both failure paths roll back before rethrowing, so the caller gets an update that is already
     * FAILED.
     */
    public void createDatabaseBackups(MultiBackupTask backupTask) throws JobExecutionException, UserAbortedException {
        requireState(UpdateState.RUNNING, UpdatePhase.CREATE_TEMP_NEW_VERSION_DIR);
        checkNotAborted();
        try {
            databaseBackupStep.runBackup(backupTask);
        } catch (UserAbortedException.UserAbortedRuntimeException e) {
            rollbackUpdate();
            throw e.getUserAbortedException();
        } catch (Exception e) {
            Logger.fatal(e);
            rollbackUpdate();
            throw e;
        }
        phase = UpdatePhase.BACKUP_DATABASES;
    }

    /**
     * Advances the phase just as a successful createDatabaseBackups would, without backing
     * anything up.
     */
    public void noBackupRequired() {
        requireState(UpdateState.RUNNING, UpdatePhase.CREATE_TEMP_NEW_VERSION_DIR);
        phase = UpdatePhase.BACKUP_DATABASES;
    }

    /**
     * Moves the temporary version directory into place for the descriptor's release id; an
     * IOException is logged, rolled back and wrapped.
     */
    public void checkAndMoveNewVersionFolders() throws UserAbortedException, JobExecutionException {
        requireState(UpdateState.RUNNING, UpdatePhase.BACKUP_DATABASES);
        checkNotAborted();
        try {
            moveVersionDirectoryStep.moveToProductive(getVersionDir());
        } catch (IOException e) {
            Logger.fatal(e);
            rollbackUpdate();
            throw new JobExecutionException(e);
        }
    }

    /**
     * Checks only the state, not the phase; the server is unblocked before the state becomes
     * SUCCEEDED.
     */
    public void finished() {
        if (state != UpdateState.RUNNING) {
            rollbackUpdate();
            throw new IllegalStateException();
        }
        blockServerStep.unblockServer();
        state = UpdateState.SUCCEEDED;
    }

    public void rollbackUpdate() {
        // Repeated calls do nothing once the update has ended. From INIT the loop below does
        // nothing, but the message is still written and the state still becomes FAILED.
        if (state == UpdateState.FAILED || state == UpdateState.SUCCEEDED) {
            return;
        }
        // Walks the ordinals from the current phase down to 1, so NONE is never visited; for
        // example, in BLOCK_SERVER (5) it visits BLOCK_SERVER, DOWNLOAD_PROGRAM_RESOURCES,
        // DOWNLOAD_PROGRAM_DESCRIPTOR, CREATE_TEMP_NEW_PROGRAM_DESCRIPTOR_DIR and START_UPDATE,
        // newest first.
        for (int i = phase.ordinal(); i > 0; i--) {
            try {
                UpdatePhase updatePhase = UpdatePhase.values()[i];
                stepsByPhase.getOrDefault(updatePhase, UpdateStep.NOOP).rollback();
            } catch (Exception e) {
                Logger.fatal(e);
            }
        }
        SarahConsole.getInstance().appendMessage(UITextBlock.textGlobal("%1\n").param("%1", UIText.DE("Das Software-Update ist fehlgeschlagen.")).build());
        state = UpdateState.FAILED;
    }

    public Path getTemporaryDatabaseBackupDirectory() {
        requireState(UpdateState.RUNNING,
                UpdatePhase.CREATE_TEMP_NEW_VERSION_DIR,
                UpdatePhase.BACKUP_DATABASES,
                UpdatePhase.MOVE_VERSION_DIR_TO_PRODUCTIVE);
        return versionDirectoryStep.getBackupDir();
    }

    /**
     * Rolls back before rethrowing, so an abort leaves the update FAILED.
     */
    private void checkNotAborted() throws UserAbortedException {
        try {
            if (abortController == null) {
                return;
            }
            abortController.checkUserAborted();
        } catch (UserAbortedException e) {
            rollbackUpdate();
            throw e;
        }
    }

    /**
     * On a mismatch in either state or phase it rolls back first, then throws
     * IllegalStateException listing every accepted phase.
     */
    private void requireState(UpdateState requiredState, UpdatePhase requiredPhase, UpdatePhase... alternativeRequiredPhases) {
        if (!isInPhase(requiredPhase, alternativeRequiredPhases) || state != requiredState) {
            // Captured before rollbackUpdate sets the state to FAILED, so the message reports the
            // state that caused the mismatch; the rollback leaves the phase unchanged.
            UpdateState state = this.state;
            rollbackUpdate();
            List<UpdatePhase> allRequiredPhases = new ArrayList<>(alternativeRequiredPhases.length + 1);
            allRequiredPhases.add(requiredPhase);
            allRequiredPhases.addAll(Arrays.asList(alternativeRequiredPhases));
            throw new IllegalStateException(String.format("expected to be in phases '%s' and state '%s', but was %s and %s", allRequiredPhases, requiredState, this.phase, state));
        }
    }

    private boolean isInPhase(UpdatePhase requiredPhase, UpdatePhase... alternativeRequiredPhases) {
        if (phase == requiredPhase) {
            return true;
        }
        for (UpdatePhase p : alternativeRequiredPhases) {
            if (p == phase) {
                return true;
            }
        }
        return false;
    }
}
