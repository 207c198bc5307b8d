/*
 * Holds the single exclusive group plus every parallel group created on demand, keyed by group id,
 * all built on one shared lock and observer support. startBackgroundExecution and setSuspended
 * flip the running flag and pass the call to every group; a parallel group created while running
 * is started at once, one created while suspended waits for the next startBackgroundExecution.
 * groupIterator and getNonEmptyGroups list the exclusive group first, then parallel groups in
 * creation order.
 */
package com.calnolio.sarah.server.jobsystem;

import com.calnolio.common.dom.taskmanagement.JobExecutionGroupType;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.locks.Lock;

import ln.base_data.other.UUID;
import ln.base_util.IteratorUtil;
import ln.base_util.Util;

import org.eclipse.collections.impl.list.mutable.FastList;

public final class JobExecutionGroupPool
{
    private final List<ParallelJobExecutionGroup> groups = new FastList<>();
    private final JobExecutionGroup exclusiveGroup;
    private final Lock lock;
    /**
     * Volatile because getOrCreateNewParallelJobExecutionGroup reads it after releasing the lock.
     */
    private volatile boolean running;
    private final JobObserverSupport observerSupport;

    JobExecutionGroupPool(Lock lock, JobObserverSupport observerSupport)
    {
        super();
        this.observerSupport = observerSupport;
        this.lock = lock;
        this.exclusiveGroup = new JobExecutionGroup(JobExecutionGroupType.EXCLUSIVE, lock, this.observerSupport);
    }

    public ParallelJobExecutionGroup getOrCreateNewParallelJobExecutionGroup(UUID groupId, String debugName)
    {
        ParallelJobExecutionGroup group;
        lock.lock();
        try {
            // Linear search under the lock, so two callers with the same id get the same group
            // rather than two copies.
            for (ParallelJobExecutionGroup existing : groups)
            {
                if (Util.equals(groupId, existing.getGroupId()))
                {
                    return existing;
                }
            }
            group =  new ParallelJobExecutionGroup(debugName, lock, groupId, observerSupport);
            groups.add(group);
        }finally {
            lock.unlock();
        }
        // Starting happens outside the lock; only a newly created group reaches here, since an
        // existing one returns inside the loop.
        if(running)
        {
            group.startBackgroundExecutionIfParallel();
        }
        return group;
    }

    public JobExecutionGroup getExclusiveGroup()
    {
        return exclusiveGroup;
    }

    void startBackgroundExecution()
    {
        running = true;
        // Has no effect for the EXCLUSIVE type; kept so every group is handled alike.
        exclusiveGroup.startBackgroundExecutionIfParallel();
        for(var group: groups)
        {
            group.startBackgroundExecutionIfParallel();
        }
    }

    void setSuspended(boolean shuttingDown)
    {
        // Cleared first, so groups created from now on are not started.
        running = false;
        exclusiveGroup.setSuspended(shuttingDown);
        for(var group: groups)
        {
            group.setSuspended(shuttingDown);
        }
    }

    void clearAll()
    {
        // Only removes queued jobs; a job a worker is already running is untouched.
        exclusiveGroup.getQueue().clear();
        for(var group: groups)
        {
            group.getQueue().clear();
        }
    }

    Iterator<JobExecutionGroup> groupIterator()
    {
        // Iterates over the live list without taking the lock.
        return new IteratorUtil.MultipleIterator(new Iterator[]{
            IteratorUtil.getSingleIterator(exclusiveGroup),
            groups.iterator()});
    }

    List<JobExecutionGroup> getNonEmptyGroups()
    {
        lock.lock();
        try {
            List<JobExecutionGroup> res = new FastList<>();
            // hasJobs locks again on the shared lock while it is already held here.
            if(exclusiveGroup.getQueue().hasJobs())
            {
                res.add(exclusiveGroup);
            }
            for(var group: groups)
            {
                if(group.getQueue().hasJobs())
                {
                    res.add(group);
                }
            }
            return res;
        }finally
        {
            lock.unlock();
        }
    }
}
