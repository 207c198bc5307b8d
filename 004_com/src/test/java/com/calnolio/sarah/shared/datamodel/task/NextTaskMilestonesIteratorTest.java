/*
 * Each test builds milestones at day offsets from today and runs them through a helper that drains
 * the iterator into a list and checks that it is then exhausted. The shown list is compared with
 * the expected one. The last test checks only the sort order that the TreeSet imposes, without the
 * iterator.
 */
package com.calnolio.sarah.shared.datamodel.task;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.TreeSet;

import ln.base_data.i18n.UIText;
import ln.base_data.time.interval.DateInterval;
import ln.base_data.time.period.Days;
import ln.base_data.time.point.Date;

import org.junit.jupiter.api.Test;

/**
 * Which milestones of a task are shown as "next": the overdue ones, or else the batch due on the next day,
 * with the task's own start and end as milestones; and the order the milestones are sorted in.
 */
class NextTaskMilestonesIteratorTest
{
    /**
     * Offsets count from the day the test runs, so the expectations hold on any date. Negative
     * values lie in the past.
     */
    private static Date day(int fromToday)
    {
        return Date.today().add(Days.valueOf(fromToday));
    }

    private static TaskMilestoneContainer milestone(int id, int fromToday, boolean finished)
    {
        return new TaskMilestoneContainer(id, day(fromToday), UIText.DE("milestone " + id), finished);
    }

    /**
     * The TreeSet sorts the milestones, so the order of the arguments does not matter. The task
     * runs from day start to day end.
     */
    private static List<TaskMilestoneContainer> next(byte state, int start, int end, TaskMilestoneContainer... ms)
    {
        NextTaskMilestonesIterator it = new NextTaskMilestonesIterator(new TreeSet<>(List.of(ms)),
            new TaskState(state), DateInterval.valueOf(day(start), day(end)));
        List<TaskMilestoneContainer> shown = new ArrayList<>();
        it.forEachRemaining(shown::add);
        // Once forEachRemaining has drained the iterator, a further next must fail as the Iterator
        // contract requires.
        assertThrows(NoSuchElementException.class, it::next);
        return shown;
    }

    @Test
    void overdueMilestonesAreShownAloneAndFinishedOnesSkipped()
    {
        TaskMilestoneContainer a = milestone(1, -3, false);
        TaskMilestoneContainer b = milestone(2, -2, false);
        // Milestone 3 is overdue but finished, and milestone 4 lies in the future, so only a and b
        // are shown. They come in date order, a at -3 before b at -2, although b is passed first.
        assertEquals(List.of(a, b), next(TaskState.STATE_IN_PROCESS, -10, 10,
            milestone(3, -5, true), b, a, milestone(4, 1, false)));
    }

    @Test
    void anOpenTaskShowsItsStartWithTheMilestonesOfThatDay()
    {
        TaskMilestoneContainer sameDay = milestone(1, 2, false);
        // The milestone on day 5 is left out because the next batch is the one on day 2, the start
        // day.
        List<TaskMilestoneContainer> shown = next(TaskState.STATE_OPENED, 2, 20, sameDay, milestone(2, 5, false));
        assertEquals(List.of(TaskMilestoneContainer.createStartTaskContainer(day(2)), sameDay), shown);
    }

    @Test
    void aTaskInProcessEndsWithItsEndOnceAllMilestonesAreDone()
    {
        // The only milestone is finished, so the task's end on day 3 is all that remains to show.
        assertEquals(List.of(TaskMilestoneContainer.createEndTaskContainer(day(3))),
            next(TaskState.STATE_IN_PROCESS, -1, 3, milestone(1, 1, true)));
    }

    @Test
    void onOneDayStartComesFirstThenFinishedThenOpenMilestonesThenEnd()
    {
        TaskMilestoneContainer start = TaskMilestoneContainer.createStartTaskContainer(day(1));
        TaskMilestoneContainer end = TaskMilestoneContainer.createEndTaskContainer(day(1));
        TaskMilestoneContainer done = milestone(8, 1, true);
        TaskMilestoneContainer open = milestone(2, 1, false);
        TaskMilestoneContainer earlier = milestone(9, 0, false);
        // The milestone on day 0 sorts before all of day 1. Within day 1, the finished milestone
        // with id 8 precedes the open one with id 2, so the finished state ranks before the id.
        assertEquals(List.of(earlier, start, done, open, end),
            new ArrayList<>(new TreeSet<>(List.of(end, open, done, start, earlier))));
    }
}
