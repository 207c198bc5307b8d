/*
 * Estimates how long a server-blocking process will last and turns that estimate into the lock
 * message shown to users. startPrediction picks a PredictionSequence, marks its phases active and
 * loads one PhaseDurationPrediction per phase from an XML file. Callers then drive each phase
 * through startPhase, updatePrediction and endPhase, and endPhase writes all predictions back when
 * a phase's end() asks for it. The two query methods add up the predicted durations of the
 * still-active phases from startTimeMillis and subtract the current time. endPrediction resets all
 * shared state, and a negative startTimeMillis marks that no prediction is running.
 */
package com.calnolio.sarah.server.update;

import com.calnolio.lisa.config.FileApplicationConfig;
import com.calnolio.lisa.web.shared.LNAuthenticateException;
import com.calnolio.sarah.server.memory.MemoryUsageManager;
import com.calnolio.sarah.server.misc.SarahPathes;
import com.calnolio.sarah.server.modelaccess.IMDBManager;
import com.calnolio.sarah.server.task.RestoreTask;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import ln.application.AbstractApplicationComponent;
import ln.application.Application;
import ln.application.ApplicationComponentID;
import ln.application.spi.ApplicationComponentBuilder;
import ln.application.spi.DefaultApplicationComponentBuilder;
import ln.base_data.Data;
import ln.base_data.exception.LNException;
import ln.base_data.i18n.UIDataParamFunction;
import ln.base_data.i18n.UIText;
import ln.base_data.i18n.UIUnicodeBuilder;
import ln.base_data.text.Text;
import ln.base_log.Logger;
import ln.imdb.DatabaseException;
import ln.xml.LNElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Encapsulates the logic of predicting (remaining) durations of update processes.
 */
public final class DurationPredictionManager extends AbstractApplicationComponent {
	/**
	 * Key used both to register this component through the builder and to look it up again in
	 * getInstance.
	 */
	private static final ApplicationComponentID COMPONENT_ID = ApplicationComponentID.createWithApplicationComponentClass(DurationPredictionManager.class);

	// The _start_ of all following texts is _exactly_ identical!
	private static final UIDataParamFunction<UIText> UPDATE_BLOCK_MESSAGE_WITH_DURATION = data -> UIText.textDE("Der Server ist ca. %1 gesperrt, da zurzeit die Software aktualisiert wird.")
	                                                                                                    .param("%1", data).build();
	/**
	 * Shown when a sequence is running but at most one minute remains, or the predicted end has
	 * already passed.
	 */
	private static final UIText UPDATE_BLOCK_SHORT_MESSAGE = UIText
			.DE("Der Server ist für kurze Zeit gesperrt, da zurzeit die Software aktualisiert wird.");
	/**
	 * Shown for update sequences when any active phase cannot give a prediction.
	 */
	private static final UIText UPDATE_BLOCK_MESSAGE = UIText
			.DE("Der Server ist gesperrt, da zurzeit die Software aktualisiert wird. Bitte versuchen Sie es später noch einmal!");

	/**
	 * Reorganization variant of the duration message; %1 receives the formatted remaining time.
	 */
	private static final UIDataParamFunction<UIText> REORGANIZATION_BLOCK_MESSAGE_WITH_DURATION = data -> UIText.textDE("Der Server ist ca. %1  gesperrt, da zurzeit die Datenbanken reorganisiert werden.")
	                                                                                                             .param("%1", data).build();
	private static final UIText REORGANIZATION_BLOCK_SHORT_MESSAGE = UIText
			.DE("Der Server ist für kurze Zeit gesperrt, da zurzeit die Datenbanken reorganisiert werden.");
	/**
	 * Reused as the no-prediction message for the sequences that run without a software update.
	 */
	private static final UIText RESTORE_BLOCK_MESSAGE = RestoreTask.RESTORE_BLOCK_MESSAGE;

	/**
	 * Resolved anew on every call, so saving and loading always use the current log directory.
	 */
	private static File getPredictionFile() {
		return new File(SarahPathes.getInstance().getDurationPredictionLogDir(), "durationPredictions.xml");
	}

	/**
	 * getPredictedDurationMessage picks one of three messages: with a duration when more than a
	 * minute remains, the short one otherwise, and the no-prediction one on failure; the phases
	 * become active when the sequence starts.
	 */
	public enum PredictionSequence {
		// ATTENTION: THE PREFIXES OF THE MESSAGES MUST BE IDENTICAL

