// Stand-in for the maker's library com.calnolio.lisa.widgets.combobox: a combo box model over a list of items; fires a property change on selection.
package com.calnolio.lisa.widgets.combobox;

import java.beans.PropertyChangeSupport;
import java.util.Arrays;
import java.util.Collection;
import java.util.Objects;

import javax.swing.DefaultComboBoxModel;

import com.calnolio.lisa.beans.PropertyChangeFacade;

public class DefaultLNComboBoxModel<T> extends DefaultComboBoxModel<T> implements LNComboBoxModel<T> {

	private final PropertyChangeSupport support = new PropertyChangeSupport(this);
	private final PropertyChangeFacade facade = new PropertyChangeFacade(support);
	private final java.beans.VetoableChangeSupport vetoSupport = new java.beans.VetoableChangeSupport(this);

	public DefaultLNComboBoxModel() {
	}

	public DefaultLNComboBoxModel(T[] items) {
		super(items);
	}

	public DefaultLNComboBoxModel(Collection<? extends T> items) {
		setItemList(items);
	}

	public void setItemList(T[] items) {
		setItemList(Arrays.asList(items));
	}

	public void setItemList(Collection<? extends T> items) {
		Object selected = getSelectedItem();
		removeAllElements();
		for (T item : items) {
			addElement(item);
		}
		if (selected != null && getIndexOf(selected) >= 0) {
			setSelectedItem(selected);
		}
	}

	@Override
	public void setSelectedItem(Object item) {
		Object old = getSelectedItem();
		super.setSelectedItem(item);
		if (!Objects.equals(old, item)) {
			support.firePropertyChange(SELECTED_ITEM, old, item);
		}
	}

	@Override
	public PropertyChangeFacade getPropertyChangeFacade() {
		return facade;
	}

	protected void fireSelectedItemChanged(Object source) {
		fireContentsChanged(source, -1, -1);
	}

	protected void fireLNPropertyChange(String name, Object oldValue, Object newValue) {
		support.firePropertyChange(name, oldValue, newValue);
	}

	/** Asks the vetoable listeners; this stand-in registers none, so nothing vetoes. */
	protected void fireLNVetoableChange(String name, Object oldValue, Object newValue) throws java.beans.PropertyVetoException {
		vetoSupport.fireVetoableChange(name, oldValue, newValue);
	}
}
