/*
 * Holds the display data of one task in an identifiable tree: priority, project, assigned users,
 * watchers, a maturity interval, a TaskState and a sorted set of milestone containers. The due-day
 * and overdue queries compare the interval and state with a given day and with the milestones due
 * that day. createTaskMilestoneTreeDataNodes turns the milestones picked by
 * NextTaskMilestonesIterator into TaskMilestoneTreeDataNode copies, which carry the task's data
 * through updateBy and report the milestone's due day and an action suffix in their name. updateBy
 * copies every task field from another task node.
 */
package com.calnolio.sarah.shared.datamodel.task;

import com.calnolio.identifiable.shared.datamodel.IdentifiableView;
import com.calnolio.identifiable.shared.datamodel.TreeDataNode;
import com.calnolio.identifiable.shared.datamodel.Updatable;
import com.calnolio.lisa.util.CollectionUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import ln.base_data.i18n.UIText;
import ln.base_data.locale.DataFormatContext;
import ln.base_data.locale.DisplayDataFormatContextManager;
import ln.base_data.other.Symbol;
import ln.base_data.text.NameData;
import ln.base_data.text.Text;
import ln.base_data.time.interval.DateInterval;
import ln.base_data.time.point.Date;
import ln.base_data.uri.URIPath;
import ln.base_locale.BaseLocaleManager;
import ln.base_log.Logger;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class TaskTreeDataNode extends TreeDataNode {

    /**
     * Priority codes read by getPrioritySymbol; medium maps to the empty symbol, and any other
     * byte throws there.
     */
    private static final byte PRIORITY_HIGH = 0;
    private static final byte PRIORITY_MEDIUM = 1; //no symbol
    private static final byte PRIORITY_LOW = 2;

    private String projectName;
    private long projectOID;
    /**
     * Stays 0, meaning high, after the four-argument constructor until updateBy copies a value in.
     */
    private byte priority;
    private final List<IdentifiableView> assignedUsers = new ArrayList<>();
    private final List<IdentifiableView> watchers = new ArrayList<>();

    @NotNull
    private DateInterval maturityDayRange = DateInterval.NIL;
    /**
     * Null after the four-argument constructor until updateBy copies a state in.
     */
    private TaskState taskState;
    /**
     * Kept in the containers' own sort order; containers that compare as equal are stored once.
     */
    private final SortedSet<TaskMilestoneContainer> milestoneContainers = new TreeSet<>();

    // if this is set the task is attached to a specific object
    private IdentifiableView taskable;

    public void addMilestone(TaskMilestoneContainer milestoneContainer) {
        milestoneContainers.add(milestoneContainer);
    }

    public void addAssignedUser(IdentifiableView user) {
        assignedUsers.add(user);
    }

    public void addWatcher(IdentifiableView user) {
        watchers.add(user);
    }

    public Symbol getPrioritySymbol() {
        switch (priority) {
            case PRIORITY_HIGH:
                return Symbol.TASK_PRIORITY_HIGH_16;
            case PRIORITY_MEDIUM:
                return Symbol.EMPTY_16;
            case PRIORITY_LOW:
                return Symbol.TASK_PRIORITY_LOW_16;
            default:
                throw new IllegalArgumentException("Unknown priority: " + priority);
        }
    }

    @NotNull
    public DateInterval getMaturityDayRange() {
        return maturityDayRange;
    }

    @NotNull
    public Date getDueDay() {
        // Without an interval the due day falls back to today, while getDueDayString returns an
        // empty string in the same case.
        return maturityDayRange.isNIL() ? Date.today() : maturityDayRange.getEnd();
    }

    public String getDueDayString() {
        return maturityDayRange.isNIL() ? "" : maturityDayRange.getEnd().format(BaseLocaleManager.getDataFormatContext()).stringValue();
    }

    public TaskState getTaskState() {
        return taskState;
    }

    public String getProjectName() {
        return projectName;
    }

    public long getProjectOID() {
        return projectOID;
    }

    public IdentifiableView getTaskable() {
        return taskable;
    }

    public void setTaskable(IdentifiableView taskable) {
        this.taskable = taskable;
    }

    public String getAssignedUsersString() {
        return joinNames(assignedUsers);
    }

    public String getWatchersString() {
        return joinNames(watchers);
    }

    public List<IdentifiableView> getAssignedUsers() {
        return CollectionUtil.unmodifiableList(assignedUsers);
    }

    /**
     * Collects the milestones whose due day equals currentDay, in set order, and skips finished
     * ones unless includeFinished is set. A NIL day yields an empty list. The result is a new
     * list, so callers may change it.
     */
    public List<TaskMilestoneContainer> getMilestoneContainerList(@NotNull Date currentDay, boolean includeFinished) {
        List<TaskMilestoneContainer> relevantContainers = new ArrayList<>();

        if (currentDay.isNIL()) {
            return relevantContainers;
        }

        for (TaskMilestoneContainer container : milestoneContainers ) {
            if (currentDay.equals(container.getDueDay())) {
                if (!includeFinished && container.isFinished()) {
                    continue;
                }
                relevantContainers.add(container);
            }
        }
        return relevantContainers;
    }

    public Set<TaskMilestoneContainer> getMilestoneContainers() {
        // A fresh TreeSet, so changes by the caller do not reach this node.
        return new TreeSet<>(milestoneContainers);
    }

    public void setMilestoneContainers(Set<TaskMilestoneContainer> milestoneContainers) {
        // The field is final, so its contents are cleared and refilled rather than replaced.
        this.milestoneContainers.clear();
        this.milestoneContainers.addAll(milestoneContainers);
    }

    /**
     * A day is overdue only if it lies before today and is the start day of a still-opened task,
     * the end day of an unfinished task, or the due day of an unfinished milestone.
     */
    public boolean isOverdue(@NotNull Date currentDay) {

        Date today = Date.today();
        // Today and later days are never overdue.
        if (!currentDay.isBefore(today)) {
            return false;
        }
        // With a NIL interval, the checks below compare against an interval built from today
        // alone.
        DateInterval taskInterval = maturityDayRange.isNIL() ? DateInterval.valueOf(today) : maturityDayRange;

        // state of the aggregated task is overdue depending on its interval
        if (taskState.byteValue() == TaskState.STATE_OPENED
                && currentDay.equals(taskInterval.getStart())
                && taskInterval.getStart().isBefore(today)) {
            return true;
        }
        // Example: today is day 10, the interval runs from day 3 to day 8 and the task is in
        // process. For day 8 the first check fails because the state is not opened, this one
        // matches, and the result is true. Day 3 matches neither check, so for day 3 the answer
        // falls to the milestone check.
        if (taskState.byteValue() != TaskState.STATE_FINISHED
                && currentDay.equals(taskInterval.getEnd())
                && taskInterval.getEnd().isBefore(today)) {
            return true;
        }

        // also check milestones if we have any for today and one of them is overdue
        return !getMilestoneContainerList(currentDay, false).isEmpty();
    }

    /**
     * If there is no interval, or the iterator yields nothing, the set holds only this node, so
     * the result is never empty.
     */
    public Set<TaskTreeDataNode> createTaskMilestoneTreeDataNodes() {
        Set<TaskTreeDataNode> result = new HashSet<>();
        if (!maturityDayRange.isNIL()) {

            Iterator<TaskMilestoneContainer> it = new NextTaskMilestonesIterator(milestoneContainers, taskState,
                    maturityDayRange);
            while (it.hasNext()) {
                result.add(createTaskMilestoneTreeDataNode(it.next()));
            }
        }

        if (result.isEmpty()) {
            result.add(this);
        }
        return result;
    }

    @Override
    public void updateBy(Updatable item) {
        // Base fields are copied first, even when the item turns out not to be a task node.
        super.updateBy(item);
        if (item instanceof TaskTreeDataNode) {
            final TaskTreeDataNode other = (TaskTreeDataNode) item;
            this.priority = other.priority;
            this.projectName = other.projectName;
            this.maturityDayRange = other.maturityDayRange;
            this.taskState = other.taskState;
            this.projectOID = other.projectOID;
            // The lists and the milestone set are cleared and refilled, so this node keeps its own
            // collection objects, while taskState, maturityDayRange and taskable end up as the
            // same objects as in other.
            this.assignedUsers.clear();
            this.assignedUsers.addAll(other.assignedUsers);
            this.watchers.clear();
            this.watchers.addAll(other.watchers);
            this.milestoneContainers.clear();
            this.milestoneContainers.addAll(other.milestoneContainers);
            this.taskable = other.taskable;
        } else {
            // Items of other types are only logged; the base fields from super.updateBy stay
            // applied and nothing is thrown.
            Logger.fatal(Text.safeValueOf("I was updated by an Item of Class: " + item.getClass().getName()));
        }
    }

    /**
     * Overriding this changes the nodes that createTaskMilestoneTreeDataNodes builds.
     */
    protected TaskMilestoneTreeDataNode createTaskMilestoneTreeDataNode(TaskMilestoneContainer milestoneContainer) {
        return new TaskMilestoneTreeDataNode(this, milestoneContainer);
    }

    /**
     * A copy of a task node that stands for one milestone container of that task; its name, due
     * day, equality and ordering all take the container into account.
     */
    public static class TaskMilestoneTreeDataNode extends TaskTreeDataNode {

        private TaskTreeDataNode original;
        private TaskMilestoneContainer container;

        public TaskMilestoneTreeDataNode(TaskTreeDataNode original, TaskMilestoneContainer milestoneContainer) {
            super(original.getObjectID(), original.getNameData(), original.getDelegateClass(),
                    original.getUriPath());
            // updateBy runs while container and original are still null. The overriding updateBy
            // copies them only when original is itself a milestone node, and the next two lines
            // then replace them with the constructor arguments.
            this.updateBy(original);
            this.container = milestoneContainer;
            this.original = original;
            // Children and parent are taken from the original, so the copy reports the same tree
            // neighbours as the task.
            this.setChildren(this.original.getChildren());
            this.setParent(this.original.getParent());
        }

        @Override
        public String getName() {
            // Example: for a start-task container the name becomes the task name followed by ":
            // beginnen".
            return getOriginalName() + DisplayDataFormatContextManager.toDisplayString(getActionNameSuffix());
        }

        public String getOriginalName() {
            return super.getName();
        }

        @NotNull
        public UIText getActionNameSuffix() {
            // Each case joins ": " with the milestone description or with a fixed start or end
            // word; any other container type throws.
            switch (container.getType()) {
                case TaskMilestoneContainer.TYPE_MILESTONE:
                    return UIText.textGlobal("%1%2").param("%1", Text.valueOf(": ")).param("%2", container.getDescription()).build();
                case TaskMilestoneContainer.TYPE_START_TASK:
                    return UIText.textGlobal("%1%2").param("%1", Text.valueOf(": ")).param("%2", UIText.DE("beginnen")).build();
                case TaskMilestoneContainer.TYPE_END_TASK:
                    return UIText.textGlobal("%1%2").param("%1", Text.valueOf(": ")).param("%2", UIText.DE("beenden")).build();
                default:
                    throw new IllegalArgumentException("snh: unknown type: " + container.getType());
            }
        }

        @NotNull
        @Override
        public NameData toData(@NotNull DataFormatContext dataFormatContext) {
            return getNameData();
        }

        @NotNull
        @Override
        public NameData getNameData() {
            // Name data always comes from the original task, whatever updateBy copied.
            return original.getNameData();
        }

        @NotNull
        @Override
        public Date getDueDay() {
            return container.getDueDay();
        }

        @Override
        public String getDueDayString() {
            return container.getDueDay().format(BaseLocaleManager.getDataFormatContext()).stringValue();
        }

        public int getID() {
            return container.getId();
        }

        public TaskTreeDataNode getOriginal() {
            return original;
        }

        @Override
        public boolean equals(@Nullable Object o) {
            if (o instanceof TaskTreeDataNode.TaskMilestoneTreeDataNode) {
                // Two milestone nodes are equal only if base equality holds and their container
                // ids match; against a plain task node, base equality alone decides.
                return super.equals(o)
                        && ((TaskTreeDataNode.TaskMilestoneTreeDataNode) o).container.getId() == this.container.getId();
            }
            return super.equals(o);
        }

        @Override
        public int compareTo(@NotNull Object o) {
            // Ties in the base ordering are broken first by container order and then by object id.
            int comparisonResult = super.compareTo(o);
            if (comparisonResult == 0 && o instanceof TaskTreeDataNode.TaskMilestoneTreeDataNode) {
                TaskTreeDataNode.TaskMilestoneTreeDataNode otherNode = (TaskTreeDataNode.TaskMilestoneTreeDataNode) o;
                int comparisonResultMilestone = this.container.compareTo(otherNode.container);

                if (comparisonResultMilestone == 0) {
                    comparisonResultMilestone = Long.compare(this.getObjectID(), otherNode.getObjectID());
                }
                return comparisonResultMilestone;
            } else {
                return comparisonResult;
            }
        }

        @Override
        public int hashCode() {
            return Objects.hash(super.hashCode(), container);
        }

        @Override
        public void updateBy(Updatable item) {
            // super copies the task fields; only another milestone node also hands over its
            // original and its container.
            super.updateBy(item);
            if (item instanceof TaskTreeDataNode.TaskMilestoneTreeDataNode) {
                TaskTreeDataNode.TaskMilestoneTreeDataNode other = (TaskTreeDataNode.TaskMilestoneTreeDataNode) item;
                this.original = other.original;
                this.container = other.container;
            }
        }
    }

    /**
     * Leaves priority, project, state and interval at their defaults; updateBy is what fills them
     * for milestone copies.
     */
    public TaskTreeDataNode(long objectID, @NotNull NameData nameData, String delegateClass, URIPath uriPath) {
        super(objectID, nameData, delegateClass, uriPath);
    }

    public TaskTreeDataNode(long objectID, @NotNull NameData nameData, String delegateClass, byte priority, String projectName,
                            long projectOID, @NotNull DateInterval maturityDayRange, TaskState taskState, URIPath uriPath) {
        super(objectID, nameData, delegateClass, uriPath);
        this.priority = priority;
        this.projectName = projectName;
        this.projectOID = projectOID;
        this.maturityDayRange = maturityDayRange;
        this.taskState = taskState;
    }

    /**
     * Joins the names with ", " between them, so users A, B and C give "A, B, C"; an empty list
     * gives "".
     */
    private static String joinNames(List<IdentifiableView> users) {
        if (users.isEmpty()) {
            return "";
        }

        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < users.size() - 1; i++) {
            sb.append(users.get(i).getName()).append(", ");
        }
        sb.append(users.get(users.size() - 1).getName());

        return sb.toString();
    }
}
