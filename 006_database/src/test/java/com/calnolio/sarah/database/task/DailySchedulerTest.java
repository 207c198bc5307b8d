package com.calnolio.sarah.database.task;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.time.Duration;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;

import org.junit.jupiter.api.Test;

/**
 * A daily job waits until the next time its time of day comes, the same day or the next, by the
 * local clock.
 */
class DailySchedulerTest
{
    private static final ZoneId BERLIN = ZoneId.of("Europe/Berlin");

    private static Duration until(ZonedDateTime first, LocalTime next)
    {
        return Duration.ofNanos(DailyScheduler.nanosUntil(first, next));
    }

    @Test
    void theNextRunIsLaterTodayOrElseTomorrow()
    {
        ZonedDateTime tenOClock = ZonedDateTime.of(2026, 12, 14, 10, 0, 0, 0, BERLIN);
        assertEquals(Duration.ofHours(2), until(tenOClock, LocalTime.of(12, 0)));
        assertEquals(Duration.ofHours(23), until(tenOClock, LocalTime.of(9, 0)));
        assertEquals(Duration.ofHours(24), until(tenOClock, LocalTime.of(10, 0)));
        assertEquals(Duration.ofHours(2), until(ZonedDateTime.of(2026, 12, 14, 23, 0, 0, 0, BERLIN), LocalTime.of(1, 0)));
        // the day the clocks go forward has 23 hours
        assertEquals(Duration.ofHours(23), until(ZonedDateTime.of(2026, 3, 28, 12, 0, 0, 0, BERLIN), LocalTime.of(12, 0)));

        assertThrows(IllegalArgumentException.class, () -> new DailyScheduler(-1, BERLIN));
    }
}
