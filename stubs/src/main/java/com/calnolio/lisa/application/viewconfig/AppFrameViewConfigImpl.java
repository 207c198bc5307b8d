// Stand-in for the maker's library com.calnolio.lisa.application: the view settings of an application window, kept as properties.
package com.calnolio.lisa.application.viewconfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.calnolio.lisa.application.ApplicationConfig;
import com.calnolio.lisa.config.FileApplicationConfig;
import com.calnolio.lisa.locale.FontSize;
import com.calnolio.lisa.locale.UILocaleManager;
import com.calnolio.lisa.locale.spi.UITranslationService;
import com.calnolio.lisa.locale.uilangueandformatting.ApplicationConfigUILanguageAndFormattingHolder;

public abstract class AppFrameViewConfigImpl extends ViewConfig implements AppFrameViewConfig {

	private static final String TASK_STATES = "taskViewConfigTaskStates";
	private static final String SELECTED_USERS = "selectedTasksOfUsersUsers";
	private static final String COLUMN_WIDTHS = "taskViewColumnWidths";
	private static final String SECTION_PROPERTIES = "sectionProperties";

	protected AppFrameViewConfigImpl() {
	}

	@Override
	@SuppressWarnings("unchecked")
	public TaskViewConfig getTaskViewConfig() {
		List<Byte> states = (List<Byte>) getProperty(TASK_STATES);
		Object sort = getProperty("taskViewConfigSortType");
		List<Byte> columns = (List<Byte>) getProperty("taskViewConfigColumns");
		// until the user filters them, the tasks of every state show (opened 0, in process 1, finished 2)
		return new TaskViewConfig(sort instanceof Integer ? (Integer) sort : 0, states == null ? List.of((byte) 0, (byte) 1, (byte) 2) : states,
				columns == null ? new ArrayList<>() : columns, Boolean.TRUE.equals(getProperty("taskViewConfigCurrentWeek")));
	}

	/** Sets a part of the task view's settings; the listeners of "taskViewConfig" hear of the whole. */
	private void setTaskViewProperty(String key, Object value) {
		setProperty(key, value);
		getPropertyChangeFacade().firePropertyChange("taskViewConfig", null, getTaskViewConfig());
	}

	@Override
	public void setTaskViewConfigTaskStates(List<Byte> taskStates) {
		setTaskViewProperty(TASK_STATES, new ArrayList<>(taskStates));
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

	@Override
	public void setTaskViewConfigSortType(byte sortType) {
		setTaskViewProperty("taskViewConfigSortType", (int) sortType);
	}

	@Override
	public void setTaskViewConfigColumnTypes(List<Byte> columnTypes) {
		setTaskViewProperty("taskViewConfigColumns", new ArrayList<>(columnTypes));
	}

	@Override
	public void setTaskViewConfigDisplayCurrentWeek(boolean displayCurrentWeek) {
		setTaskViewProperty("taskViewConfigCurrentWeek", displayCurrentWeek);
	}

	@Override
	@SuppressWarnings("unchecked")
	public Integer getTaskViewColumnWidth(byte columnType) {
		Map<Byte, Integer> m = (Map<Byte, Integer>) getProperty(COLUMN_WIDTHS);
		return m == null ? null : m.get(columnType);
	}

	@Override
	@SuppressWarnings("unchecked")
	public void setTaskViewColumnWidth(byte columnType, int width) {
		Map<Byte, Integer> m = (Map<Byte, Integer>) getProperty(COLUMN_WIDTHS);
		Map<Byte, Integer> copy = m == null ? new HashMap<>() : new HashMap<>(m);
		copy.put(columnType, width);
		setProperty(COLUMN_WIDTHS, copy);
	}

	@Override
	public void setNavigatorDividerLocation(int location) {
		setProperty("navigatorDividerLocation", location);
	}

	@Override
	@SuppressWarnings("unchecked")
	public Map<Object, Object> getSectionProperties(Object sectionKey) {
		Map<Object, Map<Object, Object>> m = (Map<Object, Map<Object, Object>>) getProperty(SECTION_PROPERTIES);
		return m == null ? null : m.get(sectionKey);
	}

	@Override
	@SuppressWarnings("unchecked")
	public void setSectionProperties(Object sectionKey, Map<Object, Object> properties) {
		Map<Object, Map<Object, Object>> m = (Map<Object, Map<Object, Object>>) getProperty(SECTION_PROPERTIES);
		Map<Object, Map<Object, Object>> copy = m == null ? new HashMap<>() : new HashMap<>(m);
		if (properties == null) {
			copy.remove(sectionKey);
		} else {
			copy.put(sectionKey, properties);
		}
		setProperty(SECTION_PROPERTIES, copy);
	}

	/** Keeps the current language and formatting in the application's configuration, which writes them when it stops; subclasses also save them on the user. */
	@Override
	public void saveUILanguageAndFormattingOnUser() {
		if (ApplicationConfig.isAvailable() && ApplicationConfig.get() instanceof FileApplicationConfig) {
			ApplicationConfigUILanguageAndFormattingHolder holder = ((FileApplicationConfig) ApplicationConfig.get()).getUILanguageAndFormattingHolder();
			UITranslationService global = UILocaleManager.getInstance().getTranslationService(false);
			holder.setUILanguageTag(global.getUILanguageTag());
			holder.setUIDateFormat(global.getUIDateFormat());
			holder.setUINumberFormat(global.getUINumberFormat());
			holder.setUINegativeNumberFormat(global.getUINegativeNumberFormat());
			holder.setUIFontSize(FontSize.fromPersistent((String) UILocaleManager.getInstance().getUILanguageAndFormattingAsMap().get(UILocaleManager.UILocaleSettingID.UIZoomChooserKey.name())));
		}
	}

}
