// Stand-in for the maker's library com.calnolio.common: runs the jobs of a job map every day at the given times.
package com.calnolio.common.dom.taskmanagement.elements.config;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import com.calnolio.common.dom.taskmanagement.elements.JobExecutionTrigger;
import com.calnolio.common.dom.taskmanagement.elements.JobMapElement;

import ln.base_data.time.point.Date;
import ln.base_data.time.point.DateTime;
import ln.base_data.time.point.TimeOfDay;

public class DailyExecutionConfig extends AbstractJobMapExecutionConfig {

	private final TreeSet<TimeOfDay> times = new TreeSet<>((java.util.Comparator<TimeOfDay> & java.io.Serializable) (a, b) -> a.toLocalTime().compareTo(b.toLocalTime()));
	private JobMapElement owner;

	public DailyExecutionConfig() {
	}

	/** The configuration of the job map; the times are kept in its attribute "times" (a list of TimeOfDay, as the daily panel edits it). */
	public DailyExecutionConfig(JobMapElement owner) {
		this.owner = owner;
		times.addAll(times(owner));
	}

	private void store() {
		if (owner != null) {
			owner.setValue(null, "times", new ArrayList<>(times));
		}
	}

	public void addTime(TimeOfDay time) {
		times.add(time);
		store();
	}

	public List<TimeOfDay> getTimes() {
		return new ArrayList<>(times);
	}

	/** Sets a value of the configuration by key ("times"); the context and job map are those of the edit. */
	public void setValue(Object context, JobMapElement jobMap, String key, ArrayList<TimeOfDay> value) {
		if ("times".equals(key)) {
			times.clear();
			times.addAll(value);
			store();
		}
	}

	@Override
	public JobExecutionTrigger getJobExecutionTrigger() {
		return JobExecutionTrigger.DAILY;
	}

	@Override
	public boolean isExecutionAllowedForDay(Date day) {
		return true;
	}

	/** The run times after "now" up to "until" (at most one year on). */
	@Override
	public List<DateTime> calculateNextExecutionDateTimes(DateTime now, DateTime until, DateTime lastExecution) {
		return runsOnAllowedDays(getTimes(), now, until);
	}

	@Override
	public boolean timeConfigurationEquals(AbstractJobMapExecutionConfig other) {
		return other instanceof DailyExecutionConfig && getTimes().equals(((DailyExecutionConfig) other).getTimes());
	}
}
