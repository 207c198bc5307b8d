/*
 * Builds each kind of marker in a write access whose execute throws, takes the marker object out
 * after the abort, and checks that the marker's own field is back at its value from before the
 * constructor ran, read directly or from the marker's XML form in a separate read access.
 */
package com.calnolio.sarah.database.model.task.taskMarker;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import ln.base_data.time.point.Date;
import ln.imdb.DatabaseAccessException;
import ln.imdb.ModuleIMDB;
import ln.imdb.ReadAccess;
import ln.imdb.WriteAccess;
import ln.imdb.string.ModelKey;

import org.junit.jupiter.api.Test;

/**
 * A marker's own field goes through the change manager like the parent fields, so a transaction
 * that aborts takes it back with them.
 */
class TaskMarkerTest
{
    /**
     * JUnit makes a new test instance for each test by default, so each test gets its own fresh
     * database module.
     */
    private final ModuleIMDB imdb = new ModuleIMDB(new ModelKey("TaskMarkerTest"), ModuleIMDB.BASE_MODULE_ID, null);

    /** Builds the marker in a write access that then fails, so its transaction aborts. */
    private <T extends AbstractTaskMarker> T createAndAbort(java.util.function.Supplier<T> factory)
    {
        // A one-element array, because the anonymous access can only capture effectively final
        // locals, so the marker leaves execute through the array slot.
        Object[] marker = new Object[1];
        // The test requires executeParallelAndWait to report the exception thrown in execute as a
        // DatabaseAccessException; any other outcome fails the test here.
        assertThrows(DatabaseAccessException.class, () -> imdb.executeParallelAndWait(new WriteAccess<Void>("create and abort")
        {
            @Override
            protected void execute()
            {
                marker[0] = factory.get();
                // The marker is stored before the throw, so the caller still gets the object whose
                // transaction was aborted.
                throw new IllegalStateException("abort");
            }
        }));
        // The cast is unchecked because the slot is typed Object; the factory only returns T.
        @SuppressWarnings("unchecked")
        T result = (T) marker[0];
        return result;
    }

    private String readAttribute(AbstractTaskMarker marker, String attribute) throws Exception
    {
        return imdb.executeParallelAndWait(new ReadAccess<String>("read")
        {
            @Override
            protected void execute()
            {
                // The attribute is read from the marker's "Marker" element and handed back as the
                // result of executeParallelAndWait.
                setResult(marker.getXMLElement("Marker").getAttribute(attribute));
            }
        });
    }

    @Test
    void theDayOfADefaultMarkerIsTakenBackOnAbort()
    {
        DefaultTaskMarker marker = createAndAbort(() -> new DefaultTaskMarker(Date.valueOf(2024, 5, 1), "Feiertag", (byte) 1, true, true));
        // The constructor set a day; null shows that the abort took it back.
        assertNull(marker.getPersistentDay());
    }

    @Test
    void theRecurringDayOfAFixHolidayMarkerIsTakenBackOnAbort() throws Exception
    {
        FixHolidayTaskMarker marker = createAndAbort(() -> new FixHolidayTaskMarker("Neujahr", (byte) 1, "01-01"));
        // The constructor was given "01-01"; a missing attribute after the abort shows the
        // recurring day was taken back.
        assertNull(readAttribute(marker, "persistentRecurringDay"));
    }

    @Test
    void theDayOfAWeekdayMarkerIsTakenBackOnAbort() throws Exception
    {
        WeekdayTaskMarker marker = createAndAbort(() -> new WeekdayTaskMarker("Sonntag", (byte) 1, 7));
        // The weekday was built with 7; "0", the int default, shows the field went back.
        assertEquals("0", readAttribute(marker, "dayInWeek"));
    }
}
