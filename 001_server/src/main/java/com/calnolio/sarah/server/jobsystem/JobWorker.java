/*
 * Runs jobs one at a time on one thread. execute keeps calling takeNextJob, which blocks on the
 * queue, marks the job started and runs it while it is listed in JobSystemControl's collection of
 * executing jobs. It then records the final state. cancel, called from another thread, ends the
 * loop and interrupts the thread when asked to abort or when the worker is idle; setThread must be
 * given the thread running execute for that interrupt to happen.
 */
package com.calnolio.sarah.server.jobsystem;

import com.calnolio.sarah.shared.taskmanagement.JobExecutionState;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;

import ln.base_data.text.Text;
import ln.base_data.time.period.Time;
import ln.base_data.time.point.DateTime;
import ln.base_log.Logger;

/**
 * Worker that takes jobs from a queue and executes them.
 */
class JobWorker {

    private final BlockingQueue<ExecutableJob> queue;
    private final JobObserverSupport observers;
    /**
     * volatile because cancel reads it from another thread; null while the worker waits on the
     * queue.
     */
    private volatile ExecutableJob currentJob;
    private Thread thread;
    private volatile boolean running;

    JobWorker(BlockingQueue<ExecutableJob> queue, JobObserverSupport observers) {
        this.queue = queue;
        this.observers = observers;
    }

    public void execute() {
        running = true;
        while (running) {
            takeNextJob();
        }
    }

    /**
     * With abortIfStarted false a running job is allowed to finish and the loop ends after it; a
     * worker blocked in take with no current job is interrupted in either case.
     */
    void cancel(boolean abortIfStarted) {
        if (currentJob != null && abortIfStarted) {
            currentJob.cancel(true);
        }
        running = false;
        if (thread != null && (abortIfStarted || currentJob == null)) {
            thread.interrupt();
        }
    }

    void setThread(Thread thread) {
        this.thread = thread;
    }

    /**
     * Returns the job taken, or null if interrupted while waiting. The final state comes from
     * get(): its result on success, ABORTED on cancellation or interruption, FAILED on an
     * execution exception. The duration is set only on success.
     */
    ExecutableJob takeNextJob() {
        ExecutableJob result = null;
        try {
            currentJob = queue.take();
            result = currentJob;
            currentJob.getExecutionResult().setExecutionState(JobExecutionState.STARTED);
            currentJob.getExecutionResult().setStartTime(DateTime.now());
            observers.fireJobExecutionStateChanged(currentJob);

            var currentJobs = JobSystemControl.getCurrentlyExecutingJobs();
            currentJobs.add(currentJob);
            try {
                currentJob.run();
            } finally {
                // Removed in finally, so a job whose run throws is not left listed as executing.
                currentJobs.remove(currentJob);
            }
            try {
                JobExecutionState result2 = currentJob.get();
                currentJob.getExecutionResult().setDuration((Time) currentJob.getExecutionResult().getStartTime().timeUntil(DateTime.now()));
                currentJob.getExecutionResult().setExecutionState(result2);
            } catch (InterruptedException e) {
                currentJob.getExecutionResult().setExecutionState(JobExecutionState.ABORTED);
            }
        } catch (InterruptedException e) {
            running = false;
        } catch (CancellationException e) {
            currentJob.getExecutionResult().setExecutionState(JobExecutionState.ABORTED);
        } catch (ExecutionException e) {
            currentJob.getExecutionResult().setExecutionState(JobExecutionState.FAILED);
            Logger.fatal(Text.valueOf("job system internal error"), e);
        } finally {
            // Null here only when take was interrupted; otherwise any semaphore attached to the
            // job is released and observers see the final state before the field is cleared.
            if (currentJob != null) {
                if (currentJob.getSemaphore() != null) {
                    currentJob.getSemaphore().release();
                }
                observers.fireJobExecutionStateChanged(currentJob);
                currentJob = null;
            }
        }

        return result;
    }

    ExecutableJob getCurrentJob() {
        return currentJob;
    }
}