		ONLINE_UPDATE(UPDATE_BLOCK_MESSAGE_WITH_DURATION, UPDATE_BLOCK_SHORT_MESSAGE, UPDATE_BLOCK_MESSAGE, Phase.BACKUP, Phase.DOWNLOAD, Phase.RESTORE),
		/**
		 * Lacks DOWNLOAD, so the download prediction never adds to this sequence's total.
		 */
		OFFLINE_UPDATE(UPDATE_BLOCK_MESSAGE_WITH_DURATION, UPDATE_BLOCK_SHORT_MESSAGE, UPDATE_BLOCK_MESSAGE, Phase.BACKUP, Phase.RESTORE),
		AFTER_SERVER_RESTART_WITHOUT_UPDATE(REORGANIZATION_BLOCK_MESSAGE_WITH_DURATION, REORGANIZATION_BLOCK_SHORT_MESSAGE, RESTORE_BLOCK_MESSAGE, Phase.RESTORE),
		AFTER_SERVER_RESTART_WITH_UPDATE(UPDATE_BLOCK_MESSAGE_WITH_DURATION, UPDATE_BLOCK_SHORT_MESSAGE, UPDATE_BLOCK_MESSAGE, Phase.RESTORE),
		REORGANIZATION_WITHOUT_UPDATE(REORGANIZATION_BLOCK_MESSAGE_WITH_DURATION, REORGANIZATION_BLOCK_SHORT_MESSAGE, RESTORE_BLOCK_MESSAGE, Phase.BACKUP, Phase.RESTORE);

		private final UIDataParamFunction<UIText> defaultMessageFunction;
		private final UIText shortMessage;
		private final UIText noMessage;
		private final Set<Phase> phases;

		PredictionSequence(@NotNull UIDataParamFunction<UIText> defaultMessageFunction, @NotNull UIText shortMessage, @NotNull UIText noMessage, Phase... phases) {
			this.defaultMessageFunction = defaultMessageFunction;
			this.shortMessage = shortMessage;
			this.noMessage = noMessage;
			// Null phases are dropped and duplicates merge; order does not matter because the
			// phases are only summed.
			this.phases = Collections.unmodifiableSet(Arrays.stream(phases).filter(Objects::nonNull).collect(Collectors.toSet()));
		}

		public Set<Phase> getPhases() {
			return this.phases;
		}

		@NotNull
		public UIText getDefaultPredictionMessage(@NotNull Data remainingTime) {
			// remainingTime is the UIText built by formatRemainingDuration.
			return defaultMessageFunction.apply(remainingTime);
		}

		@NotNull
		public UIText getShortPredictionMessage() {
			return shortMessage;
		}

		@NotNull
		public UIText getNoPredictionMessage() {
			return noMessage;
		}
	}

	/**
	 * Each constant's name forms the XML child name "<NAME>DurationPrediction", so renaming a
	 * constant makes its stored prediction load as a fresh one.
	 */
	public enum Phase {
		/** Download */
		DOWNLOAD,
		/** Backup */
		BACKUP,
		/** Restore */
		RESTORE
	}

	/**
	 * Holds an entry for every Phase once initPredictions has run; an empty map means nothing is
	 * loaded yet.
	 */
	private final Map<Phase, PhaseDurationPrediction> predictions = new HashMap<>();
	/**
	 * Only phases in this set count toward the remaining duration; endPhase removes them as they
	 * finish.
	 */
	private final Set<Phase> activePhases = new HashSet<>();

	/**
	 * The point in time this prediction was started, or {@link Long#MIN_VALUE} if it is not started yet.
	 */
	private long startTimeMillis = Long.MIN_VALUE;

	/**
	 * The sequence currently in use.
	 */
	@Nullable
	private PredictionSequence sequence = null;

	/**
	 * Instances come only from the builder below, so Application holds the single instance.
	 */
	private DurationPredictionManager() {
		// singleton
	}

	/**
	 * Works only after the builder's component has been registered with Application.
	 */
	public static DurationPredictionManager getInstance() {
		return Application.getApplicationComponent(COMPONENT_ID);
	}

	public static ApplicationComponentBuilder createApplicationComponentBuilder() {
		// Gives Application the private constructor as the factory for this component.
		return new DefaultApplicationComponentBuilder(COMPONENT_ID, false, DurationPredictionManager::new);
	}

	/**
	 * The lifecycle hooks do nothing; prediction data reaches disk only through endPhase.
	 */
	@Override
	protected void executeStart() {
	}

	@Override
	protected void executePrepareStop() {
	}

	@Override
	protected void executeStop() {
	}

