/*
 * Supplies the maturity data of one task node row to the task explorer's base row object: the
 * node's single maturity range and a background type for each day.
 */
package com.calnolio.sarah.client.task;

import com.calnolio.sarah.shared.datamodel.task.TaskTreeDataNode;

import java.util.Collections;
import java.util.List;

import ln.base_data.time.interval.DateInterval;
import ln.base_data.time.point.Date;

import org.jetbrains.annotations.NotNull;

public class TaskNodeRowObject
		extends AbstractTaskExplorerRowObject<TaskTreeDataNode> {

	public TaskNodeRowObject(final TaskTreeDataNode treeDataNode) {
		super(treeDataNode);
	}

	@Override
	@NotNull
	public List<DateInterval> getMaturityDayRanges() {
		// A NIL range yields an empty list rather than a list holding NIL.
		final DateInterval dateInterval = getNode().getMaturityDayRange();
		if (dateInterval.isNIL()) {
			return Collections.emptyList();
		} else {
			return Collections.singletonList(dateInterval);
		}
	}


	@Override
	@NotNull
	protected DateInterval getMaturityDayRange(Date day) {
		// A task has one range for every day, so the day is not consulted.
		return getNode().getMaturityDayRange();
	}

	@Override
	protected byte getMaturityBackgroundType(@NotNull DateInterval dateInterval, @NotNull Date day) {
		final TaskTreeDataNode treeDataNode = getNode();
		if (!dateInterval.contains(day)) {
			return 6;
		}
		if (treeDataNode.getTaskState().byteValue() == 2) {
			return 4;
		}
		if (treeDataNode.isOverdue(day)) {
			return 3;
		}
		switch (treeDataNode.getTaskState().byteValue()) {
			case 0:
				return 0;
			case 1:
				return 2;
			default:
				throw new IllegalArgumentException("snh: unknown taskState: " + treeDataNode.getTaskState().byteValue());
		}
	}

	@Override
	protected byte getMilestoneType() {
		throw new UnsupportedOperationException("snh - not implemented yet: getMilestoneType");
	}
}
