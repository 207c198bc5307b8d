/*
 * Builds one report row for a job definition. It tracks runs in progress or scheduled, the last
 * completed result and a computed display state. Callers feed run updates through
 * setExecutionResult and then call calculateNextExecution, which fixes nextExecution and refreshes
 * currentState. Sorting and equality rely on currentState, so calculateNextExecution must run
 * before instances are compared, hashed or sorted.
 */
package com.calnolio.sarah.shared.taskmanagement;

import com.calnolio.common.dom.taskmanagement.JobExecutionConfig;
import com.calnolio.common.dom.taskmanagement.elements.JobExecutionTrigger;
import com.calnolio.lisa.LisaDataUtils;
import com.calnolio.lisa.time.LisaTimeUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.TimeZone;

import ln.base_data.Data;
import ln.base_data.other.UUID;
import ln.base_data.time.period.Months;
import ln.base_data.time.point.Date;
import ln.base_data.time.point.DateTime;
import ln.base_data.time.point.TimeOfDay;
import ln.base_locale.BaseLocaleManager;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class TaskManagementReportContainer implements Serializable, Comparable<TaskManagementReportContainer> {

	private UUID jobDefinitionId;
	private Data description;
	private JobExecutionConfig executionConfig;
	private boolean activated;

	private DateTime nextExecution = DateTime.NIL;

	/**
	 * Open runs keyed by UUID, kept ordered with STARTED first, then SCHEDULED, then the rest.
	 */
	private List<ExecutionEntry> executions = new ArrayList<>();

	private JobExecutionResult lastExecutionResult;

	/**
	 * Null until calculateNextExecution has run once.
	 */
	private DisplayedState currentState;

	public TaskManagementReportContainer(UUID jobDefinitionId, @NotNull Data description, JobExecutionConfig executionConfig,
										 JobExecutionResult lastExecutionResult, boolean activated) {
		this.jobDefinitionId = jobDefinitionId;
		this.description = description;
		this.executionConfig = executionConfig;
		this.activated = activated;
		this.lastExecutionResult = lastExecutionResult;
	}

	@Override
	public int compareTo(@NotNull TaskManagementReportContainer that) {
		// Rows are ordered by the position of their display state in DisplayedState, and by next
		// execution within the same state.
		int compare = currentState.compareTo(that.currentState);
		if (compare == 0) {
			compare = nextExecution.compareTo(that.nextExecution);
		}
		return compare;
	}

	@Override
	public boolean equals(@Nullable Object o) {
		if (this == o) {
			return true;
		}
		if (o == null) {
			return false;
		}
		if (getClass() != o.getClass()) {
			return false;
		}
		TaskManagementReportContainer that = (TaskManagementReportContainer) o;
		// Uses only the fields that compareTo uses, so two different jobs with equal state and
		// next execution are equal.
		return Objects.equals(nextExecution, that.nextExecution) && currentState == that.currentState;
	}

	@Override
	public int hashCode() {
		return Objects.hash(nextExecution, currentState);
	}

	protected UUID getJobDefinitionId() {
		return jobDefinitionId;
	}

	@NotNull
	protected Data getDescription() {
		return description;
	}

	protected JobExecutionConfig getExecutionConfig() {
		return executionConfig;
	}

	protected JobExecutionResult getLastExecutionResult() {
		return lastExecutionResult;
	}

	protected JobExecutionResult getCurrentExecutionResult() {
		// The first entry after sorting, so a started run wins over a scheduled one; the list must
		// not be empty.
		return executions.get(0).getExecutionResult();
	}

	protected boolean isActivated() {
		return activated;
	}

	protected void setExecutionResult(UUID uuid, JobExecutionResult executionResult) {
		// States declared before FINISHED (SCHEDULED, STARTED, STARTED_ERROR_OCCURRED) mean the
		// run is still open, so it is updated or added.
		if (executionResult.getExecutionState().compareTo(JobExecutionState.FINISHED) < 0) {
			boolean updateEntry = false;
			// Every entry with the same UUID gets the new result, not only the first one.
			for (ExecutionEntry entry : executions) {
				if (entry.getUuid().equals(uuid)) {
					entry.setExecutionResult2(executionResult);
					updateEntry = true;
				}
			}
			if (!updateEntry) {
				executions.add(new ExecutionEntry(uuid, executionResult));
			}
			// Re-sorting keeps the entry for a started run at the front for
			// getCurrentExecutionResult.
			Collections.sort(executions);
		} else {
			// Any state from FINISHED on closes the run and removes its entry.
			executions.removeIf(e -> e.getUuid().equals(uuid));
			// Only these four final states replace the last result; FAILED, ABORTED and MISSED
			// drop the entry and leave the last result as it was.
			if (executionResult.getExecutionState() == JobExecutionState.FINISHED ||
					executionResult.getExecutionState() == JobExecutionState.FINISHED_WITH_WARNING ||
					executionResult.getExecutionState() == JobExecutionState.FINISHED_WITH_ERROR ||
					executionResult.getExecutionState() == JobExecutionState.ABORTED_WITH_ERROR) {
				this.lastExecutionResult = executionResult;
			}
		}
	}

	@NotNull
	public DateTime getNextExecution() {
		return nextExecution;
	}

	public DisplayedState getCurrentState() {
		return currentState;
	}

	public void calculateNextExecution(@Nullable TimeZone timeZone) {
		// With open runs, the next execution is the planned start of the first SCHEDULED entry; if
		// none is scheduled, the previous value stays.
		if (!executions.isEmpty()) {
			for (ExecutionEntry entry : executions) {
				if (entry.getExecutionResult().getExecutionState() == JobExecutionState.SCHEDULED) {
					nextExecution = entry.getExecutionResult().getPlannedStartTime();
					break;
				}
			}
		} else {
			// Without open runs, the next execution is found from the schedule in a window from
			// now to twelve months ahead.
			Date date = Date.today();
			TimeOfDay timeOfDay = TimeOfDay.now();
			if (timeZone != null) {
				java.util.Date now = new java.util.Date(System.currentTimeMillis());
				int year = LisaTimeUtil.getYear(now, timeZone);
				int month = LisaTimeUtil.getMonthOfYear(now, timeZone);
				int day = LisaTimeUtil.getDayOfMonth(now, timeZone);
				date = Date.valueOf(year, month, day);

				long millis = now.getTime();
				// Shifting by the target zone's offset minus the default zone's offset gives the
				// wall-clock time in the target zone; for example, with a default of UTC and a
				// zone of UTC+2, 10:00 becomes 12:00.
				timeOfDay = LisaDataUtils.toTimeOfDay(new java.util.Date(
						millis + timeZone.getOffset(millis) - TimeZone.getDefault().getOffset(millis)));
			}
			DateTime today = DateTime.valueOf(date, timeOfDay);
			DateTime yearFromNow = DateTime.valueOf(date.addMonths(Months.valueOf(12)), timeOfDay);

			List<DateTime> calculatedNextExecutionDates = new ArrayList<>(
					executionConfig.calculateNextExecutionDateTimes(today, yearFromNow, DateTime.NIL));

			// The dates are sorted so that the earliest one can be taken from the front of the
			// list.
			calculatedNextExecutionDates.sort((o1, o2) -> o1.compareTo(o2, BaseLocaleManager.getDataFormatContext()));

			// choose first calculated execution
			nextExecution = (calculatedNextExecutionDates.size() > 0) ? calculatedNextExecutionDates.get(0) : DateTime.NIL;
		}

		// The state depends on nextExecution and the open runs, so it is refreshed after both are
		// settled.
		refreshDisplayedState();
	}

	private void refreshDisplayedState() {
		// The checks run in priority order: a deactivated job shows DEACTIVATED whatever its runs
		// or trigger are.
		if (!activated) {
			currentState = DisplayedState.DEACTIVATED;
		} else if (!JobExecutionTrigger.isTimeTriggered(executionConfig.getJobExecutionTrigger())) {
			switch (executionConfig.getJobExecutionTrigger()) {
				case URL_CALL:
					currentState = DisplayedState.URL_EXECUTION;
					break;
				case SERVER_STARTUP:
					currentState = DisplayedState.AFTER_START_EXECUTION;
					break;
				case SERVER_SHUTDOWN:
					currentState = DisplayedState.BEFORE_SHUTDOWN_EXECUTION;
					break;
			}
		} else if (!executions.isEmpty()) {
			JobExecutionResult executionResult = getCurrentExecutionResult();
			if (executionResult.getExecutionState() == JobExecutionState.STARTED) {
				currentState = DisplayedState.RUNNING;
			} else if (executionResult.getExecutionState() == JobExecutionState.SCHEDULED &&
					executionResult.getPlannedStartTime().compareTo(DateTime.now()) <= 0) {
				currentState = DisplayedState.DELAYED;
			} else {
				currentState = DisplayedState.EXECUTION_PLANNED;
			}
		} else if (!nextExecution.isNIL()) {
			currentState = DisplayedState.EXECUTION_PLANNED;
		} else {
			currentState = DisplayedState.NO_EXECUTION_PLANNED;
		}
	}

	/**
	 * Declaration order sets report sorting through compareTo: running jobs come first and
	 * deactivated ones last.
	 */
	public enum DisplayedState {
		RUNNING, DELAYED, EXECUTION_PLANNED, URL_EXECUTION, AFTER_START_EXECUTION, BEFORE_SHUTDOWN_EXECUTION,
		NO_EXECUTION_PLANNED, DEACTIVATED
	}

	/**
	 * Pairs a run's UUID with its latest result; the result is replaced in place as updates
	 * arrive.
	 */
	private static class ExecutionEntry implements Comparable<ExecutionEntry> {
		private final UUID uuid;
		private JobExecutionResult executionResult;

		private ExecutionEntry(UUID uuid, JobExecutionResult executionResult) {
			this.uuid = uuid;
			this.executionResult = executionResult;
		}

		@Override
		public int compareTo(@NotNull ExecutionEntry that) {
			// Entries with the same state compare equal, so the stable sort keeps their insertion
			// order.
			if (this.executionResult.getExecutionState() == that.getExecutionResult().getExecutionState()) {
				return 0;
			}
			// STARTED sorts before anything else, and SCHEDULED before anything but STARTED; for
			// example, SCHEDULED versus FAILED gives -1, and FAILED versus SCHEDULED gives 1.
			if ((this.executionResult.getExecutionState() == JobExecutionState.STARTED &&
					that.getExecutionResult().getExecutionState() != JobExecutionState.STARTED) ||
					(this.executionResult.getExecutionState() == JobExecutionState.SCHEDULED &&
							that.getExecutionResult().getExecutionState() != JobExecutionState.STARTED)) {
				return -1;
			}
			return 1;
		}

		@Override
		public boolean equals(@Nullable Object o) {
			if (this == o) {
				return true;
			}
			if (o == null) {
				return false;
			}
			if (getClass() != o.getClass()) {
				return false;
			}
			ExecutionEntry that = (ExecutionEntry) o;
			// Equality goes by state alone to match compareTo, so two runs in the same state are
			// equal even with different UUIDs.
			return Objects.equals(this.executionResult.getExecutionState(), that.executionResult.getExecutionState());
		}

		@Override
		public int hashCode() {
			return Objects.hash(executionResult.getExecutionState());
		}

		private UUID getUuid() {
			return uuid;
		}

		private void setExecutionResult2(JobExecutionResult executionResult) {
			this.executionResult = executionResult;
		}

		private JobExecutionResult getExecutionResult() {
			return executionResult;
		}
	}
}
