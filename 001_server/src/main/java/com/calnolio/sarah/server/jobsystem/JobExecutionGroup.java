/*
 * Wraps one job queue with the execution type that chose it: EXCLUSIVE groups get a plain
 * JobQueue, PARALLEL groups an ActivatedJobQueue, both sharing the caller's lock and observer
 * support. Groups sort by their queue's earliest scheduled job, then by type, so the group holding
 * the most urgent work comes first.
 */
package com.calnolio.sarah.server.jobsystem;

import com.calnolio.common.dom.taskmanagement.JobExecutionGroupType;

import java.util.Objects;
import java.util.concurrent.locks.Lock;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class JobExecutionGroup implements Comparable<JobExecutionGroup>
{
    private final JobExecutionGroupType type;
    private final JobQueue queue;

    JobExecutionGroup(JobExecutionGroupType type, Lock lock, JobObserverSupport jobObserverSupport)
    {
        this.type = type;
        // The queue kind depends on type, so type must be assigned before createQueue runs.
        this.queue = createQueue(lock, jobObserverSupport);
    }

    @Override
    public int compareTo(@NotNull JobExecutionGroup other)
    {
        // Queue order is by earliest planned execution time; type only breaks ties, e.g. two
        // groups both due at the same time.
        int res = queue.compareTo(other.queue);
        if (res != 0)
        {
            return res;
        }
        return type.compareTo(other.getType());
    }

    @Override
    public boolean equals(@Nullable Object o)
    {
        if (this == o)
        {
            return true;
        }
        if (o == null || getClass() != o.getClass())
        {
            return false;
        }
        JobExecutionGroup other = (JobExecutionGroup)o;
        return type == other.type && Objects.equals(queue, other.queue);
    }

    @Override
    public int hashCode()
    {
        return Objects.hash(type, queue);
    }

    @Override
    public String toString()
    {
        return this.type.toString();
    }

    public JobExecutionGroupType getType()
    {
        return type;
    }

    JobQueue getQueue()
    {
        return queue;
    }

    void startBackgroundExecutionIfParallel()
    {
        // An EXCLUSIVE group never starts its own thread here, so calling this on the exclusive
        // group does nothing.
        if (type == JobExecutionGroupType.PARALLEL)
        {
            queue.startBackgroundExecution();
        }
    }

    void setSuspended(boolean shuttingDown)
    {
        queue.setSuspended(shuttingDown);
    }

    private JobQueue createQueue(Lock lock, JobObserverSupport jobObserverSupport)
    {
        switch (type)
        {
            case EXCLUSIVE:
                return new JobQueue(lock, jobObserverSupport);
            case PARALLEL:
                return new ActivatedJobQueue(lock, jobObserverSupport);
            default:
                throw new UnsupportedOperationException("snh: unknown job execution group type: " + type);
        }
    }

}
