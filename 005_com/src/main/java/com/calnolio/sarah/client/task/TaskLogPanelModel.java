/*
 * Adapts a task log container to the key-based property model of a detail panel: get and set map
 * string keys to the container's getters and setters, and update swaps in a new container and
 * reports a change. Every change event also marks the owning section as changed. Permission
 * checks, locking, loading, committing and aborting are passed on to the section. The section must
 * be a TaskNodeDPSectionModel for the access checks, because they cast it to that type.
 */
package com.calnolio.sarah.client.task;

import com.calnolio.identifiable.shared.datamodel.IdentifiableView;
import com.calnolio.lisa.applicationframe.section.detailpanel.DPSectionModel;
import com.calnolio.lisa.applicationframe.section.detailpanel.LoadDataException;
import com.calnolio.lisa.doc.html.MediaDocument;
import com.calnolio.lisa.panelwidgets.AbstractPanelModel;
import com.calnolio.sarah.client.communication.SarahAccessBridge;
import com.calnolio.sarah.shared.datamodel.task.TaskLogContainer;
import com.calnolio.sarah.shared.datamodel.task.TaskState;

import java.security.AccessController;
import java.security.PrivilegedAction;

import ln.base_data.time.point.Date;
import ln.base_data.time.point.TimeOfDay;
import ln.base_util.Util;
import ln.imdb.util.LockingException;

public class TaskLogPanelModel extends AbstractPanelModel {
	/**
	 * Creation keys can only be read; set accepts only the last-change and description keys.
	 */
	static final String creationUserKey = "key_creationUser";
	static final String creationDayKey = "key_creationDay";
	static final String creationTimeKey = "key_creationTime";
	static final String lastChangeUserKey = "key_lastChangeUser";
	static final String lastChangeDayKey = "key_lastChangeDay";
	static final String lastChangeTimeKey = "key_lastChangeTime";
	static final String descriptionKey = "key_description";

	/**
	 * Not final, because update replaces the whole container.
	 */
	private TaskLogContainer logContainer;

	private final DPSectionModel section;

	public TaskLogPanelModel(TaskLogContainer logContainer, DPSectionModel section) {
		this.logContainer = logContainer;
		this.section = section;
	}

	/**
	 * Replaces the container and fires at most one event. The checks run in field order and stop
	 * at the first difference, so if both the creation user and the description differ, only
	 * creationUserKey fires. A change of container class with all fields equal is reported under
	 * descriptionKey. newData must not be null.
	 */
	public void update(TaskLogContainer newData) {
		final TaskLogContainer oldData = logContainer;
		logContainer = newData;
		if (!Util.equals(newData.getLogCreationUser(), oldData.getLogCreationUser())) {
			firePropertyChange(creationUserKey);
		} else if (!Util.equals(newData.getLogCreationDay(), oldData.getLogCreationDay())) {
			firePropertyChange(creationDayKey);
		} else if (!Util.equals(newData.getLogCreationTime(), oldData.getLogCreationTime())) {
			firePropertyChange(creationTimeKey);
		} else if (!Util.equals(newData.getLastChangeUser(), oldData.getLastChangeUser())) {
			firePropertyChange(lastChangeUserKey);
		} else if (!Util.equals(newData.getLastChangeDay(), oldData.getLastChangeDay())) {
			firePropertyChange(lastChangeDayKey);
		} else if (!Util.equals(newData.getLastChangeTime(), oldData.getLastChangeTime())) {
			firePropertyChange(lastChangeTimeKey);
		} else if (!Util.equals(newData.getDescription(), oldData.getDescription()) || !newData.getClass().equals(oldData.getClass())) {
			firePropertyChange(descriptionKey);
		}
	}

	@Override
	public void set(String key, Object propertyValue) {
		// Equal values return before the key is checked. Setting a creation key to its current
		// value is therefore a silent no-op, while a different value throws.
		if (Util.equals(propertyValue, get(key))) {
			return;
		}
		if (lastChangeUserKey.equals(key)) {
			logContainer.setLastChangeUser(propertyValue);
		} else if (lastChangeDayKey.equals(key)) {
			logContainer.setLastChangeDay((Date) propertyValue);
		} else if (lastChangeTimeKey.equals(key)) {
			logContainer.setLastChangeTime((TimeOfDay) propertyValue);
		} else if (descriptionKey.equals(key)) {
			logContainer.setDescription((MediaDocument) propertyValue);
		} else {
			throw new IllegalArgumentException("unknown property " + key);
		}
		firePropertyChange(key);
	}

	@Override
	public Object get(String key) {
		if (creationUserKey.equals(key)) {
			return logContainer.getLogCreationUser();
		} else if (creationDayKey.equals(key)) {
			return logContainer.getLogCreationDay();
		} else if (creationTimeKey.equals(key)) {
			return logContainer.getLogCreationTime();
		} else if (lastChangeUserKey.equals(key)) {
			return logContainer.getLastChangeUser();
		} else if (lastChangeDayKey.equals(key)) {
			return logContainer.getLastChangeDay();
		} else if (lastChangeTimeKey.equals(key)) {
			return logContainer.getLastChangeTime();
		} else if (descriptionKey.equals(key)) {
			return logContainer.getDescription();
		}
		throw new IllegalArgumentException("unknown property " + key);
	}

	@Override
	public void firePropertyChange(String propertyName) {
		// Every event, including those from update and set, also raises the section's changed
		// flag; resetChangedFlag clears it again.
		super.firePropertyChange(propertyName);
		section.propHasChanged().set(true);
	}

	boolean hasFullAccess2() {
		return ((TaskNodeDPSectionModel) section).hasFullAccess();
	}

	boolean canEdit() {
		// Full access wins. Otherwise state 2 or missing arranger access denies, and only then is
		// the log's creator compared with the current user.
		final byte taskState = ((TaskState) section.get("KEY_state")).byteValue();
		if (hasFullAccess2()) {
			return true;
		}
		if (taskState == 2 || !((TaskNodeDPSectionModel) section).hasArrangerAccess()) {
			return false;
		}
		return Util.equals(logContainer.getLogCreationUser(), getAccessBridge().getUser());
	}

	boolean canView() {
		// Anyone who can edit can also view; otherwise the section's view check decides.
		return canEdit() || ((TaskNodeDPSectionModel)section).hasViewAccess();
	}

	TaskLogContainer getLogContainer() {
		return logContainer;
	}

	String getLogKey() {
		// Asks the container for the key that belongs to the object ID of the explorer's current
		// node, which must be an IdentifiableView.
		return logContainer.getLogKey(((IdentifiableView) section.getContext().getCurrentExplorerNode()).getObjectID());
	}

	void lockPanelData() throws LockingException {
		section.lockPanelData();
	}

	void loadPanelData() throws LoadDataException {
		section.loadData();
	}

	void abortChanges() {
		section.abortChanges();
	}

	void commitChanges() {
		section.commitChanges();
	}

	void resetChangedFlag() {
		section.propHasChanged().set(false);
	}

	private static SarahAccessBridge getAccessBridge() {
		// Fetches the bridge singleton inside doPrivileged, so the lookup runs with this class's
		// own permissions rather than those of its callers.
		return AccessController.doPrivileged((PrivilegedAction<SarahAccessBridge>) SarahAccessBridge::getInstance);
	}

}
