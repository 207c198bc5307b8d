/*
 * Builds one folder row of the task explorer from the rows of the folder's visible children, which
 * it gets through the shared row object cache. The constructor gathers every child's day ranges,
 * sorts them and joins those that overlap or lie next to each other, so the folder shows the
 * fewest ranges that cover the same days. The background type for a day is not stored; each
 * request merges it again from the children's day data.
 */
package com.calnolio.sarah.client.task;

import com.calnolio.identifiable.shared.datamodel.TreeDataNode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.TreeSet;

import ln.base_data.time.interval.DateInterval;
import ln.base_data.time.period.Days;
import ln.base_data.time.point.Date;

import org.jetbrains.annotations.NotNull;

/**
 * Row object for folder rows.
 * <br/>
 * The task day data is aggregated from the data of all children of the folder.
 *
 */
public class TaskFolderRowObject extends AbstractTaskExplorerRowObject<TreeDataNode> {

    private final TaskExplorerRowObjectCache rowObjectCache;
    /**
     * Computed once in the constructor and never replaced, so changes below this folder appear
     * only after the cache is cleared and a new row object is built.
     */
    private final List<DateInterval> mergedRanges;

    public TaskFolderRowObject(TaskExplorerRowObjectCache rowObjectCache, TreeDataNode node) {
        super(node);

        this.rowObjectCache = rowObjectCache;
        // rowObjectCache must be assigned first because computeMergedRanges reads it; the call
        // also creates, through the cache, the row objects of every child and so of the whole
        // subtree.
        this.mergedRanges = Collections.unmodifiableList(computeMergedRanges());
    }

    @NotNull
    @Override
    public List<DateInterval> getMaturityDayRanges() {
        return mergedRanges;
    }

    @Override
    protected DateInterval getMaturityDayRange(Date day) {
        // After merging no two ranges touch, so at most one of them contains the day.
        for (DateInterval range : mergedRanges) {
            if (range.contains(day)) {
                return range;
            }
        }
        return DateInterval.NIL;
    }

    @Override
    protected byte getMaturityBackgroundType(DateInterval maturityDays, Date day) {
        // 6: undefined
        byte type = 6;
        // Starts from 6 and folds in each visible child's type for the day; children without data
        // are skipped, so a folder with no children or no data yields 6. The maturityDays argument
        // is not used.
        for (TreeDataNode child : rowObjectCache.getChildren(getNode())) {
            TaskDayDataItem dayData = rowObjectCache.getRowObject(child).getTaskDayDataItem(day);
            if (dayData != null) {
                type = mergeBackgroundType(type, dayData.getMaturityBackgroundType());
            }
        }
        return type;
    }

    @Override
    protected byte getMilestoneType() {
        throw new UnsupportedOperationException("snh - not implemented yet: getMilestoneType");
    }

    //******************************************************************************************************************
    // Merging of day ranges
    //******************************************************************************************************************

    private static final Comparator<DateInterval> intervalComparator = new Comparator<DateInterval>() {
        @Override
        public int compare(DateInterval one, DateInterval two) {
            int dateCMP = one.getStart().compareTo(two.getStart());
            if (dateCMP != 0) {
                return dateCMP;
            } else {
                return one.getEnd().compareTo(two.getEnd());
            }
        }
    };

    /**
     * Gather all day ranges of all children, (re-)order them and finally aggregate adjacent ranges into one range.
     */
    private List<DateInterval> computeMergedRanges() {
        List<DateInterval> mergedRanges = new ArrayList<DateInterval>();

        // Ordering by start, then by end, lets the loop below compare each range only with the one
        // being built; ranges with equal start and end compare as 0 and are kept once.
        TreeSet<DateInterval> ranges = new TreeSet<DateInterval>(intervalComparator);
        for (TreeDataNode child : rowObjectCache.getChildren(getNode())) {
            ranges.addAll(rowObjectCache.getRowObject(child).getMaturityDayRanges());
        }

        DateInterval current = DateInterval.NIL;
        // Example: 1..3, 2..5, 6..9 and 11..12 give 1..5, then 1..9 because day 6 follows day 5,
        // and then 11..12 starts a new range because day 10 lies between; the result is 1..9 and
        // 11..12.
        for (DateInterval range : ranges) {
            if (current.isNIL()) {
                current = range;
            } else if (touches(current, range)) {
                current = span(current, range);
            } else {
                mergedRanges.add(current);
                current = range;
            }
        }
        // The last range built is only added here; with no child ranges current stays NIL and the
        // list stays empty.
        if (!current.isNIL()) {
            mergedRanges.add(current);
        }

        return mergedRanges;
    }

    private boolean touches(DateInterval one, DateInterval two) {
        // Widens two by one day on each side and tests it against one: for one = 3..9 and two =
        // 10..12 the widened 9..13 shares day 9 with one, so adjacent ranges count as touching.
        Date start = two.getStart().add(Days.valueOf(-1));
        Date end = two.getEnd().add(Days.valueOf(+1));
        return DateInterval.valueOf(start, end).overlaps(one);
    }

    private DateInterval span(DateInterval one, DateInterval two) {
        Date start = one.getStart();
        Date end = one.getEnd();
        if (two.getStart().isBefore(start)) {
            start = two.getStart();
        }
        if (two.getEnd().isAfter(end)) {
            end = two.getEnd();
        }
        return DateInterval.valueOf(start, end);
    }

    //******************************************************************************************************************
    // Merging of task day data
    //******************************************************************************************************************

    private byte mergeBackgroundType(byte one, byte two) {
        // if one type is "undefined" just return the other
        if (one == 6) {
            return two;
        }
        if (two == 6) {
            return one;
        }

        // if both types are equal then return it
        if (one == two) {
            return one;
        }

        // otherwise the types 3, 0, 2 and 4 take precedence in this order
        if (one == 3 || two == 3) {
            // The result does not depend on argument order: (2, 3) gives 3 and (4, 0) gives 0.
            return 3;
        }

        if (one == 0 || two == 0) {
            return 0;
        }

        if (one == 2 || two == 2) {
            return 2;
        }

        if (one == 4 || two == 4) {
            return 4;
        }
        // Reached when the types differ and neither is 3, 0, 2 or 4, e.g. (1, 5) gives 6.
        return 6;
    }
}
