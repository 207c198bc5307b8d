// Stand-in for the maker's library com.calnolio.lisa.application: the settings of the task view (sort type, shown task states, columns, current week).
package com.calnolio.lisa.application.viewconfig;

import java.util.ArrayList;
import java.util.List;

public class TaskViewConfig implements java.io.Serializable {

	private final int sortType;
	private final List<Byte> taskStateList;
	private final List<Byte> configuredColumnsTypes;
	private final boolean displayCurrentWeek;

	public TaskViewConfig(int sortType, List<Byte> taskStateList, List<Byte> configuredColumnsTypes, boolean displayCurrentWeek) {
		this.sortType = sortType;
		this.taskStateList = new ArrayList<>(taskStateList);
		this.configuredColumnsTypes = new ArrayList<>(configuredColumnsTypes);
		this.displayCurrentWeek = displayCurrentWeek;
	}

	/** 0 = by due date, 1 = by structure. */
	public byte getSortType() {
		return (byte) sortType;
	}

	public List<Byte> getTaskStateList() {
		return new ArrayList<>(taskStateList);
	}

	public List<Byte> getConfiguredColumnsTypes() {
		return new ArrayList<>(configuredColumnsTypes);
	}

	public boolean isDisplayCurrentWeek() {
		return displayCurrentWeek;
	}
}
