/*
 * Refreshes the server's license as a job that the job system runs in an exclusive thread, writing
 * each step to the server console. License servers skip the refresh. A license that is not
 * activated ends the job with a warning. Otherwise ServerLicenseRefreshStrategy performs the
 * refresh, sending its progress texts through ProgressStatusListener to the console. The returned
 * state decides the outcome: null or ACTIVATED finish normally, and the blocked and inactive
 * states fail the job. Failures are logged through the mail handler's process logger and leave as
 * JobExecutionException, while a user abort yields ABORTED.
 */
package com.calnolio.sarah.server.task;

import com.calnolio.lisa.license.activation.LicensingState;
import com.calnolio.lisa.license.rest.LicensingFailedException;
import com.calnolio.lisa.util.interrupt.UserAbortController;
import com.calnolio.lisa.util.interrupt.UserAbortedException;
import com.calnolio.lisa.util.status.Status;
import com.calnolio.lisa.util.status.StatusListener;
import com.calnolio.lisa.widgets.processlogger.ProcessLogger;
import com.calnolio.sarah.server.jobsystem.JobExecutionException;
import com.calnolio.sarah.server.jobsystem.JobSystemControl;
import com.calnolio.sarah.server.license.LicenseController;
import com.calnolio.sarah.server.license.ServerLicenseRefreshStrategy;
import com.calnolio.sarah.server.misc.SarahConsole;
import com.calnolio.sarah.server.task.taskmanagement.JobMailHandler;
import com.calnolio.sarah.shared.taskmanagement.JobExecutionResult;
import com.calnolio.sarah.shared.taskmanagement.JobExecutionState;

import ln.base_data.i18n.UIText;
import ln.base_data.i18n.UITextBlock;

import org.jetbrains.annotations.NotNull;

public class RefreshLicenseTask {

    private final ProcessLogger processLogger;
    private final JobMailHandler mailHandler;
    private final UserAbortController abortController;

    public RefreshLicenseTask(ProcessLogger processLogger, @NotNull JobMailHandler mailHandler, UserAbortController abortController) {
        this.processLogger = processLogger;
        this.mailHandler = mailHandler;
        this.abortController = abortController;
    }

    public final JobExecutionResult execute() {
        // Wraps refreshLicenseJob as a job named for the license refresh and returns that job's
        // execution result.
        return JobSystemControl.getInstance().scheduleImmediatelyInExclusiveThread(UIText.DE("Lizenz aktualisieren"), this::refreshLicenseJob).getExecutionResult();
    }

    private JobExecutionState refreshLicenseJob() throws JobExecutionException {
        if (LicenseController.getInstance().getLicense().isLicenseServer()) {
            return JobExecutionState.FINISHED;
        }

        try {
            LicensingState licensingState = LicenseController.getInstance().getLicensingState();
            // Any state other than ACTIVATED skips the refresh. The state-specific explanation
            // goes to both the console and processLogger as a warning, not an error.
            if (licensingState != LicensingState.ACTIVATED) {
                UIText noRefreshText = LicensingState.getNoLicenseRefreshText(licensingState);
                SarahConsole.getInstance().appendMessage(noRefreshText);
                processLogger.logWarning(noRefreshText);
                return JobExecutionState.FINISHED_WITH_WARNING;
            }
            SarahConsole.getInstance().appendMessage(UITextBlock.textGlobal("%1\n").param("%1", UIText.DE("Die Lizenz wird aktualisiert...")).build());
            // A null result means the license was already current; that case falls through to
            // FINISHED after the try block.
            LicensingState state = new ServerLicenseRefreshStrategy(abortController, new ProgressStatusListener()).refreshLicense();
            if (state == null) {
                SarahConsole.getInstance().appendMessage(UITextBlock.textGlobal("%1\n").param("%1", UIText.DE("Die Lizenz ist bereits auf dem neuesten Stand.")).build());
            } else {
                UITextBlock msgBlock;
                switch (state) {
                    case ACTIVATED:
                        SarahConsole.getInstance().appendMessage(UITextBlock.textGlobal("%1\n").param("%1", UIText.DE("Die Lizenz wurde erfolgreich aktualisiert.")).build());
                        return JobExecutionState.FINISHED;
                    case BLOCKED_THROUGH_FRAUD:
                        msgBlock = UITextBlock.DE("Ihre Installation wurde aufgrund von möglichen Missbrauch gesperrt.\nBitte kontaktieren Sie CalnoLio, um weitere Informationen zu erhalten!");
                        break;
                    case BLOCKED:
                        msgBlock = UITextBlock.DE("Die Lizenz wurde gesperrt.\nBitte kontaktieren Sie CalnoLio, um weitere Informationen zu erhalten!");
                        break;
                    case INACTIVE:
                        msgBlock = UITextBlock.DE("Es konnte keine Lizenz gefunden werden.\nBitte kontaktieren Sie CalnoLio!");
                        break;
                    // Any state not handled above, including ones the strategy might return later,
                    // fails the job through the generic catch below, which wraps this exception.
                    default:
                        throw new IllegalArgumentException("unexpected enum value: " + state);
                }
                SarahConsole.getInstance().appendMessage(UITextBlock.textGlobal("%1\n").param("%1", msgBlock).build());
                // This exception is caught by the JobExecutionException handler below, so it is
                // logged once there and then rethrown unchanged.
                throw new JobExecutionException(msgBlock);
            }
        } catch (UserAbortedException aborted) {
            return JobExecutionState.ABORTED;
        } catch (LicensingFailedException licenseException) {
            SarahConsole.getInstance().appendMessage(UITextBlock.textGlobal("%1\n").param("%1", licenseException.getMessageData()).build());
            mailHandler.getProcessLogger().logError(licenseException.getCause() != null ? licenseException.getCause() : licenseException);
            throw new JobExecutionException(licenseException);
        } catch (JobExecutionException jobExecution) {
            mailHandler.getProcessLogger().logError(jobExecution.getCause() != null ? jobExecution.getCause() : jobExecution);
            throw jobExecution;
        } catch (Exception e) {
            mailHandler.getProcessLogger().logError(e.getCause() != null ? e.getCause() : e);
            throw new JobExecutionException(e);
        }
        return JobExecutionState.FINISHED;
    }

    /**
     * Forwards only each status's progress text to the console, one line per status change.
     */
    private static final class ProgressStatusListener implements StatusListener {
        @Override
        public void statusChanged(Status status) {
            SarahConsole.getInstance().appendMessage(UITextBlock.textGlobal("%1\n").param("%1", status.getProgressText()).build());
        }
    }
}
