// Stand-in for the maker's library com.calnolio.lisa.panelwidgets: a model of named values that the panel widgets show and edit.
package com.calnolio.lisa.panelwidgets;

import com.calnolio.lisa.beans.PropertyChangeFacade;

public interface PanelModel {

	<T> T get(String key);

	void set(String key, Object value);

	default Object getValue(String key) {
		return get(key);
	}

	void firePropertyChange(String key);

	PropertyChangeFacade getPropertyChangeFacade();
}
