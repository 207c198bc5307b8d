// Stand-in for the maker's library com.calnolio.lisa.widgets.combobox: a combo box model whose items the subclass gives; keeps the selection.
package com.calnolio.lisa.widgets.combobox;

import java.beans.PropertyChangeSupport;
import java.util.Objects;

import javax.swing.AbstractListModel;

import com.calnolio.lisa.beans.PropertyChangeFacade;

public abstract class AbstractLNComboBoxModel<T> extends AbstractListModel<T> implements LNComboBoxModel<T> {

	private final PropertyChangeSupport support = new PropertyChangeSupport(this);
	private final PropertyChangeFacade facade = new PropertyChangeFacade(support);
	private Object selectedItem;
	private boolean readOnly;

	/** A read-only model keeps its selection. */
	public boolean isReadOnly() {
		return readOnly;
	}

	public void setReadOnly(boolean readOnly) {
		this.readOnly = readOnly;
	}

	protected void fireLNPropertyChange(String propertyName, Object oldValue, Object newValue) {
		support.firePropertyChange(propertyName, oldValue, newValue);
	}

	/** All items may have changed. */
	protected void fireTotalChange(Object source) {
		fireContentsChanged(source, 0, Math.max(0, getSize() - 1));
	}

	@Override
	public void setSelectedItem(Object item) {
		Object old = selectedItem;
		selectedItem = item;
		if (!Objects.equals(old, item)) {
			fireContentsChanged(this, -1, -1);
			support.firePropertyChange(SELECTED_ITEM, old, item);
		}
	}

	@Override
	public Object getSelectedItem() {
		return selectedItem;
	}

	@Override
	public PropertyChangeFacade getPropertyChangeFacade() {
		return facade;
	}
}
