// Stand-in for the maker's library com.calnolio.lisa.panelwidgets: keeps values and listeners for a panel model that delegates to it.
package com.calnolio.lisa.panelwidgets;

import java.beans.PropertyChangeSupport;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import com.calnolio.lisa.beans.PropertyChangeFacade;

public class PanelModelSupport implements PanelModel {

	private final Map<String, Object> values = new HashMap<>();
	private final PropertyChangeSupport support;
	private final PropertyChangeFacade facade;

	public PanelModelSupport(Object source) {
		support = new PropertyChangeSupport(source);
		facade = new PropertyChangeFacade(support);
	}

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

	@Override
	public void firePropertyChange(String key) {
		support.firePropertyChange(key, null, get(key));
	}

	@Override
	public PropertyChangeFacade getPropertyChangeFacade() {
		return facade;
	}
}
