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
}
