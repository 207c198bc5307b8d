/*
 * Records one run of a job: when it was planned, when it actually started, how long it took and
 * the state it ended in. Values are replaced through setters, and equality and the hash cover all
 * four fields.
 */
package com.calnolio.sarah.shared.taskmanagement;

import java.io.Serializable;

import ln.base_data.time.period.Time;
import ln.base_data.time.point.DateTime;
import ln.base_locale.BaseLocaleManager;

import org.jetbrains.annotations.NotNull;

public class JobExecutionResult implements Serializable {

	/**
	 * Defaults to NIL until a setter fills it; the three-argument constructor does not set it.
	 */
	private DateTime plannedStartTime = DateTime.NIL;
	private DateTime startTime = DateTime.NIL;
	/**
	 * Starts at zero length, so an unfilled result still formats and compares.
	 */
	private Time duration = Time.ZERO;
	/**
	 * Left null by the no-argument constructor until setExecutionState is called.
	 */
	private JobExecutionState executionState;

	public JobExecutionResult(@NotNull DateTime startTime, @NotNull Time duration, JobExecutionState executionState) {
		this.startTime = startTime;
		this.duration = duration;
		this.executionState = executionState;
	}

	/**
	 * Leaves both times NIL, the duration zero and the state null for later filling through the
	 * setters.
	 */
	public JobExecutionResult() {
	}

	@NotNull
	public DateTime getStartTime() {
		return startTime;
	}

	public void setStartTime(@NotNull DateTime startTime) {
		this.startTime = startTime;
	}

	@NotNull
	public Time getDuration() {
		return duration;
	}

	public void setDuration(@NotNull Time duration) {
		this.duration = duration;
	}

	public JobExecutionState getExecutionState() {
		return executionState;
	}

	public void setExecutionState(JobExecutionState executionState) {
		this.executionState = executionState;
	}

	/**
	 * The job may not have been started at the planned time, for example if an earlier run is still running.
	 * For this job the planned start time is stored as well.
	 */
	@NotNull
	public DateTime getPlannedStartTime() {
		return plannedStartTime;
	}

	public void setPlannedStartTime(@NotNull DateTime plannedStartTime) {
		this.plannedStartTime = plannedStartTime;
	}

	@Override
	public String toString() {
		// Each time value is formatted with the shared data format context, giving one readable
		// line for logs.
		return "planned: " + plannedStartTime.format(BaseLocaleManager.getDataFormatContext()).stringValue() +
				" started: " + startTime.format(BaseLocaleManager.getDataFormatContext()).stringValue() +
				" duration: " + duration.format(BaseLocaleManager.getDataFormatContext()).stringValue() +
				" executionState: " + executionState;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof JobExecutionResult)) {
			return false;
		}
		JobExecutionResult other = (JobExecutionResult) o;
		if (!duration.equals(other.duration)) {
			return false;
		}
		// Enum constants are compared by identity.
		if (executionState != other.executionState) {
			return false;
		}
		if (!plannedStartTime.equals(other.plannedStartTime)) {
			return false;
		}
		if (!startTime.equals(other.startTime)) {
			return false;
		}
		return true;
	}

	@Override
	public int hashCode() {
		// Each field is folded in with a factor of 31, in the same order as the fields are
		// declared.
		int result = plannedStartTime.hashCode();
		result = 31 * result + startTime.hashCode();
		result = 31 * result + (duration != null ? duration.hashCode() : 0);
		result = 31 * result + (executionState != null ? executionState.hashCode() : 0);
		return result;
	}
}
