// Stand-in for the maker's library com.calnolio.lisa.panelwidgets: the model of a field whose value has a text per language.
package com.calnolio.lisa.panelwidgets;

public interface LocalizableFieldModel<T> {

	T getValue();

	void setValue(T value);
}
