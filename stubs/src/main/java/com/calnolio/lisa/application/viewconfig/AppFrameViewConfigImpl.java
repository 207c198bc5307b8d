// Stand-in for the maker's library com.calnolio.lisa.application: the view settings of an application window, kept as properties.
package com.calnolio.lisa.application.viewconfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class AppFrameViewConfigImpl extends ViewConfig implements AppFrameViewConfig {

	private static final String TASK_STATES = "taskViewConfigTaskStates";
	private static final String SELECTED_USERS = "selectedTasksOfUsersUsers";

	protected AppFrameViewConfigImpl() {
	}

	@Override
	@SuppressWarnings("unchecked")
	public TaskViewConfig getTaskViewConfig() {
		List<Byte> states = (List<Byte>) getProperty(TASK_STATES);
		Object sort = getProperty("taskViewConfigSortType");
		List<Byte> columns = (List<Byte>) getProperty("taskViewConfigColumns");
		return new TaskViewConfig(sort instanceof Integer ? (Integer) sort : 0, states == null ? new ArrayList<>() : states,
				columns == null ? new ArrayList<>() : columns, Boolean.TRUE.equals(getProperty("taskViewConfigCurrentWeek")));
	}

	@Override
	public void setTaskViewConfigTaskStates(List<Byte> taskStates) {
		setProperty(TASK_STATES, new ArrayList<>(taskStates));
	}

	@Override
	@SuppressWarnings("unchecked")
	public long getSelectedTasksOfUsersUser(long ownerId) {
		Map<Long, Long> m = (Map<Long, Long>) getProperty(SELECTED_USERS);
		Long v = m == null ? null : m.get(ownerId);
		return v == null ? -1 : v;
	}

	@Override
	@SuppressWarnings("unchecked")
	public void setSelectedTasksOfUsersUser(long ownerId, long userId) {
		Map<Long, Long> m = (Map<Long, Long>) getProperty(SELECTED_USERS);
		Map<Long, Long> copy = m == null ? new HashMap<>() : new HashMap<>(m);
		copy.put(ownerId, userId);
		setProperty(SELECTED_USERS, copy);
	}

	@Override
	public void setNavigatorVisible(boolean visible) {
		setProperty("navigatorVisible", visible);
	}

	public boolean isNavigatorVisible() {
		return !Boolean.FALSE.equals(getProperty("navigatorVisible"));
	}
}
