// Stand-in for the maker's library com.calnolio.common: base of the time settings of a job map (when its jobs run).
package com.calnolio.common.dom.taskmanagement.elements.config;

import java.util.ArrayList;
import java.util.List;

import com.calnolio.common.dom.taskmanagement.JobExecutionConfig;
import com.calnolio.common.dom.taskmanagement.elements.JobExecutionTrigger;
import com.calnolio.common.dom.taskmanagement.elements.JobMapElement;

import ln.base_data.time.point.Date;
import ln.base_data.time.point.DateTime;

public abstract class AbstractJobMapExecutionConfig implements JobExecutionConfig {

	/** Whether both configurations run the jobs at the same times. */
	public abstract boolean timeConfigurationEquals(AbstractJobMapExecutionConfig other);

	/**
	 * The configuration of a trigger without planned times (manual start, server start or stop, URL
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
			Object start = owner.getValue("startDate");
			Object end = owner.getValue("endDate");
			if (start instanceof Date && !((Date) start).isNIL() && day.isBefore((Date) start)) {
				return false;
			}
			return !(Boolean.TRUE.equals(owner.getValue("useEndDay")) && end instanceof Date && !((Date) end).isNIL() && ((Date) end).isBefore(day));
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
			if (!(day instanceof Date) || ((Date) day).isNIL() || !(time instanceof ln.base_data.time.point.TimeOfDay)) {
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
