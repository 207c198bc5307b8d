// Stand-in for the maker's library com.calnolio.lisa.panelwidgets: a panel model that keeps its values in a map and tells listeners of changes.
package com.calnolio.lisa.panelwidgets;

import java.beans.PropertyChangeSupport;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import com.calnolio.lisa.beans.PropertyChangeFacade;

public abstract class AbstractPanelModel implements PanelModel {

	private final Map<String, Object> values = new HashMap<>();
	private final PropertyChangeSupport support = new PropertyChangeSupport(this);
	private final PropertyChangeFacade facade = new PropertyChangeFacade(support);

	@Override
	@SuppressWarnings("unchecked")
	public <T> T get(String key) {
		return (T) values.get(key);
	}

	@Override
	public void set(String key, Object value) {
		Object old = values.put(key, value);
		if (!Objects.equals(old, value)) {
			support.firePropertyChange(key, old, value);
		}
	}

	/** All values by key, as kept (a live view). */
	public Map<String, Object> getMap() {
		return values;
	}

	public boolean hasProperty(String key) {
		return values.containsKey(key);
	}

	/** Sets the value without telling the listeners. */
	public void setWithoutFire(String key, Object value) {
		values.put(key, value);
	}

	@Override
	public void firePropertyChange(String key) {
		support.firePropertyChange(key, null, get(key));
	}

	@Override
	public PropertyChangeFacade getPropertyChangeFacade() {
		return facade;
	}
}