	/**
	 * Activates duration predication managing for update, backup and restore phases.
	 */
	public void startPrediction(PredictionSequence sequence) {
		// A second call while a prediction runs keeps the first start time and sequence unchanged.
		if (startTimeMillis < 0L) {
			// only set if predictions aren't already active
			startTimeMillis = System.currentTimeMillis();
			this.sequence = sequence;
			setActivePhases(sequence.getPhases());
			// Loads stored predictions and records the current database size for BACKUP.
			initPredictions();
		}
	}

	/**
	 * Stops update, backup and restore phases from being managed regarding duration predictions.
	 */
	public void endPrediction() {
		// The next startPrediction reloads from file, so changes not saved by endPhase are lost.
		this.startTimeMillis = Long.MIN_VALUE;
		this.sequence = null;
		this.predictions.clear();
		this.activePhases.clear();
	}

	/**
	 * Activates duration prediction for a specific phase, if necessary.
	 *
	 * @param phase the phase that just started
	 */
	public void startPhase(Phase phase) {
		// startPhase may run without startPrediction; predictions then load lazily, but with no
		// sequence and no start time the queries return the default message or -1.
		if (predictions.isEmpty()) {
			// deserialize
			initPredictions();
		}
		activePhases.add(phase);
		// Never null, because initPredictions creates an entry for every Phase.
		predictions.get(phase).start();
	}

	/**
	 * Deactivates duration prediction for a specific phase. This also saves all predictions if ending the phase's
	 * prediction reports that they should be saved.
	 *
	 * @param phase the phase that ended just now
	 */
	public void endPhase(Phase phase) {
		// A phase counts as ended only once; a second call logs instead of calling end() again.
		if (activePhases.remove(phase)) {
			if (predictions.get(phase).end()) {
				savePredictions();
			}
		} else {
			Logger.fatal(Text.safeValueOf("snh: phase " + phase + " cannot be ended, has never been started."));
		}
	}

	/**
	 * Updates the current size used for the prediction of a phase.
	 *
	 * @param phase the phase that has just been worked on
	 * @param bytes the current size in bytes
	 */
	public void updatePrediction(Phase phase, long bytes) {
		// Calls made before the predictions are loaded are ignored.
		if (predictions.containsKey(phase)) {
			predictions.get(phase).updateCurrentSize(bytes);
		}
	}

	/**
	 * @param defaultMessage The default duration message.
	 * @return The predicted duration message.
	 */
	@NotNull
	public Data getPredictedDurationMessage(@NotNull Data defaultMessage) {
		Data durationMessage;
		if (sequence == null) {
			durationMessage = defaultMessage;
		} else if (startTimeMillis > 0L && !activePhases.isEmpty()) {
			try {
				// Example: started 10:00, phases total 30 minutes, now 10:10, giving 1,200,000 ms,
				// which is above 60,000, so the message reads "20 Minuten".
				long duration = startTimeMillis + getTotalPredictedDuration() - System.currentTimeMillis();
				if (duration > 60_000) {
					durationMessage = sequence.getDefaultPredictionMessage(formatRemainingDuration(duration));
				} else {
					durationMessage = sequence.getShortPredictionMessage();
				}
			} catch (PredictionUnavailableException e) {
				// A single active phase without a prediction makes the whole message fall back.
				durationMessage = sequence.getNoPredictionMessage();
			}
		} else {
			// when no update (or other) process is running => the given default message should be displayed
			durationMessage = defaultMessage;
		}

		return durationMessage;
	}

	@Nullable
	public PredictionSequence getCurrentPredictionSequence() {
		return sequence;
	}


	/**
	 * @return The predicted remaining duration in seconds, or -1 if no prediction is available.
	 */
	public long getPredictedDurationForRemainingPhasesInSeconds() {
		if (startTimeMillis <= 0L || activePhases.isEmpty()) {
			return -1L;
		}

		try {
			// Integer division truncates, so 90,500 ms becomes 90 seconds.
			long duration = startTimeMillis + getTotalPredictedDuration() - System.currentTimeMillis();
			return duration / 1000L;


		} catch (PredictionUnavailableException e) {
			return -1L;
		}
	}

	public static void checkServerBlockedAndThrowException() throws LNAuthenticateException {
		try {
			IMDBManager.instance().checkServerBlocked();
		} catch (DatabaseException e) {
			// The database exception's message serves as the default, so it is shown unchanged
			// when no sequence is running.
			throw LNAuthenticateException.createServerNotRunning(getInstance()
					.getPredictedDurationMessage(LNException.getMessageDataFrom(e)),
					getInstance().getPredictedDurationForRemainingPhasesInSeconds());
		}
	}


