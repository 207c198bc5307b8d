/*
 * Job that pushes a text message to logged-in client sessions and then blocks for a configured
 * number of minutes. The constructor copies optional parameters into fields. call() notifies every
 * LNFCSession, either all of them or those whose model key is in the individual list, logs how
 * many got the message and then sleeps.
 */
package com.calnolio.sarah.server.task.taskmanagement.jobs;

import com.calnolio.lisa.util.FormattedNumber;
import com.calnolio.lisa.util.interrupt.UserAbortedException;
import com.calnolio.lisa.widgets.processlogger.ProcessLogger;
import com.calnolio.sarah.server.session.LNFCSession;
import com.calnolio.sarah.server.session.SessionManager;
import com.calnolio.sarah.server.task.taskmanagement.JobResult;
import com.calnolio.sarah.shared.taskmanagement.JobShutdownBehaviour;

import java.util.List;
import java.util.Map;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.text.TextBlock;
import ln.imdb.string.ModelKey;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SendMessageJob extends AbstractExecutableJob<Void> {
	/**
	 * These fields keep Java defaults when their keys are absent: zero delay, false, and null for
	 * the list and the message.
	 */
	private int delayMinutes;
	private boolean useAllDatabases;
	private List<ModelKey> individualDatabases;
	private String message;

	public SendMessageJob(Map<String, Object> executionParams, @NotNull Data jobName,
						  @Nullable List<JobResult> formerJobResults) {
		super(executionParams, jobName, formerJobResults);

		if (executionParams.containsKey("delay")) {
			delayMinutes = ((FormattedNumber) executionParams.get("delay")).intValue();
		}

		if (executionParams.containsKey("useAllDatabases")) {
			useAllDatabases = (boolean) executionParams.get("useAllDatabases");
		}

		if (executionParams.containsKey("individualDatabases")) {
			//noinspection unchecked
			individualDatabases = (List<ModelKey>) executionParams.get("individualDatabases");
		}

		if (executionParams.containsKey("message")) {
			message = (String) executionParams.get("message");
		}
	}

	@Override
	public JobShutdownBehaviour getExitState() {
		return JobShutdownBehaviour.NONE;
	}

	@Override
	public Void call() throws Exception {
		final ProcessLogger logger = getLogger().logProcess(UIText.DE("Versenden der Nachricht an alle angemeldeten Benutzer."));
		// A one-element array lets the forEach lambda increment the count, because locals captured
		// by a lambda must be effectively final.
		final int[] sessions = {0};

		SessionManager.instance().getAllSessions()
				.stream()
				.filter(session -> session instanceof LNFCSession)
				.map(session -> (LNFCSession) session)
				.filter(session -> useAllDatabases || individualDatabases.contains(session.getModelKey()))
				.forEach(session -> {
					session.notifyClient(TextBlock.safeValueOf(message));
					sessions[0]++;
				});

		try {
			logger.logInfo(
					UIText.<UIText>iif(sessions[0] == 1).thenDE("Eine Nachricht versendet.")
							.otherwise("%1 Nachrichten versendet.")
							.param("%1", sessions[0])
							.build());

			// Converts minutes to milliseconds; for example, 5 gives 5*60*1000 = 300000. The
			// product is computed in int arithmetic and then widened to long.
			final long wakeUpTime = delayMinutes * 60 * 1000;

			logger.logInfo(
					UIText.<UIText>iif(delayMinutes == 1).thenDE("Die Jobausführung wird für %1 Minute verzögert.")
							.otherwise("Die Jobausführung wird für %1 Minuten verzögert.")
							.param("%1", delayMinutes)
							.build());

			// An interrupt during the sleep leaves call as InterruptedException, while logger
			// aborts are wrapped as RuntimeException below.
			Thread.sleep(wakeUpTime);
			return null;
		} catch (UserAbortedException e) {
			throw new RuntimeException(e);
		}
	}
}
