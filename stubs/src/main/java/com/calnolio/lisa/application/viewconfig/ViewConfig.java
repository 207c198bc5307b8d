// Stand-in for the maker's library com.calnolio.lisa.application: view settings kept as named properties, with validators per property and copies of the whole.
package com.calnolio.lisa.application.viewconfig;

import java.beans.PropertyChangeSupport;
import java.util.HashMap;
import java.util.Map;

public abstract class ViewConfig implements java.io.Serializable {

	private final Map<String, Object> properties = new HashMap<>();
	private final transient Map<String, ViewConfigValidator> validators = new HashMap<>();
	private final transient PropertyChangeSupport propertyChangeFacade = new PropertyChangeSupport(this);

	public Object getProperty(String key) {
		return properties.get(key);
	}

	public void setProperty(String key, Object value) {
		Object old = properties.put(key, value);
		propertyChangeFacade.firePropertyChange(key, old, value);
	}

	public PropertyChangeSupport getPropertyChangeFacade() {
		return propertyChangeFacade;
	}

	/** Registers the validator that checks the property with this key. */
	public void setValidator(String key, ViewConfigValidator validator) {
		validators.put(key, validator);
	}

	protected abstract ViewConfig newInstanceForCreateCopy();

	public ViewConfig createCopy() {
		ViewConfig copy = newInstanceForCreateCopy();
		copy.properties.putAll(properties);
		return copy;
	}

	/** The properties as a map that can be stored and given to loadFromPersistent. */
	public Map<String, Object> storeToPersistent() {
		return new HashMap<>(properties);
	}

	/** Replaces the properties by the stored ones; null leaves none. */
	public void loadFromPersistent(Map<String, Object> data) {
		properties.clear();
		if (data != null) {
			properties.putAll(data);
		}
		propertyChangeFacade.firePropertyChange(null, null, null);
	}
}
