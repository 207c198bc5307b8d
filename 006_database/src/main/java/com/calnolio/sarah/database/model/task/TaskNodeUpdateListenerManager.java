package com.calnolio.sarah.database.model.task;

import com.calnolio.lisa.doc.html.MediaDocument;
import com.calnolio.sarah.database.model.task.taskNodeMailUpdate.TaskNodeMailUpdateListener;
import com.calnolio.sarah.shared.datamodel.task.TaskState;
import com.calnolio.user.database.model.PermissionHolder;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import ln.base_data.text.NameData;
import ln.base_data.time.interval.DateInterval;

import org.jetbrains.annotations.Nullable;

/**
 * Hands each change of one task node update on to the listeners that act on it; at present the one
 * that mails the assigned users and watchers.
 */
public class TaskNodeUpdateListenerManager<T extends TaskMilestone> implements TaskNodeUpdateListener<T> {

	private final List<TaskNodeUpdateListener> listeners = new ArrayList<>();

	/**
	 * The state change description goes into the mail. Taskable change, created bookings and the
	 * booking error are told by the update itself and need no listener here.
	 */
	public TaskNodeUpdateListenerManager(boolean newCreated, @Nullable MediaDocument stateChangeDescription,
			boolean taskableChanged, boolean bookingsCreated, @Nullable String errorOnExcelBookingMessage) {
		listeners.add(new TaskNodeMailUpdateListener(newCreated, stateChangeDescription));
	}

	@Override
	public void nameChanged(NameData oldName, NameData newName) {
		for (TaskNodeUpdateListener listener : listeners) {
			listener.nameChanged(oldName, newName);
		}
	}

	@Override
	public void priorityChanged(byte oldPriority, byte newPriority) {
		for (TaskNodeUpdateListener listener : listeners) {
			listener.priorityChanged(oldPriority, newPriority);
		}
	}

	@Override
	public void maturityDayRangeChanged(DateInterval oldMaturityDayRange, DateInterval newMaturityDayRange) {
		for (TaskNodeUpdateListener listener : listeners) {
			listener.maturityDayRangeChanged(oldMaturityDayRange, newMaturityDayRange);
		}
	}

	@Override
	public void stateChanged(TaskState oldState, TaskState newState) {
		for (TaskNodeUpdateListener listener : listeners) {
			listener.stateChanged(oldState, newState);
		}
	}

	@Override
	public void assignedUsersChanged(List<? extends PermissionHolder> oldList, List<? extends PermissionHolder> newList) {
		for (TaskNodeUpdateListener listener : listeners) {
			listener.assignedUsersChanged(oldList, newList);
		}
	}

	@Override
	public void watchersChanged(List<? extends PermissionHolder> oldList, List<? extends PermissionHolder> newList) {
		for (TaskNodeUpdateListener listener : listeners) {
			listener.watchersChanged(oldList, newList);
		}
	}

	@Override
	public void descriptionChanged(MediaDocument oldDocument, MediaDocument newDocument) {
		for (TaskNodeUpdateListener listener : listeners) {
			listener.descriptionChanged(oldDocument, newDocument);
		}
	}

	@Override
	public void logListChanged(List oldList, List newList) {
		for (TaskNodeUpdateListener listener : listeners) {
			listener.logListChanged(oldList, newList);
		}
	}

	@Override
	@SuppressWarnings("unchecked")
	public void milestonesChanged(Set<T> oldMilestones, Set<T> newMilestones) {
		for (TaskNodeUpdateListener listener : listeners) {
			listener.milestonesChanged(oldMilestones, newMilestones);
		}
	}

	@Override
	public void done(TaskNode taskNode, TaskState oldState) {
		for (TaskNodeUpdateListener listener : listeners) {
			listener.done(taskNode, oldState);
		}
	}
}
