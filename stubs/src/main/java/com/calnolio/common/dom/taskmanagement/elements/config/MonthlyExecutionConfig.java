// Stand-in for the maker's library com.calnolio.common: runs the jobs of a job map on chosen days of every or of chosen months at the given times.
package com.calnolio.common.dom.taskmanagement.elements.config;

import java.util.List;

import com.calnolio.common.dom.taskmanagement.elements.JobExecutionTrigger;
import com.calnolio.common.dom.taskmanagement.elements.JobMapElement;

import ln.base_data.time.point.Date;
import ln.base_data.time.point.DateTime;
import ln.base_data.time.point.MonthOfYear;

/**
 * The attributes of the job map, as the monthly panel edits them: "times" (TimeOfDay list), "days"
 * (Integer list, 1 to 31; a day a month lacks is left out), "repeatMonthly" (FALSE: only in the
 * "months", a MonthOfYear list; else every month), "startDate", "useEndDay", "endDate".
 */
public class MonthlyExecutionConfig extends AbstractJobMapExecutionConfig {

	private final JobMapElement owner;

	public MonthlyExecutionConfig(JobMapElement owner) {
		this.owner = owner;
	}

	@Override
	public JobExecutionTrigger getJobExecutionTrigger() {
		return JobExecutionTrigger.MONTHLY;
	}

	@Override
	public boolean isExecutionAllowedForDay(Date day) {
		Object days = owner.getValue("days");
		Object months = owner.getValue("months");
		return isInPeriod(owner, day) && days instanceof List && ((List<?>) days).contains(day.getDay())
				&& (!Boolean.FALSE.equals(owner.getValue("repeatMonthly"))
						|| months instanceof List && ((List<?>) months).contains(MonthOfYear.valueOf(day.getMonth())));
	}

	@Override
	public List<DateTime> calculateNextExecutionDateTimes(DateTime now, DateTime until, DateTime lastExecution) {
		return runsOnAllowedDays(times(owner), now, until);
	}

	@Override
	public boolean timeConfigurationEquals(AbstractJobMapExecutionConfig other) {
		if (!(other instanceof MonthlyExecutionConfig)) {
			return false;
		}
		JobMapElement o = ((MonthlyExecutionConfig) other).owner;
		for (String key : new String[] { "days", "repeatMonthly", "months" }) {
			if (!java.util.Objects.equals(owner.getValue(key), o.getValue(key))) {
				return false;
			}
		}
		return times(owner).equals(times(o));
	}
}
