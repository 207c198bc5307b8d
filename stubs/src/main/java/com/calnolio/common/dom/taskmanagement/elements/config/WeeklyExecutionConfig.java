// Stand-in for the maker's library com.calnolio.common: runs the jobs of a job map on chosen weekdays at the given times, every n weeks.
package com.calnolio.common.dom.taskmanagement.elements.config;

import java.util.List;

import com.calnolio.common.dom.taskmanagement.elements.JobExecutionTrigger;
import com.calnolio.common.dom.taskmanagement.elements.JobMapElement;
import com.calnolio.lisa.time.Weekday;

import ln.base_data.time.point.Date;
import ln.base_data.time.point.DateTime;

/**
 * The attributes of the job map, as the weekly panel edits them: "times" (TimeOfDay list), "weekdays"
 * (Weekday list), "repeatingWeeks" (a number, 1 if not set: every week; the weeks count from the week
 * of "startDate"), "startDate", "useEndDay", "endDate".
 */
public class WeeklyExecutionConfig extends AbstractJobMapExecutionConfig {

	private final JobMapElement owner;

	public WeeklyExecutionConfig(JobMapElement owner) {
		this.owner = owner;
	}

	private int repeatingWeeks() {
		Object weeks = owner.getValue("repeatingWeeks");
		return weeks instanceof Number && ((Number) weeks).intValue() > 1 ? ((Number) weeks).intValue() : 1;
	}

	private boolean isWeekday(Date day) {
		Object weekdays = owner.getValue("weekdays");
		return weekdays instanceof List && ((List<?>) weekdays).contains(Weekday.values()[day.toLocalDate().getDayOfWeek().getValue() - 1]);
	}

	@Override
	public JobExecutionTrigger getJobExecutionTrigger() {
		return JobExecutionTrigger.WEEKLY;
	}

	@Override
	public boolean isExecutionAllowedForDay(Date day) {
		if (!isInPeriod(owner, day) || !isWeekday(day)) {
			return false;
		}
		Object start = owner.getValue("startDate");
		if (repeatingWeeks() == 1 || !(start instanceof Date) || ((Date) start).isNIL()) {
			return true;
		}
		long days = ((Date) start).toLocalDate().with(java.time.DayOfWeek.MONDAY).until(day.toLocalDate().with(java.time.DayOfWeek.MONDAY),
				java.time.temporal.ChronoUnit.DAYS);
		return days / 7 % repeatingWeeks() == 0;
	}

	@Override
	public List<DateTime> calculateNextExecutionDateTimes(DateTime now, DateTime until, DateTime lastExecution) {
		return runsOnAllowedDays(times(owner), now, until);
	}

	@Override
	public boolean timeConfigurationEquals(AbstractJobMapExecutionConfig other) {
		if (!(other instanceof WeeklyExecutionConfig)) {
			return false;
		}
		JobMapElement o = ((WeeklyExecutionConfig) other).owner;
		return times(owner).equals(times(o)) && java.util.Objects.equals(owner.getValue("weekdays"), o.getValue("weekdays"))
				&& repeatingWeeks() == ((WeeklyExecutionConfig) other).repeatingWeeks()
				&& java.util.Objects.equals(owner.getValue("startDate"), o.getValue("startDate"));
	}
}
