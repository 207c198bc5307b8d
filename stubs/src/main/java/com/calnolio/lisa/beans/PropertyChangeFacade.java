// Stand-in for the maker's library com.calnolio.lisa.beans: lets callers add and remove listeners of a PropertyChangeSupport, nothing more.
package com.calnolio.lisa.beans;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

public class PropertyChangeFacade {

	private final PropertyChangeSupport support;

	public PropertyChangeFacade(PropertyChangeSupport support) {
		this.support = support;
	}

	public void addPropertyChangeListener(PropertyChangeListener listener) {
		support.addPropertyChangeListener(listener);
	}

	public void addPropertyChangeListener(String property, PropertyChangeListener listener) {
		support.addPropertyChangeListener(property, listener);
	}

	public void removePropertyChangeListener(PropertyChangeListener listener) {
		support.removePropertyChangeListener(listener);
	}

	public void removePropertyChangeListener(String property, PropertyChangeListener listener) {
		support.removePropertyChangeListener(property, listener);
	}
}
