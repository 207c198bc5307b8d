package com.calnolio.sarah.client.task;

import com.calnolio.identifiable.shared.datamodel.TreeDataNode;
import com.calnolio.sarah.shared.datamodel.task.TaskMilestoneContainer;
import com.calnolio.sarah.shared.datamodel.task.TaskTreeDataNode;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ln.base_data.time.interval.DateInterval;
import ln.base_data.time.period.Days;
import ln.base_data.time.point.Date;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An abstract base implementation of the {@link TaskExplorerRowObject} interface.
 * 
 */
public abstract class AbstractTaskExplorerRowObject<T extends TreeDataNode>
        implements TaskExplorerRowObject {

    private final Map<Date, TaskDayDataItem> dayDataItems =
            new HashMap<Date, TaskDayDataItem>();
    private final T node;

    /**
     * Creates an instance for the given node.
     */
    public AbstractTaskExplorerRowObject(T node) {
        this.node = node;
    }

    @Override
    public final @Nullable TaskDayDataItem getTaskDayDataItem(@NotNull Date date) {
        // HashMap.computeIfAbsent stores nothing when the factory returns null, so days without an
        // item are recomputed on every call, while non-null items are built once per date.
        return dayDataItems.computeIfAbsent(date, d -> createDayDataItem(d));
    }

    /**
     * Returns the node associated with this object.
     */
    protected final T getNode() {
        return node;
    }

    /**
     * Returns the maturity day range for the given day.
     */
    protected abstract DateInterval getMaturityDayRange(Date day);

    /**
     * Returns the maturity background type for the given date in the given range.
     */
    protected abstract byte getMaturityBackgroundType(DateInterval maturityDayRange,
            Date day);

    /**
     * Returns the milestone type of this object.
     */
    protected abstract byte getMilestoneType();

    private @Nullable TaskDayDataItem createDayDataItem(@NotNull Date day) {
        DateInterval maturityDayRange = getMaturityDayRange(day);
        // Days outside a valid maturity range get no item, so getDayPosition never returns 4 from
        // here.
        if (maturityDayRange.isNIL()
                || !maturityDayRange.contains(day)) {
            return null;
        }
        byte dayPos = getDayPosition(maturityDayRange, day);
        byte backgroundType = getMaturityBackgroundType(maturityDayRange, day);
        // A day ends a run when the next day, checked against the same range, has a different
        // background type.
        boolean endsRange = getMaturityBackgroundType(maturityDayRange, day.add(Days.valueOf(1)))
                != backgroundType;
        // 0: no milestone, 1: open milestone, 3: all milestones finished
        byte milestoneType = 0;
        // Milestone type stays 0 for non-task nodes and for an empty milestone list. It becomes 3
        // only if every container is finished, and 1 as soon as one is open.
        if (node instanceof TaskTreeDataNode) {
            TaskTreeDataNode instance = (TaskTreeDataNode) node;
            for (TaskMilestoneContainer container : (List<TaskMilestoneContainer>) (List) instance
                    .getMilestoneContainerList(day, true)) {
                if (!container.isFinished()) {
                    milestoneType = 1;
                    break;
                } else {
                    milestoneType = 3;
                }
            }
        }
        return new DefaultTaskDayDataItem(dayPos, backgroundType, endsRange, milestoneType);
    }

    /**
     * Returns the position of the day in the range: 4 outside, 3 single day,
     * 0 start, 1 end, 2 in between.
     */
    private byte getDayPosition(@NotNull DateInterval range, @NotNull Date day) {
        // Outside wins over all other checks. A range whose start and end are both the day gives
        // 3, never 0 or 1.
        if (!range.contains(day)) {
            return 4;
        }
        if (range.getStart().equals(day) && range.getEnd().equals(day)) {
            return 3;
        }
        if (range.getStart().equals(day)) {
            return 0;
        }
        if (range.getEnd().equals(day)) {
            return 1;
        }
        return 2;
    }
}
