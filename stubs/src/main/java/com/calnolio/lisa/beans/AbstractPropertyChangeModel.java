// Stand-in for the maker's library com.calnolio.lisa.beans: base of a model that tells listeners about changed properties (java.beans.PropertyChangeSupport).
package com.calnolio.lisa.beans;

public abstract class AbstractPropertyChangeModel  {

	private final java.beans.PropertyChangeSupport support = new java.beans.PropertyChangeSupport(this);

	public void addPropertyChangeListener(java.beans.PropertyChangeListener listener) {
		support.addPropertyChangeListener(listener);
	}

	public void removePropertyChangeListener(java.beans.PropertyChangeListener listener) {
		support.removePropertyChangeListener(listener);
	}

	protected void firePropertyChange(String propertyName, Object oldValue, Object newValue) {
		support.firePropertyChange(propertyName, oldValue, newValue);
	}
}
