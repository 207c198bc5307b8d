// Stand-in for the maker's library com.calnolio.lisa.widgets.listeditor: hears that the rows of a list editor model changed.
package com.calnolio.lisa.widgets.listeditor;

public interface ListEditorModelListener {

	void modelChanged();

	/** A value of the column was changed. */
	void columnValueChanged(int column);
}
