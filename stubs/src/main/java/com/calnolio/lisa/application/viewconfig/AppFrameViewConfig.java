// Stand-in for the maker's library com.calnolio.lisa.application: the view settings of an application window (task view, navigator, selected users).
package com.calnolio.lisa.application.viewconfig;

import java.beans.PropertyChangeSupport;
import java.util.List;
import java.util.Map;

public interface AppFrameViewConfig {

	TaskViewConfig getTaskViewConfig();

	void setTaskViewConfigTaskStates(List<Byte> taskStates);

	long getSelectedTasksOfUsersUser(long ownerId);

	void setSelectedTasksOfUsersUser(long ownerId, long userId);

	void setNavigatorVisible(boolean visible);

	PropertyChangeSupport getPropertyChangeFacade();

	void saveUILanguageAndFormattingOnUser();

	void setTaskViewConfigSortType(byte sortType);

	void setTaskViewConfigColumnTypes(List<Byte> columnTypes);

	void setTaskViewConfigDisplayCurrentWeek(boolean displayCurrentWeek);

	/** The stored width of a task view column, or null if none is stored. */
	Integer getTaskViewColumnWidth(byte columnType);

	void setTaskViewColumnWidth(byte columnType, int width);

	void setNavigatorDividerLocation(int location);

	/** The stored properties of a section (for example "expandedNodes"), or null if it has none. */
	Map<Object, Object> getSectionProperties(Object sectionKey);

	void setSectionProperties(Object sectionKey, Map<Object, Object> properties);

	Map<String, Object> storeToPersistent();

	void loadFromPersistent(Map<String, Object> data);
}
