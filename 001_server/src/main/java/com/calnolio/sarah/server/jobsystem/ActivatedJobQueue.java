/*
 * Hands due jobs to a JobWorker through a queue of activated jobs and uses a semaphore to limit
 * how many run at once. activateNextJob takes a permit and waits for the next job. It then either
 * queues the job for the worker or marks it missed when a run of the same job definition is still
 * queued or active. The constructor gives the same queue instance to the JobWorker.
 */
package com.calnolio.sarah.server.jobsystem;

import com.calnolio.common.dom.taskmanagement.elements.JobExecutionTrigger;
import com.calnolio.sarah.shared.taskmanagement.JobExecutionState;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.Semaphore;
import java.util.concurrent.locks.Lock;

import ln.base_data.i18n.UIText;
import ln.base_data.text.Text;
import ln.base_log.Logger;
import ln.base_util.Util;

/** Queue for {@link ExecutableJob}s that are due (in order of planned execution date).<br><br>
 *
 * The method {@link #activateNextJob(java.util.concurrent.Semaphore)} returns
 * the next job to be executed (every job must be acquired before it is executed). <br>
 *
 */
public class ActivatedJobQueue extends JobQueue {

	/**
	 * Shared with the JobWorker created in the constructor; jobs are added here and taken by the
	 * worker.
	 */
	private final LinkedBlockingQueue<ExecutableJob> activatedJobs = new LinkedBlockingQueue<ExecutableJob>();
	private final JobObserverSupport observerSupport;
	
	@Override
	protected ExecutableJob activateNextJob(Semaphore jobsSemaphore) throws InterruptedException {
		// Blocks until a permit is free; each path below either keeps the permit with the queued
		// job or releases it.
		jobsSemaphore.acquire();
		final ExecutableJob nextJob;
		try {
			nextJob = getNextJob();
		} catch (InterruptedException e) {
			// Interrupted while waiting: the permit is returned and the caller gets null instead
			// of a job.
			jobsSemaphore.release();
			return null;
		}
		nextJob.setSemaphore(jobsSemaphore);
		if (nextJob.getTrigger()!=JobExecutionTrigger.MANUALLY) {
			// ExecutableJob.equals compares only the job definition id, so this finds an earlier
			// run of the same definition; manually triggered jobs skip the check.
			if (activatedJobs.contains(nextJob) || Util.equals(getActiveJob(), nextJob)) {
				  
				  nextJob.getExecutionResult().setExecutionState(JobExecutionState.MISSED);
				  
				  this.observerSupport.fireJobExecutionStateChanged(nextJob);
				  Logger.info("Job", UIText.textDE("Die Ausführung der Job-Mappe '%1' (geplante Ausführung am %2, %3 um %4) ist ausgefallen, da die letzte Ausführung noch nicht abgeschlossen war.").param("%1", Text.safeValueOf(nextJob.toString())).param("%2", nextJob.getPlannedExecutionTime().getDate().getDayAsText()).param("%3", nextJob.getPlannedExecutionTime().getDay()).param("%4", nextJob.getPlannedExecutionTime().getTimeOfDay()).build());
				  jobsSemaphore.release();
				  // The missed job goes back to the caller but is never queued, which is why its
				  // permit was released just before.
				  return nextJob;
			}
		}
		activatedJobs.add(nextJob);
		return nextJob;
	}
	
	public ActivatedJobQueue(Lock jobsLock, JobObserverSupport observerSupport) {
		super(jobsLock, observerSupport);
		setJobExecutor(new JobWorker(activatedJobs, observerSupport));
		this.observerSupport = observerSupport;
	}	
}
