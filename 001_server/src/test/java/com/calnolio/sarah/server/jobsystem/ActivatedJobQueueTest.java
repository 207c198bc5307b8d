package com.calnolio.sarah.server.jobsystem;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.taskmanagement.elements.JobExecutionTrigger;
import com.calnolio.sarah.shared.taskmanagement.JobExecutionState;

import java.time.LocalDateTime;
import java.util.Optional;
import java.util.concurrent.Semaphore;
import java.util.concurrent.locks.ReentrantLock;
import java.util.function.Predicate;

import ln.base_data.other.UUID;
import ln.base_data.text.Text;
import ln.base_data.time.point.DateTime;

import org.junit.jupiter.api.Test;

/**
 * Due jobs are handed out by planned time; a timed run of a job whose last run is still pending
 * is missed, a manual run is not.
 */
class ActivatedJobQueueTest
{
    private static ExecutableJob job(UUID definition, int hour, JobExecutionTrigger trigger, long sequence)
    {
        JobCallable<JobExecutionState> callable = new JobCallable<>(DateTime.valueOf(LocalDateTime.of(2026, 12, 14, hour, 0))) {
            @Override
            public JobExecutionState call()
            {
                return JobExecutionState.FINISHED;
            }

            @Override
            protected JobCallable<JobExecutionState> createCopy()
            {
                return this;
            }

            @Override
            protected Optional<AbstractDOMNode> findElementInChildren(Predicate<AbstractDOMNode> elementTest)
            {
                return Optional.empty();
            }
        };
        return new ExecutableJob(Text.valueOf("job"), callable, trigger, definition, sequence);
    }

    @Test
    void aTimedRunIsMissedWhileTheLastRunOfItsJobIsPending() throws Exception
    {
        ActivatedJobQueue queue = new ActivatedJobQueue(new ReentrantLock(), new JobObserverSupport());
        UUID definition = UUID.createRandom();
        ExecutableJob atTen = job(definition, 10, JobExecutionTrigger.DAILY, 2);
        ExecutableJob atNine = job(definition, 9, JobExecutionTrigger.DAILY, 1);
        ExecutableJob manual = job(definition, 11, JobExecutionTrigger.MANUALLY, 3);
        ExecutableJob other = job(UUID.createRandom(), 12, JobExecutionTrigger.DAILY, 4);
        queue.enqueue(atTen);
        queue.enqueue(manual);
        queue.enqueue(atNine);
        queue.enqueue(other);
        assertEquals(atNine.getPlannedExecutionTime(), queue.getEarliestScheduledTime());

        Semaphore permits = new Semaphore(10);
        assertSame(atNine, queue.activateNextJob(permits));
        assertEquals(JobExecutionState.SCHEDULED, atNine.getExecutionResult().getExecutionState());
        assertSame(atTen, queue.activateNextJob(permits));
        assertEquals(JobExecutionState.MISSED, atTen.getExecutionResult().getExecutionState());
        assertEquals(9, permits.availablePermits());

        assertSame(manual, queue.activateNextJob(permits));
        assertEquals(JobExecutionState.SCHEDULED, manual.getExecutionResult().getExecutionState());
        assertSame(other, queue.activateNextJob(permits));
        assertEquals(JobExecutionState.SCHEDULED, other.getExecutionResult().getExecutionState());
        assertEquals(7, permits.availablePermits());
    }
}
