package com.calnolio.sarah.client.task;

import java.util.List;

import ln.base_data.time.interval.DateInterval;
import ln.base_data.time.point.Date;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A row object holds all information for one table row of the task explorer.<br/>
 * How the information is derived depends on the type of node the row represents.
 *
 */
public interface TaskExplorerRowObject {

    /**
     * Return the task day data record for the given date for all tasks represented by this row object.
     * <br/>
     * In case of a folder row this is an aggregation of the task day data records of all tasks
     * in the folder.
     *
     * @param day the date
     */
    @Nullable
    TaskDayDataItem getTaskDayDataItem(@NotNull Date day);

    /**
     * All tasks in this row consist of a number of task days. These task days are summarized to (more
     * or less) continuous ranges of days.
     * <br/>
     * In case of a folder row this may be more than one range (e.g. summarized from two sub-tasks).
     *
     * @return the list of all task day ranges to be displayed in this row
     */
    @NotNull List<DateInterval> getMaturityDayRanges();
}
