// Stand-in for the maker's library com.calnolio.common: base of the time settings of a job map (when its jobs run); a single run without a date or a time is none.
package com.calnolio.common.dom.taskmanagement.elements.config;

import java.util.ArrayList;
import java.util.List;

import com.calnolio.common.dom.taskmanagement.JobExecutionConfig;
import com.calnolio.common.dom.taskmanagement.elements.JobExecutionTrigger;
import com.calnolio.common.dom.taskmanagement.elements.JobMapElement;

import ln.base_data.time.point.Date;
import ln.base_data.time.point.DateTime;
import ln.base_data.time.point.TimeOfDay;

public abstract class AbstractJobMapExecutionConfig implements JobExecutionConfig {

	/** Whether both configurations run the jobs at the same times. */
	public abstract boolean timeConfigurationEquals(AbstractJobMapExecutionConfig other);

	/** The run times of the job map: its attribute "times" (a list of TimeOfDay, as the trigger panels edit it). */
	protected static List<TimeOfDay> times(JobMapElement owner) {
		List<TimeOfDay> result = new ArrayList<>();
		Object stored = owner.getValue("times");
		if (stored instanceof List) {
			for (Object t : (List<?>) stored) {
				if (t instanceof TimeOfDay && !((TimeOfDay) t).isNIL() && !result.contains(t)) {
					result.add((TimeOfDay) t);
				}
			}
		}
		result.sort((a, b) -> a.toLocalTime().compareTo(b.toLocalTime()));
		return result;
	}

	/** Whether the day lies from the job map's "startDate" on (if set) up to its "endDate" (if "useEndDay"). */
	protected static boolean isInPeriod(JobMapElement owner, Date day) {
		Object start = owner.getValue("startDate");
		Object end = owner.getValue("endDate");
		if (start instanceof Date && !((Date) start).isNIL() && day.isBefore((Date) start)) {
			return false;
		}
		return !(Boolean.TRUE.equals(owner.getValue("useEndDay")) && end instanceof Date && !((Date) end).isNIL() && ((Date) end).isBefore(day));
	}

	/** The runs at the times on each day this configuration allows, after "now" and not after "until" (at most a year on). */
	protected List<DateTime> runsOnAllowedDays(List<TimeOfDay> times, DateTime now, DateTime until) {
		List<DateTime> result = new ArrayList<>();
		java.time.LocalDate day = now.getDate().toLocalDate();
		java.time.LocalDate lastDay = until.isNIL() ? day.plusDays(1) : until.getDate().toLocalDate();
		for (int i = 0; !times.isEmpty() && !day.isAfter(lastDay) && i < 367; day = day.plusDays(1), i++) {
			if (isExecutionAllowedForDay(Date.valueOf(day))) {
				for (TimeOfDay time : times) {
					DateTime candidate = DateTime.valueOf(Date.valueOf(day), time);
					if (candidate.isAfter(now) && (until.isNIL() || !candidate.isAfter(until))) {
						result.add(candidate);
					}
				}
			}
		}
		return result;
	}

	/**
	 * The configuration of a trigger without planned times (server start or stop, URL
	 * call): the jobs may run from the job map's "startDate" on (if set) up to its "endDate" (if
	 * "useEndDay").
	 */
	public static class OnEvent extends AbstractJobMapExecutionConfig {

		protected final JobMapElement owner;
		private final JobExecutionTrigger trigger;

		public OnEvent(JobMapElement owner, JobExecutionTrigger trigger) {
			this.owner = owner;
			this.trigger = trigger;
		}

		@Override
		public JobExecutionTrigger getJobExecutionTrigger() {
			return trigger;
		}

		@Override
		public boolean isExecutionAllowedForDay(Date day) {
			return isInPeriod(owner, day);
		}

		/** None: the jobs run on the event. */
		@Override
		public List<DateTime> calculateNextExecutionDateTimes(DateTime now, DateTime until, DateTime lastExecution) {
			return new ArrayList<>();
		}

		@Override
		public boolean timeConfigurationEquals(AbstractJobMapExecutionConfig other) {
			return other instanceof OnEvent && ((OnEvent) other).trigger == trigger;
		}
	}

	/** The configuration of the trigger SINGLE: the jobs run once, on the job map's "singleDate" at its "singleTimeOfDay". */
	public static class Once extends AbstractJobMapExecutionConfig {

		private final JobMapElement owner;

		public Once(JobMapElement owner) {
			this.owner = owner;
		}

		/** The time of the run; NIL while the date or the time is not set. */
		private DateTime dateTime() {
			Object day = owner.getValue("singleDate");
			Object time = owner.getValue("singleTimeOfDay");
			if (!(day instanceof Date) || ((Date) day).isNIL() || !(time instanceof ln.base_data.time.point.TimeOfDay)
					|| ((ln.base_data.time.point.TimeOfDay) time).isNIL()) {
				return DateTime.NIL;
			}
			return DateTime.valueOf((Date) day, (ln.base_data.time.point.TimeOfDay) time);
		}

		@Override
		public JobExecutionTrigger getJobExecutionTrigger() {
			return JobExecutionTrigger.SINGLE;
		}

		@Override
		public boolean isExecutionAllowedForDay(Date day) {
			return day.equals(owner.getValue("singleDate"));
		}

		/** The single run if it lies after "now" and not after "until" (NIL: no bound). */
		@Override
		public List<DateTime> calculateNextExecutionDateTimes(DateTime now, DateTime until, DateTime lastExecution) {
			List<DateTime> result = new ArrayList<>();
			DateTime run = dateTime();
			if (!run.isNIL() && run.isAfter(now) && (until.isNIL() || !run.isAfter(until))) {
				result.add(run);
			}
			return result;
		}

		@Override
		public boolean timeConfigurationEquals(AbstractJobMapExecutionConfig other) {
			return other instanceof Once && ((Once) other).dateTime().equals(dateTime());
		}
	}
}
