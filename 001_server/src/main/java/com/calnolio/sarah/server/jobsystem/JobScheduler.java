/*
 * Drives periodic job planning. schedule starts a single-thread executor that, once per
 * scheduleInterval, slides a time window forward and enqueues every occurrence that the producer's
 * activated job definitions report inside it. lastRunTime and nextRunTime bound that window and
 * are shared by schedule, the executor thread and the getters; advanceAndEnqueue updates them and
 * enqueues under the shared lock. Nothing is enqueued until a producer is set, and setProducer
 * stops the executor, so schedule has to be called again afterwards. Startup and shutdown jobs
 * skip the window and go straight to JobSystemControl.
 */
package com.calnolio.sarah.server.jobsystem;

import com.calnolio.common.dom.taskmanagement.elements.JobExecutionTrigger;
import com.calnolio.sarah.server.config.server.ServerConfig;
import com.calnolio.sarah.shared.taskmanagement.JobExecutionResult;

import java.util.Iterator;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.locks.Lock;
import java.util.function.Supplier;

import ln.base_concurrency.ThreadPoolThreadFactory;
import ln.base_data.Data;
import ln.base_data.time.TimeUtil;
import ln.base_data.time.period.Time;
import ln.base_data.time.point.DateTime;
import ln.base_log.Logger;

import org.jetbrains.annotations.NotNull;

final class JobScheduler {

    /**
     * Period of the executor task and the lookahead of each window. schedule multiplies
     * getTimeAsLong() by 1000 to get milliseconds, so that value counts seconds.
     */
    static Time scheduleInterval = Time.valueOf(0, 30, 0);
    private final Lock lock;
    private final Supplier<DateTime> clock;
    /**
     * Gives each enqueued ExecutableJob a distinct, increasing number starting at 1.
     */
    private final AtomicLong jobCounter = new AtomicLong();

    private ScheduledExecutorService executor;
    private DateTime lastRunTime = DateTime.NIL;
    private DateTime nextRunTime = DateTime.NIL;
    private ExecutableJobDefinitionProducer producer;

    JobScheduler(Lock lock, Supplier<DateTime> clock) {
        this.lock = lock;
        this.clock = clock;
    }

    void stop() {
        lock.lock();
        try {
            if (executor == null) return;
            executor.shutdown();
        } finally {
            lock.unlock();
        }
    }

    /**
     * Same effect as stop. Under the default policy of the JDK scheduled executor, shutdown
     * cancels the periodic task, so no further windows are planned.
     */
    void shutdown() {
        lock.lock();
        try {
            if (executor != null) {
                executor.shutdown();
            }
        } finally {
            lock.unlock();
        }
    }

    /**
     * Periodic planning is stopped before the producer is swapped and stays off until schedule
     * runs again; listeners are told of the change only after the swap.
     */
    void setProducer(ExecutableJobDefinitionProducer jobProducer) {
        shutdown();
        producer = jobProducer;
        JobSystemControl.getInstance().getJobObserverSupport().fireJobDefinitionChanged();
    }

    /**
     * Chooses the first window from the persisted time. Example with a 30-minute interval and
     * lastSchedulingTime 10:00: at 10:10 the delay is positive and nextRunTime becomes 10:30. At
     * 11:00 the delay is negative, so the missed window is planned at once and the periodic task
     * starts without delay. With NIL, nextRunTime is now and the first tick runs immediately.
     */
    void schedule(DateTime lastSchedulingTime) {

        final DateTime now;
        lastRunTime = ((lastSchedulingTime == null) ? DateTime.NIL : lastSchedulingTime);
        now = clock.get();

        long initialDelay = 0L;
        if (!lastRunTime.isNIL()) {
            initialDelay = TimeUtil.legacyUTCToLong(addScheduleInterval().toUTC()) - TimeUtil.legacyUTCToLong(now.toUTC());
        }
        if (lastRunTime.isNIL()) {
            nextRunTime = now;
        } else if (initialDelay < 0L) {
            nextRunTime = addScheduleInterval();
            // Makes the catch-up window start no earlier than the server start time.
            if (ServerConfig.getInstance().getServerStartTime().compareTo(nextRunTime) > 0) {
                nextRunTime = ServerConfig.getInstance().getServerStartTime();
            }
            // Runs on the calling thread before any executor exists; Time.ZERO makes the catch-up
            // window end at the current time.
            advanceAndEnqueue(Time.ZERO);
            initialDelay = 0L;
        } else {
            nextRunTime = addScheduleInterval();
        }

        // Each call creates a new executor, and stop and shutdown only reach the one created last.
        executor = Executors.newSingleThreadScheduledExecutor(new ThreadPoolThreadFactory("Job scheduling thread"));
        executor.scheduleAtFixedRate(
                () -> advanceAndEnqueue(scheduleInterval),
                initialDelay,
                scheduleInterval.getTimeAsLong() * 1000L,
                TimeUnit.MILLISECONDS
        );
    }

