/*
 * Base for jobs that send e-mail notifications once per database. The constructor fixes the list
 * of model keys to process. A subclass's call() then runs a MyTaskReadAccess for each key, whose
 * execute() checks the mail configuration, calls the abstract sendEMailNotifications and logs a
 * summary. Subclasses supply only the sending step, usually as an anonymous MyTaskReadAccess, so
 * the activation check, timing and result logging live in one place.
 */
package com.calnolio.sarah.server.task.taskmanagement.jobs;

import com.calnolio.lisa.util.interrupt.UserAbortedException;
import com.calnolio.lisa.widgets.processlogger.ProcessLogger;
import com.calnolio.sarah.server.config.server.ServerConfig;
import com.calnolio.sarah.server.jobsystem.JobExecutionException;
import com.calnolio.sarah.server.modelaccess.IMDBManager;
import com.calnolio.sarah.server.modelaccess.SarahUnblockedReadAccess;
import com.calnolio.sarah.server.task.taskmanagement.JobResult;
import com.calnolio.sarah.shared.taskmanagement.JobShutdownBehaviour;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.text.TextBlock;
import ln.imdb.string.ModelKey;
import ln.mail.MailAccountConfig;
import ln.mail.MailRecipient;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

abstract class AbstractSendEMailNotificationsJob extends AbstractExecutableJob<Void> {
	private final List<ModelKey> modelKeys;

	public AbstractSendEMailNotificationsJob(Map<String, Object> executionParams, @NotNull Data jobName, @Nullable List<JobResult> formerJobResults) {
		super(executionParams, jobName, formerJobResults);
		// A missing "useAllDatabases" key counts as true, so every model key known to IMDBManager
		// is used; only an explicit false switches to the list stored under "modelKeys".
		boolean useAllDatabases = !executionParams.containsKey("useAllDatabases") || (boolean) executionParams.get("useAllDatabases");

		if (!useAllDatabases) {
			//noinspection unchecked
			modelKeys = (List<ModelKey>) executionParams.get("modelKeys");
		} else {
			modelKeys = IMDBManager.instance().getModelKeys();
		}
	}

	@Override
	public JobShutdownBehaviour getExitState() {
		return JobShutdownBehaviour.NONE;
	}

	protected List<ModelKey> getModelKeys() {
		return modelKeys;
	}

	protected abstract static class MyTaskReadAccess extends SarahUnblockedReadAccess {
		private final ProcessLogger logger;

		protected MyTaskReadAccess(ProcessLogger logger) {
			super("-", "notify by EMail");
			this.logger = logger;
		}

		@NotNull
		protected abstract Map<List<MailRecipient>, Long> sendEMailNotifications(ProcessLogger logger) throws JobExecutionException;

		public void execute() throws JobExecutionException {
			MailAccountConfig mailAccountConfig = ServerConfig.getInstance().getMailAccountConfig();

			// When sending is not activated in the server mail configuration, a warning is logged
			// and execute returns without calling sendEMailNotifications, so the job still ends
			// normally with nothing sent.
			if (!mailAccountConfig.isActivated()) {
				try {
					logger.logWarning(UIText.DE("Die Konfiguration für das Versenden von E-Mails wurde nicht aktiviert."));
				} catch (UserAbortedException e) {
					// Aborts raised by the logger are rethrown unchecked because execute only
					// declares JobExecutionException.
					throw new RuntimeException(e);
				}
				return;
			}

			long start = System.currentTimeMillis();

			// sends the notifications and returns the recipients with the time taken for each
			final Map<List<MailRecipient>, Long> notifications = sendEMailNotifications(logger);

			// The elapsed time covers the whole sendEMailNotifications call, not single mails, and
			// is printed as the closing Total line of the details.
			long elapsed = System.currentTimeMillis() - start;

			// The count is the number of map entries, that is, recipient lists, not single
			// recipients. For example, two entries give "2 E-Mails versandt" with details like
			// "Name (address) - 120ms" per line and a final "Total: 300ms". An empty map logs
			// nothing.
			if (notifications.size() > 0) {
				try {
					logger.logInfoWithDebugDetails(
							UIText.<UIText>iif(notifications.size() == 1)
									.thenDE("%1 E-Mail versandt").otherwise("%1 E-Mails versandt")
									.param("%1", notifications.size())
									.build(),
							TextBlock.safeValueOf(
									notifications.entrySet()
											.stream()
											.map(entry -> { //noinspection UnnecessaryLocalVariable
														String recipients = entry.getKey()
																.stream()
																.map(recipient -> String.format("%s (%s)", recipient.getPersonalName(), recipient.getEmail()))
																.collect(Collectors.joining(", "));

														return String.format("%s - %dms", recipients, (long) entry.getValue());
													}
											)
											.collect(Collectors.joining("\n"))
											+ String.format("\nTotal: %dms", elapsed)
							)
					);
				} catch (UserAbortedException e) {
					throw new RuntimeException(e);
				}
			}
		}
	}
}
