// Stand-in for the maker's library com.calnolio.lisa.widgets.combobox: the model of a tree selection field: the tree, the chosen path, its validation.
package com.calnolio.lisa.widgets.combobox;

import com.calnolio.lisa.selection.SelectionException;

public interface TreeSelectionFieldModel {

	/** Hears the chosen path change. */
	interface SelectionListener {
		void selectionChanged(TreeSelectionFieldTreePath previousSelectionPath, TreeSelectionFieldTreePath selectedPath);
	}

	TreeSelectionFieldTreePath getSelectedPath();

	void setSelectedPath(TreeSelectionFieldTreePath path) throws SelectionException;

	Object toObject(TreeSelectionFieldTreePath path);

	/** The path that leads to the object; EMPTY if the tree does not hold it. */
	TreeSelectionFieldTreePath toTreePath(Object object);

	/** Chooses the path; a path the validator refuses leaves the choice as it was. */
	default TreeSelectionFieldTreePath getSelection() {
		return getSelectedPath();
	}

	default void setSelection(TreeSelectionFieldTreePath path) {
		try {
			setSelectedPath(path);
		} catch (SelectionException e) {
			// refused: keep the current choice
		}
	}

	void addSelectionListener(SelectionListener listener);

	void removeSelectionListener(SelectionListener listener);
}
