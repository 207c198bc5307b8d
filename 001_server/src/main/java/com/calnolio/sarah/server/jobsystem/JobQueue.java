/*
 * Priority queue of jobs for one execution group, drained by a JobWorker that shares the same
 * underlying queue. enqueue marks a job SCHEDULED and notifies observers; startBackgroundExecution
 * gives the worker its own thread from JobSystemControl; setSuspended cancels the worker. Queues
 * compare by the planned time of their head job, which JobExecutionGroup uses to order groups.
 */
package com.calnolio.sarah.server.jobsystem;

import com.calnolio.sarah.shared.taskmanagement.JobExecutionState;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.Semaphore;
import java.util.concurrent.locks.Lock;

import ln.base_data.time.point.DateTime;

import org.jetbrains.annotations.NotNull;

public class JobQueue implements Comparable<JobQueue>
{
    /**
     * Ordered by ExecutableJob's natural ordering; the worker takes from this same instance.
     */
    private final BlockingQueue<ExecutableJob> jobs = new PriorityBlockingQueue<>();
    private final Lock lock;
    private final JobObserverSupport observerSupport;
    private JobWorker executor;
    private Thread thread;

    public JobQueue(Lock lock, JobObserverSupport observerSupport)
    {
        this.observerSupport = observerSupport;
        executor = new JobWorker(jobs, this.observerSupport);
        this.lock = lock;
    }

    @Override
    public int compareTo(@NotNull JobQueue o)
    {
        lock.lock();
        try
        {
            // Takes this queue's lock, then the other queue's getEarliestScheduledTime takes its
            // own lock.
            return getEarliestScheduledTime().compareTo(o.getEarliestScheduledTime());
        }
        finally
        {
            lock.unlock();
        }
    }

    protected ExecutableJob getNextJob() throws InterruptedException
    {
        // Blocks until a job is available.
        return jobs.take();
    }

    protected void setJobExecutor(@NotNull JobWorker executor)
    {
        this.executor = executor;
    }

    protected void startBackgroundExecution()
    {
        thread = JobSystemControl.getInstance().createExecutionThread(executor::execute);
        thread.start();
        // The thread is started before the worker learns of it.
        executor.setThread(thread);
    }

    final void setSuspended(boolean cancel)
    {
        executor.cancel(cancel);
    }

    protected ExecutableJob getActiveJob()
    {
        return executor.getCurrentJob();
    }

    protected ExecutableJob activateNextJob(Semaphore executableJobStartSemaphore) throws InterruptedException
    {
        // Blocks until every permit is free, so no other permit holder runs while the next job is
        // taken; all permits are returned even if takeNextJob throws.
        executableJobStartSemaphore.acquire(Integer.MAX_VALUE);
        try
        {
            return executor.takeNextJob();
        }
        finally
        {
            executableJobStartSemaphore.release(Integer.MAX_VALUE);
        }
    }

    final void clear()
    {
        lock.lock();
        try
        {
            jobs.clear();
        }
        finally
        {
            lock.unlock();
        }
    }

    final void enqueue(ExecutableJob job)
    {
        lock.lock();
        try
        {
            jobs.offer(job);
            // Offer, state change and event happen under one lock, so observers see the job
            // already queued and SCHEDULED.
            job.getExecutionResult().setExecutionState(JobExecutionState.SCHEDULED);
            observerSupport.fireJobExecutionStateChanged(job);
        }
        finally
        {
            lock.unlock();
        }
    }

    final DateTime getEarliestScheduledTime()
    {
        lock.lock();
        DateTime time;
        try
        {
            time = jobs.peek().getPlannedExecutionTime();
        }
        finally
        {
            lock.unlock();
        }
        // A head job without a planned time sorts as DateTime.NIL.
        return time == null ? DateTime.NIL : time;
    }

    final boolean hasJobs()
    {
        lock.lock();
        try
        {
            return !jobs.isEmpty();
        }
        finally
        {
            lock.unlock();
        }
    }

    List<ExecutableJob> getSortedJobs()
    {
        // PriorityBlockingQueue iterates in no fixed order, so the snapshot is sorted to get
        // priority order.
        List<ExecutableJob> res = new ArrayList<>(jobs);
        Collections.sort(res);
        return res;
    }

    Thread getThread()
    {
        return thread;
    }
}
