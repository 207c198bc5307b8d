/*
 * Receives, for one update of a TaskNode, one call per changed aspect with its old and new value,
 * then a final done call. TaskNodeUpdateListenerManager implements it by passing each call on to
 * its listeners.
 */
package com.calnolio.sarah.database.model.task;

import com.calnolio.lisa.doc.html.MediaDocument;
import com.calnolio.sarah.shared.datamodel.task.TaskState;
import com.calnolio.user.database.model.PermissionHolder;

import java.util.List;
import java.util.Set;

import ln.base_data.text.NameData;
import ln.base_data.time.interval.DateInterval;

/**
 * Told about each change made by one update of a {@link TaskNode}, then once more by {@link #done}
 * when the update is complete.
 */
public interface TaskNodeUpdateListener<T extends TaskMilestone> {

	void nameChanged(NameData oldName, NameData newName);

	void priorityChanged(byte oldPriority, byte newPriority);

	void maturityDayRangeChanged(DateInterval oldMaturityDayRange, DateInterval newMaturityDayRange);

	void stateChanged(TaskState oldState, TaskState newState);

	void assignedUsersChanged(List<? extends PermissionHolder> oldList, List<? extends PermissionHolder> newList);

	void watchersChanged(List<? extends PermissionHolder> oldList, List<? extends PermissionHolder> newList);

	void descriptionChanged(MediaDocument oldDocument, MediaDocument newDocument);

	void logListChanged(List oldList, List newList);

	/**
	 * T is the task's milestone type, so both sets hold milestones of that type.
	 */
	void milestonesChanged(Set<T> oldMilestones, Set<T> newMilestones);

	/**
	 * oldState is the state before the update, so a listener can compare it with the node's
	 * current state.
	 */
	void done(TaskNode taskNode, TaskState oldState);
}