	/**
	 * Formats a duration in milliseconds as days, hours and minutes (rounded to the nearest minute).
	 */
	@NotNull
	private static UIText formatRemainingDuration(long remainingDuration) {
		// Example: 1 day 2 h 5 min 40 s splits into 1, 2 and 5; the leftover 40 s is at least 30
		// s, so minutes become 6 and the text reads "1 Tag 2 Stunden 6 Minuten".
		long days = TimeUnit.MILLISECONDS.toDays(remainingDuration);
		remainingDuration -= TimeUnit.DAYS.toMillis(days);
		long hours = TimeUnit.MILLISECONDS.toHours(remainingDuration);
		remainingDuration -= TimeUnit.HOURS.toMillis(hours);
		long minutes = TimeUnit.MILLISECONDS.toMinutes(remainingDuration);
		remainingDuration -= TimeUnit.MINUTES.toMillis(minutes);

		if (TimeUnit.MILLISECONDS.toSeconds(remainingDuration) >= 30) {
			++minutes;
		}

		List<Data> arguments = new ArrayList<>();
		// Units that are zero are left out entirely, so 3 h 0 min yields only "3 Stunden".
		if (days > 0L) {
			arguments.add(UIText.iif(days == 1L).thenDE("1 Tag").otherwise("%1 Tage").param("%1", days).build());
		}

		if (hours > 0L) {
			arguments.add(UIText.iif(hours == 1L).thenDE("1 Stunde").otherwise("%1 Stunden").param("%1", hours).build());
		}

		if (minutes > 0L) {
			arguments.add(UIText.iif(minutes == 1L).thenDE("1 Minute").otherwise("%1 Minuten").param("%1", minutes).build());
		}

		// Builds a placeholder key sized to the number of parts, for example "%1 %2" for two
		// parts, so the parts are joined with single spaces.
		StringBuilder key = new StringBuilder();
		for (int i = 0; i < arguments.size(); i++) {
			if (key.length() > 0) {
				key.append(" ");
			}
			key.append("%").append(i + 1);
		}

		// The key holds only placeholders, so it is built as global text and each %n is replaced
		// by its part.
		UIUnicodeBuilder.TextPart builder = UIText.textGlobal(key.toString());
		for (int i = 0; i < arguments.size(); i++) {
			builder.param("%" + (i + 1), arguments.get(i));
		}

		return builder.build();
	}

	/**
	 * Replaces any previous contents rather than merging with them.
	 */
	private void setActivePhases(Set<Phase> phases) {
		activePhases.clear();
		activePhases.addAll(phases);
	}

	/**
	 * Throws as soon as one active phase has no prediction; phases that have ended no longer add
	 * to the sum.
	 */
	private long getTotalPredictedDuration() throws PredictionUnavailableException {
		long result = 0L;
		for (Phase activePhase : activePhases) {
			result += predictions.get(activePhase).getPredictedDuration();
		}
		return result;
	}

	/**
	 * Writes the predictions of every phase, active or not, to the prediction file.
	 */
	private void savePredictions() {
		LNElement parent = new LNElement("UpdateDurationPrediction");
		for (Map.Entry<Phase, PhaseDurationPrediction> entry : predictions.entrySet()) {
			Phase phase = entry.getKey();
			parent.addChild(entry.getValue().getXMLElement(phase.name() + "DurationPrediction"));
		}
		FileApplicationConfig.getConfigSaver().saveConfig(parent, getPredictionFile());
	}

	/**
	 * @return The {@link LNElement} loaded from the position given in the {@link DurationPredictionManager}, or <code>null</code>.
	 */
	@Nullable
	private LNElement loadPredictions() {
		return FileApplicationConfig.getConfigLoader().loadConfig(getPredictionFile());
	}

	/**
	 * A missing file or a missing child gives that phase a fresh PhaseDurationPrediction, so every
	 * Phase ends up with an entry.
	 */
	private void initPredictions() {
		LNElement storedPredictions = loadPredictions();

		for (Phase phase : Phase.values()) {
			LNElement child = storedPredictions != null ? storedPredictions.getChild(phase.name() + "DurationPrediction") : null;
			predictions.put(phase, (child == null) ? new PhaseDurationPrediction() : new PhaseDurationPrediction(child));
		}

		updateBackupPredictionSize();
	}

	/**
	 * The backup size is the sum of the memory reported for each database's module key; it must
	 * run after the predictions exist, since updatePrediction skips unknown phases.
	 */
	private void updateBackupPredictionSize() {
		long size = IMDBManager.instance().getAllIMDBs(true).stream()
				               .mapToLong(db -> MemoryUsageManager.instance().getMemoryInformationInBytes(db.getModuleKey())).sum();
		updatePrediction(Phase.BACKUP, size);
	}
}
