/*
 * Carries a batch of changes for one task node, filled by static factories that each set only the
 * fields one kind of change needs. All other fields keep the constructor's defaults: null
 * references, NIL name, interval and date, priority -1 and false flags. The creation factories
 * also set newCreated, the state-and-taskable factory sets taskableChanged and bookingsCreated,
 * and shouldUpdateOnEmptyMilestones starts true and changes only through its setter. OffsetConfig
 * pairs an offset type with an amount for shifting the maturity day range. Getters hand out the
 * stored references without copying.
 */
package com.calnolio.sarah.shared.datamodel.task;

import com.calnolio.identifiable.shared.datamodel.IdentifiableView;
import com.calnolio.lisa.doc.html.MediaDocument;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import ln.base_data.text.Name;
import ln.base_data.text.NameData;
import ln.base_data.time.interval.DateInterval;
import ln.base_data.time.point.Date;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Container to update several fields of a task node in one call.
 *
 * @param <T> the stored type of {@link TaskMilestoneContainer}
 */
public class TaskNodeUpdateContainer<T extends TaskMilestoneContainer> implements Serializable {
	
	private NameData name;
	/**
	 * -1 is the default priority, and the constructor assigns it again.
	 */
	private byte priority = -1;
	@NotNull
	private DateInterval maturityDayRange;
	/**
	 * True only when a creation or DP-section factory receives a NIL interval.
	 * createForSetMaturityDayRange leaves it false even for a NIL argument.
	 */
	private boolean noMaturityDayRange;
	private OffsetConfig offset;
	private TaskState state;
	private List<IdentifiableView> assignedUsers;
	private List<IdentifiableView> watchers;
	
	// May be null if not present:
	private MediaDocument description;
	private List<TaskLogContainer> logs;
	
	private String errorOnExcelBookingMessage;
	
	// Milestone Data
	private Set<T> milestones;
	/**
	 * Defaults to Date.NIL and is set only by createForMilestonesToFinished.
	 */
	@NotNull
	private Date milestonesToFinishedAtDay;
	
	private IdentifiableView taskable;
	private MediaDocument stateChangeDescription;

	private boolean newCreated;
	private boolean taskableChanged;
	private boolean bookingsCreated;
	private boolean shouldUpdateOnEmptyMilestones;
	
	public TaskNodeUpdateContainer() {
		// Name.NIL is cast to NameData here, so construction depends on that constant being a
		// NameData.
		name = (NameData) Name.NIL;
		priority = -1;
		maturityDayRange = DateInterval.NIL;
		noMaturityDayRange = false;
		offset = null;
		state = null;
		assignedUsers = null;
		watchers = null;
		description = null;
		logs = null;
		errorOnExcelBookingMessage = null;
		milestones = null;
		milestonesToFinishedAtDay = Date.NIL;
		taskable = null;
		stateChangeDescription = null;
		newCreated = false;
		taskableChanged = false;
		bookingsCreated = false;
		shouldUpdateOnEmptyMilestones = true;
	}
	
	/**
	 * Delegates with the state fixed to TaskState.STATE_OPENED. The raw return type drops the
	 * milestone type parameter.
	 */
	public static <S extends TaskMilestoneContainer> TaskNodeUpdateContainer createForTaskNodeCreation(
		NameData name,
		byte taskPriority,
		@NotNull DateInterval maturityDayRange,
		Set<S> milestones,
		List<IdentifiableView> assignedUsers,
		List<IdentifiableView> watchers,
		@Nullable MediaDocument description,
		IdentifiableView taskable) {
		return createForTaskNodeCreation(name, taskPriority, maturityDayRange, milestones,
			assignedUsers, watchers, description, taskable,
			TaskState.STATE_OPENED);
	}
	
	/**
	 * @param maturityDayRange not {@code null}
	 * @param taskState the initial state of the task
	 */
	public static <S extends TaskMilestoneContainer> TaskNodeUpdateContainer createForTaskNodeCreation(
		NameData name,
		byte taskPriority,
		@NotNull DateInterval maturityDayRange,
		Set<S> milestones,
		List<IdentifiableView> assignedUsers,
		List<IdentifiableView> watchers,
		@Nullable MediaDocument description,
		IdentifiableView taskable,
		byte taskState) {
		TaskNodeUpdateContainer updateContainer = new TaskNodeUpdateContainer();
		
		updateContainer.name = name;
		updateContainer.priority = taskPriority;
		updateContainer.maturityDayRange = maturityDayRange;
		updateContainer.noMaturityDayRange = maturityDayRange.isNIL();
		// The caller's set and lists are stored as they are, not copied, so later changes to them
		// show up in this container.
		updateContainer.milestones = milestones;
		updateContainer.assignedUsers = assignedUsers;
		updateContainer.watchers = watchers;
		updateContainer.description = description;
		updateContainer.taskable = taskable;
		// Wraps the byte code in a new TaskState. Only the creation factories set newCreated to
		// true.
		updateContainer.state = new TaskState(taskState);
		updateContainer.newCreated = true;
		
		return updateContainer;
	}
	
