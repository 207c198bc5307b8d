package com.calnolio.sarah.database.task;

import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.temporal.ChronoUnit;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import ln.base_data.text.Text;
import ln.base_log.Logger;

import org.jetbrains.annotations.NotNull;

/**
 * Schedules the execution of a task at a daily basis.
 */
class DailyScheduler {

    private final ScheduledExecutorService executor;
    /**
     * Truncated to int; for example, 8 processors give 8 / 0.75 = 10.67, so 10 threads.
     */
    private final int poolSize = (int)(Runtime.getRuntime().availableProcessors() / 0.75);
    private final ZoneId zone;
    private static final Interval DAY_INTERVAL = new Interval(1, ChronoUnit.DAYS);

    /**
     * Creates a new scheduler instance.
     * @param size max number of threads as available to this instance. This value is limited by the number of available cores.
     * @param zone The zone of the time values that are given to this instance
     */
    DailyScheduler(int size, @NotNull ZoneId zone){
        // Zero is accepted; only negative sizes are rejected.
        if(size < 0){
            throw new IllegalArgumentException("Invalid scheduled thread pool size");
        }
        this.zone = zone;
        // The requested size is capped by poolSize.
        executor = Executors.newScheduledThreadPool(Math.min(size, poolSize));
    }

    /**
     * Schedules the given task to be run daily at the given time.
     * @param time The time of the day when the task is to be started.
     * @param runnable The task to be run.
     */
    void scheduleDaily(@NotNull LocalTime time, @NotNull Runnable runnable) {
        scheduleAt(time, new DailyJob(time, runnable));
    }

    void shutdown(){
        // shutdownNow: after shutdown() alone the pending daily job and its thread would wait until it is due.
        executor.shutdownNow();
    }

    boolean isShutdown(){
        return executor.isShutdown();
    }

    /**
     * Calculates the number of nanos left until the given time next occurs, based on the given first time.
     * @param first An arbitrary point from where on the time until ought to be calculated, included in the time to calculate.
     * @param next The time of the day when the time until ought to be calculated.
     * @return The number of nanos until the next occurrence of the given {@code next} time, based on {@code first}. 
     */
    static long nanosUntil(@NotNull ZonedDateTime first, @NotNull LocalTime next){
        // Builds today's date with the target time of day. If that moment is not strictly after
        // first, the same time one day later is used instead. Example: first at 23:00 and next
        // 01:00 give 2 hours; first exactly at next gives 24 hours.
        ZonedDateTime firstDate = ZonedDateTime.of(first.toLocalDate(), next, first.getZone());
        long nanosUntil = first.until(firstDate, ChronoUnit.NANOS);
        if(nanosUntil <= 0){
            nanosUntil = first.until(firstDate.plus(DAY_INTERVAL.getAmount(), DAY_INTERVAL.getUnit()), ChronoUnit.NANOS);
        }
        return nanosUntil;
    }

    /**
     * Schedules a task to be run at the given time.
     * @param time The time of the day when the task is to be started.
     * @param runnable The task to be run.
     */
    private void scheduleAt(LocalTime time, Runnable runnable){
        // Each run measures from the current clock, so delays do not add up across days.
        long nanosToNextExec = nanosUntil(ZonedDateTime.now(zone), time);
        executor.schedule(runnable, nanosToNextExec, TimeUnit.NANOSECONDS);
    }

    private class DailyJob implements Runnable {
        private final LocalTime time;
        private final Runnable job;
        /**
         * The time by this job has had to wait (additionally to a minimum sleep time) for it to be punctual to run its runnable.  
         */
        private long waitedNanos = 0;
        /**
         * The number of adjustments that can be executed to wait until this job has run its job.
         */
        private static final int MAX_ADJUSTMENTS = 10;

        private DailyJob(LocalTime time, Runnable job){
            // A nested DailyJob would reschedule itself from inside another rescheduling job.
            if(job instanceof DailyJob){
                throw new IllegalArgumentException("Could not wrap a dailyJob in a dailyJob. Endless loop would be started.");
            }
            this.time = time;
            this.job = job;
        }

        @Override
        public void run() {
            // Reset so the log reports only this run's waiting.
            waitedNanos = 0;
            try {
                waitForPunctuality();
                LocalTime startTime = LocalTime.now(zone);

                job.run();

                long timeInMillis = startTime.until(LocalTime.now(zone), ChronoUnit.MILLIS);
                String additionalInformation = waitedNanos > 0 ?  " Wait "  + waitedNanos + "ns to ensure punctuality.": "";
                Logger.info("DailyScheduler", Text.valueOf("Daily job done (start "+startTime+" ). It takes " + timeInMillis + "ms." + additionalInformation));
            } catch (Exception e){
                Logger.fatal(Text.valueOf("Exception while executing daily job"), e);
            } finally {
                // Rescheduled even when the job threw, so one failure does not end the daily
                // cycle. Since this runs at or after the target time, nanosUntil yields the next
                // day.
                scheduleAt(time, this);
            }
        }

        /**
         * Waits until now is the same as this job's daily punctual time (timewise).
         * Saves the waiting time locally.
         * @see #time, #waitedNanos
         */
        private void waitForPunctuality(){
            // The punctual time is recomputed on every iteration.
            for(int i = 0; i < MAX_ADJUSTMENTS; i++){
                // If the executor fires early, this sleeps until the target time plus 100ms. It
                // gives up after MAX_ADJUSTMENTS rounds, and an interrupted sleep still uses up a
                // round. Once the time is reached or passed, the loop stops at once.
                ZonedDateTime now = ZonedDateTime.now(zone);
                ZonedDateTime expectedTime = ZonedDateTime.of(now.toLocalDate(), time, zone);
                // A run that starts shortly before midnight targets the next day's occurrence.
                if(ChronoUnit.HOURS.between(expectedTime, now) >= 12){
                    expectedTime = expectedTime.plus(DAY_INTERVAL.getAmount(), DAY_INTERVAL.getUnit());
                }
                long nanosToWaitFor = ChronoUnit.NANOS.between(now, expectedTime);
                if(nanosToWaitFor <= 0){
                    break;
                }
                // Wait an extra 100ms beyond the punctual time.
                nanosToWaitFor += TimeUnit.MILLISECONDS.toNanos(100);

                try {
                    TimeUnit.NANOSECONDS.sleep(nanosToWaitFor);
                    waitedNanos += nanosToWaitFor;
                } catch (InterruptedException e) {
                    continue;
                }
            }
        }
    }

    private static class Interval{
        private final long amount;
        private final ChronoUnit unit;

        public Interval(long amount, ChronoUnit unit) {
            this.amount = amount;
            this.unit = unit;
        }

        public long getAmount() {
            return amount;
        }

        public ChronoUnit getUnit() {
            return unit;
        }
    }
}
