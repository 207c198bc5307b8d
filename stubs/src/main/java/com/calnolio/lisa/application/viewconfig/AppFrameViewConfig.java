// Stand-in for the maker's library com.calnolio.lisa.application: the view settings of an application window (task view, navigator, selected users).
package com.calnolio.lisa.application.viewconfig;

import java.beans.PropertyChangeSupport;
import java.util.List;

public interface AppFrameViewConfig {

	TaskViewConfig getTaskViewConfig();

	void setTaskViewConfigTaskStates(List<Byte> taskStates);

	long getSelectedTasksOfUsersUser(long ownerId);

	void setSelectedTasksOfUsersUser(long ownerId, long userId);

	void setNavigatorVisible(boolean visible);

	PropertyChangeSupport getPropertyChangeFacade();

	void saveUILanguageAndFormattingOnUser();
}
