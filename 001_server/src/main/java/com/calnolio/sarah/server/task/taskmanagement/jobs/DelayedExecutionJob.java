/*
 * Job that collects the module keys of the selected databases and hands them, with a time budget
 * in minutes, to DelayedTaskExecutor. The constructor overlays optional execution parameters onto
 * the field defaults. call() picks between a fixed duration and the minutes left until a
 * configured end time.
 */
package com.calnolio.sarah.server.task.taskmanagement.jobs;

import com.calnolio.common.dom.taskmanagement.elements.DelayedExecutionJobElement;
import com.calnolio.lisa.widgets.processlogger.ProcessLogger;
import com.calnolio.sarah.server.modelaccess.IMDBManager;
import com.calnolio.sarah.server.task.DelayedTaskExecutor;
import com.calnolio.sarah.server.task.taskmanagement.JobResult;
import com.calnolio.sarah.shared.taskmanagement.JobShutdownBehaviour;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.time.period.Time;
import ln.base_data.time.point.TimeOfDay;
import ln.base_data.time.point.UTC;
import ln.imdb.ModuleIMDB;
import ln.imdb.string.ModelKey;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Job that runs the delayed tasks of the selected databases.
 */
public class DelayedExecutionJob extends AbstractExecutableJob<Void> {
	/**
	 * These defaults apply when the matching parameter key is absent: no databases, DURATION with
	 * 30 minutes, and no end time.
	 */
	private List<ModelKey> modelKeys = new ArrayList<>();
	private DelayedExecutionJobElement.TimeLimitOption timeLimitOption = DelayedExecutionJobElement.TimeLimitOption.DURATION;
	private int maxExecutionTimeMinutes = 30;
	private TimeOfDay jobEndTime;


	DelayedExecutionJob(Map<String, Object> executionParams,
	                    @NotNull Data jobName,
	                    @Nullable List<JobResult> formerJobResults) {
		super(executionParams, jobName, formerJobResults);
		boolean useAllDatabases = !executionParams.containsKey("useAllDatabases") || (boolean) executionParams.get("useAllDatabases");

		if (!useAllDatabases) {
			if (executionParams.containsKey("modelKeys")) {
				//noinspection unchecked
				modelKeys = (List<ModelKey>) executionParams.get("modelKeys");
			}
		} else {
			// A copy of IMDBManager's model keys. When "useAllDatabases" is false and "modelKeys"
			// is missing, the list stays empty and call passes no module keys.
			modelKeys = new ArrayList<>(IMDBManager.instance().getModelKeys());
		}

		if (executionParams.containsKey("timeLimitOption")) {
			timeLimitOption = (DelayedExecutionJobElement.TimeLimitOption) executionParams.get("timeLimitOption");
		}

		if (executionParams.containsKey("maxJobExecutionTimeMinutes")) {
			maxExecutionTimeMinutes = (int) executionParams.get("maxJobExecutionTimeMinutes");
		}

		if (executionParams.containsKey("jobEndTime")) {
			jobEndTime = (TimeOfDay) executionParams.get("jobEndTime");
		}
	}

	@Override
	public JobShutdownBehaviour getExitState() {
		return JobShutdownBehaviour.NONE;
	}

	@Override
	public Void call() throws Exception {
		final ProcessLogger logger = getLogger().logProcess(UIText.DE("Geplante Aktionen ausführen"));
		List moduleKeys = new ArrayList<>(modelKeys.size());

		for (ModelKey modelKey : modelKeys) {
			ModuleIMDB baseIMDB = IMDBManager.instance().getBaseIMDB(modelKey);
			moduleKeys.add(baseIMDB.getModuleKey());
		}

		int maxExecutionTime;

		if (timeLimitOption == DelayedExecutionJobElement.TimeLimitOption.DURATION) {
			maxExecutionTime = maxExecutionTimeMinutes;
		} else {
			// Any option other than DURATION uses jobEndTime, measured against the start time of
			// the logger's root process.
			maxExecutionTime = minutesUntilEnd(jobEndTime, logger.getRootStartTime());
		}

		DelayedTaskExecutor.INSTANCE.execute(logger, moduleKeys, maxExecutionTime);
		return null;
	}

	private int minutesUntilEnd(TimeOfDay end, long now) {
		// Despite its name, this is the local time of day at which the logger's root process
		// started.
		TimeOfDay todayMorning = UTC.valueOf(now).toLocalDateTime().getTimeOfDay();
		TimeOfDay timeOfDay = TimeOfDay.now();

		// For example, with start 22:00, now 22:10 and end 23:00, now is 10 minutes from the start
		// while the end is 60 away, so the first branch returns getTimeAsLong of the end-to-now
		// difference divided by 60. Otherwise -1 is returned and used as the budget.
		if (((Time) timeOfDay.absDiff(todayMorning)).compareTo((Time) end.absDiff(todayMorning)) < 0) {
			return (int) (((Time) end.absDiff(timeOfDay)).getTimeAsLong() / 60);
		} else {
			return -1;
		}
	}
}