	/**
	 * Used when something in the DP section is changed
	 */
	public static <S extends TaskMilestoneContainer> TaskNodeUpdateContainer createForDPSectionChanging(
		Name name,
		byte taskPriority,
		@NotNull DateInterval maturityDayRange,
		Set<S> milestones,
		List<IdentifiableView> assignedUsers,
		List<IdentifiableView> watchers,
		@Nullable MediaDocument description,
		@Nullable List<TaskLogContainer> logs,
		@Nullable MediaDocument stateChangeDescription) {
		TaskNodeUpdateContainer updateContainer = new TaskNodeUpdateContainer();
		
		// The cast throws ClassCastException if the given Name is not a NameData.
		updateContainer.name = (NameData) name;
		updateContainer.priority = taskPriority;
		updateContainer.maturityDayRange = maturityDayRange;
		updateContainer.noMaturityDayRange = maturityDayRange.isNIL();
		// Unlike the creation factory, this one copies milestones, users and watchers, and the
		// HashSet and ArrayList copy constructors throw NullPointerException on null. Only logs
		// may be null, which the check below keeps as null.
		updateContainer.milestones = new HashSet<>(milestones);
		updateContainer.assignedUsers = new ArrayList(assignedUsers);
		updateContainer.watchers = new ArrayList(watchers);
		updateContainer.description = description;
		updateContainer.logs = logs == null ? null : new ArrayList(logs);
		updateContainer.stateChangeDescription = stateChangeDescription;
		
		return updateContainer;
	}
	
	/**
	 * Sets only the interval. noMaturityDayRange stays false and the state stays null.
	 */
	public static TaskNodeUpdateContainer createForSetMaturityDayRange(@NotNull DateInterval maturityDayRange) {
		TaskNodeUpdateContainer updateContainer = new TaskNodeUpdateContainer();
		
		updateContainer.maturityDayRange =  maturityDayRange;
		
		return updateContainer;
	}
	
	public static TaskNodeUpdateContainer createForMaturityDayRangeOffset(
		byte offsetType, int offset) {
		TaskNodeUpdateContainer updateContainer = new TaskNodeUpdateContainer();
		
		// Only this factory sets an offset, so getOffset returns null for all other containers.
		updateContainer.offset =  new OffsetConfig(offsetType, offset);
		
		return updateContainer;
	}
	
	public static TaskNodeUpdateContainer createForStateChange(TaskState state,
		@Nullable MediaDocument stateChangeDescription) {
		TaskNodeUpdateContainer updateContainer = new TaskNodeUpdateContainer();
		
		updateContainer.state = state;
		updateContainer.stateChangeDescription = stateChangeDescription;
		return updateContainer;
	}
	
	/**
	 * Always marks the taskable as changed and records whether bookings were created, together
	 * with the error text, which may be null.
	 */
	public static TaskNodeUpdateContainer createForStateAndTaskableChange(TaskState state,
		String errorLog, MediaDocument stateChangeDescription, boolean bookingsCreated) {
		TaskNodeUpdateContainer updateContainer = new TaskNodeUpdateContainer();
		updateContainer.state = state;
		updateContainer.errorOnExcelBookingMessage = errorLog;
		updateContainer.stateChangeDescription = stateChangeDescription;
		updateContainer.taskableChanged = true;
		updateContainer.bookingsCreated = bookingsCreated;
		
		return updateContainer;
	}
	
	public static TaskNodeUpdateContainer createForMilestonesToFinished(
		@NotNull Date milestonesToFinishedAtDay) {
		TaskNodeUpdateContainer updateContainer = new TaskNodeUpdateContainer();
		updateContainer.milestonesToFinishedAtDay = milestonesToFinishedAtDay;
		return updateContainer;
	}
	
	/**
	 * The given set is stored by reference, not copied.
	 */
	public static TaskNodeUpdateContainer createForSetMilesones(
		Set<TaskMilestoneContainer> milestoneContainers) {
		TaskNodeUpdateContainer updateContainer = new TaskNodeUpdateContainer();
		updateContainer.milestones = milestoneContainers;
		return updateContainer;
	}
	
	public boolean isShouldUpdateOnEmptyMilestones() {
		return shouldUpdateOnEmptyMilestones;
	}
	
	public void setShouldUpdateOnEmptyMilestones(boolean shouldUpdateOnEmptyMilestones) {
		this.shouldUpdateOnEmptyMilestones = shouldUpdateOnEmptyMilestones;
	}
	
	public NameData getName() {
		return name;
	}
	
	public byte getPriority() {
		return priority;
	}
	
	@NotNull
	public DateInterval getMaturityDayRange() {
		return maturityDayRange;
	}
	
	public OffsetConfig getOffset() {
		return offset;
	}
	
	public TaskState getState() {
		return state;
	}
	
	public List<IdentifiableView> getAssignedUsers() {
		return assignedUsers;
	}
	
	public List<IdentifiableView> getWatchers() {
		return watchers;
	}
	
	public MediaDocument getDescription() {
		return description;
	}
	
	public List<TaskLogContainer> getLogs() {
		return logs;
	}
	
	public MediaDocument getStateChangeDescription() {
		return stateChangeDescription;
	}
	
	public String getErrorOnExcelBookingMessage() {
		return errorOnExcelBookingMessage;
	}
	
	/**
	 * Null unless a creation, DP-section or set-milestones factory supplied a set.
	 */
	public Set<T> getMilestones() {
		return milestones;
	}
	
	@NotNull
	public Date getMilestonesToFinishedAtDay() {
		return milestonesToFinishedAtDay;
	}
	
	public IdentifiableView getTaskable() {
		return taskable;
	}
	
	public boolean isNewCreated() {
		return newCreated;
	}
	
	public boolean isTaskableChanged() {
		return taskableChanged;
	}
	
	public boolean isBookingsCreated() {
		return bookingsCreated;
	}
	
	public boolean isNoMaturityDayRange() {
		return noMaturityDayRange;
	}
	
	/**
	 * Represents an offset of the given type to the maturity day range.
	 */
	public static class OffsetConfig implements Serializable {
		
		/**
		 * Both values are stored as given without range checks, so their meaning is left to
		 * whoever reads this config.
		 */
		private byte type;
		private int offset;
		
		public OffsetConfig(byte type, int offset) {
			this.type = type;
			this.offset = offset;
		}
		
		public byte getType() {
			return type;
		}
		
		public int getOffset() {
			return offset;
		}
	}
}