    ExecutableJobDefinitionProducer getProducer() {
        return producer;
    }

    @NotNull DateTime getLastRunTime() {
        return lastRunTime;
    }

    @NotNull DateTime getNextRunTime() {
        return nextRunTime;
    }

    void scheduleStartupJobs() {
        if (producer == null) return;
        DateTime now = clock.get();
        lock.lock();

        try {
            for (ExecutableJobDefinition execJob : producer.getJobExecutionDefinitions()) {
                // Only activated definitions triggered by server startup and allowed on today's
                // date qualify, whatever the current window is.
                if (execJob.isActivated()
                        && execJob.getExecutionConfig().getJobExecutionTrigger() == JobExecutionTrigger.SERVER_STARTUP
                        && execJob.getExecutionConfig().isExecutionAllowedForDay(now.getDate())) {
                    JobSystemControl.getInstance().scheduleImmediately(execJob);
                }
            }
        } finally {
            lock.unlock();
        }
    }

    void scheduleShutdownJobs() {
        if (producer == null) return;
        DateTime now = clock.get();
        lock.lock();

        try {
            for (ExecutableJobDefinition execJob : producer.getJobExecutionDefinitions()) {
                if (execJob.isActivated()
                        && execJob.getExecutionConfig().getJobExecutionTrigger() == JobExecutionTrigger.SERVER_SHUTDOWN
                        && execJob.getExecutionConfig().isExecutionAllowedForDay(now.getDate())) {
                    // Each shutdown job is handed over with scheduleImmediatelyAndWait while the
                    // lock is still held, so window planning cannot run in the meantime.
                    JobSystemControl.getInstance().scheduleImmediatelyAndWait(execJob);
                }
            }
        } finally {
            lock.unlock();
        }
    }

    private @NotNull DateTime addScheduleInterval() {
        return (DateTime) lastRunTime.add(scheduleInterval);
    }

    /**
     * The parameter hides the static scheduleInterval and sets only the lookahead. The previous
     * nextRunTime becomes lastRunTime and the new end is now plus the lookahead, so with a
     * 30-minute interval a tick at 12:00 plans from the prior end to 12:30.
     */
    private void advanceAndEnqueue(Time scheduleInterval) {
        Iterator<DateTime> it;
        if (producer == null) return;
        lock.lock();

        try {
            lastRunTime = nextRunTime;
            nextRunTime = (DateTime) clock.get().add(scheduleInterval);

            for (ExecutableJobDefinition jobProducer : producer.getJobExecutionDefinitions()) {
                // A definition is skipped unless it is activated and allowed on the date of either
                // end of the window, which covers windows that cross midnight.
                if (!jobProducer.isActivated()
                        || !(jobProducer.getExecutionConfig().isExecutionAllowedForDay(lastRunTime.getDate())
                                || jobProducer.getExecutionConfig().isExecutionAllowedForDay(nextRunTime.getDate()))) {
                    continue;
                }

                final JobExecutionResult prevJobExecutionResult = producer.getLastExecutionResultOrNull(jobProducer.getJobDefinitionId());
                // The start time of the last recorded run, or NIL when none is recorded, is passed
                // on to calculateNextExecutionDateTimes.
                DateTime lastTimeExecuted = (prevJobExecutionResult != null) ? prevJobExecutionResult.getStartTime() : DateTime.NIL;
                it = jobProducer.calculateNextExecutionDateTimes(lastRunTime, nextRunTime, lastTimeExecuted).iterator();
                while (it.hasNext()) {
                    DateTime jobTime = it.next();
                    // Each occurrence gets its own callable copy, so the planned times of
                    // different occurrences do not overwrite each other.
                    JobCallable job = jobProducer.createCallableCopy();
                    job.setPlannedExecutionTime(jobTime);
                    jobProducer.getExecutionGroup().getQueue().enqueue(new ExecutableJob((Data) jobProducer.getDescription(), job,
                            jobProducer.getExecutionConfig().getJobExecutionTrigger(), jobProducer.getJobDefinitionId(), jobCounter.incrementAndGet()));
                }
            }
        } catch (Exception e) {
            // Exceptions are logged, not rethrown: the executor suppresses all later runs of a
            // periodic task that throws, which would end planning.
            Logger.fatal(e);
        } finally {
            lock.unlock();
        }
    }
}
