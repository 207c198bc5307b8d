// Stand-in for the maker's library com.calnolio.identifiable: whether a node can carry tasks and how many it has.
package com.calnolio.identifiable.shared.datamodel;

import java.io.Serializable;

public class TaskableComponentConfiguration implements Serializable {

	private static final long serialVersionUID = 1L;

	private final boolean taskable;
	private final int taskCount;

	private TaskableComponentConfiguration(boolean taskable, int taskCount) {
		this.taskable = taskable;
		this.taskCount = taskCount;
	}

	public static TaskableComponentConfiguration create(int taskCount) {
		return new TaskableComponentConfiguration(true, taskCount);
	}

	public static TaskableComponentConfiguration createNonTaskable() {
		return new TaskableComponentConfiguration(false, 0);
	}

	public boolean isTaskable() {
		return taskable;
	}

	public int getTaskCount() {
		return taskCount;
	}
}
