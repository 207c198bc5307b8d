package com.calnolio.sarah.database.model.task;

import com.calnolio.lisa.doc.html.MediaDocument;
import com.calnolio.sarah.database.model.task.taskNodeMailUpdate.TaskNodeMailUpdateListener;
import com.calnolio.sarah.shared.datamodel.task.TaskState;
import com.calnolio.user.database.model.PermissionHolder;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

import ln.base_data.text.NameData;
import ln.base_data.time.interval.DateInterval;

import org.jetbrains.annotations.Nullable;

/**
 * Hands each change of one task node update on to the listeners that act on it; at present the one
 * that mails the assigned users and watchers.
 */
public class TaskNodeUpdateListenerManager<T extends TaskMilestone> implements TaskNodeUpdateListener<T> {

	private final List<TaskNodeUpdateListener> listeners = new ArrayList<>();
	@Nullable
	private final MediaDocument stateChangeDescription;

	/**
	 * The state change description goes into the mail. Taskable change, created bookings and the
	 * booking error are told by the update itself and need no listener here.
	 */
	public TaskNodeUpdateListenerManager(boolean newCreated, @Nullable MediaDocument stateChangeDescription,
			boolean taskableChanged, boolean bookingsCreated, @Nullable String errorOnExcelBookingMessage) {
		listeners.add(new TaskNodeMailUpdateListener(newCreated, stateChangeDescription));
		this.stateChangeDescription = stateChangeDescription;
	}

	@Override
	public void nameChanged(NameData oldName, NameData newName) {
		fire(listener -> listener.nameChanged(oldName, newName));
	}

	@Override
	public void priorityChanged(byte oldPriority, byte newPriority) {
		fire(listener -> listener.priorityChanged(oldPriority, newPriority));
	}

	@Override
	public void maturityDayRangeChanged(DateInterval oldMaturityDayRange, DateInterval newMaturityDayRange) {
		fire(listener -> listener.maturityDayRangeChanged(oldMaturityDayRange, newMaturityDayRange));
	}

	@Override
	public void stateChanged(TaskState oldState, TaskState newState) {
		fire(listener -> listener.stateChanged(oldState, newState));
	}

	@Override
	public void assignedUsersChanged(List<? extends PermissionHolder> oldList, List<? extends PermissionHolder> newList) {
		fire(listener -> listener.assignedUsersChanged(oldList, newList));
	}

	@Override
	public void watchersChanged(List<? extends PermissionHolder> oldList, List<? extends PermissionHolder> newList) {
		fire(listener -> listener.watchersChanged(oldList, newList));
	}

	@Override
	public void descriptionChanged(MediaDocument oldDocument, MediaDocument newDocument) {
		fire(listener -> listener.descriptionChanged(oldDocument, newDocument));
	}

	@Override
	public void logListChanged(List oldList, List newList) {
		fire(listener -> listener.logListChanged(oldList, newList));
	}

	@Override
	@SuppressWarnings("unchecked")
	public void milestonesChanged(Set<T> oldMilestones, Set<T> newMilestones) {
		fire(listener -> listener.milestonesChanged(oldMilestones, newMilestones));
	}

	/** The description the user gave to a change of the state (or to the work in progress) becomes a log entry of the task. */
	@Override
	public void done(TaskNode taskNode, TaskState oldState) {
		if (stateChangeDescription != null && !stateChangeDescription.isEmpty()) {
			taskNode.createLog(stateChangeDescription);
		}
		fire(listener -> listener.done(taskNode, oldState));
	}

	/** Hands one change on to every listener. */
	private void fire(Consumer<TaskNodeUpdateListener> change) {
		for (TaskNodeUpdateListener listener : listeners) {
			change.accept(listener);
		}
	}
}
