// Stand-in for the maker's library com.calnolio.lisa.widgets.button: a check box with a data text; usable = enabled.
package com.calnolio.lisa.widgets.button;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.JCheckBox;

import com.calnolio.lisa.beans.PropertyChangeFacade;
import com.calnolio.lisa.widgets.Usable;

import ln.base_data.Data;
import ln.ui_x.XComponent;

public class LNCheckBox extends JCheckBox implements Usable, XComponent, com.calnolio.lisa.widgets.table.LNCellEditor {

	public static final String SELECTED = "selected";

	private final java.beans.PropertyChangeSupport support = new java.beans.PropertyChangeSupport(this);
	private final PropertyChangeFacade facade = new PropertyChangeFacade(support);

	public LNCheckBox() {
		addItemListener(e -> support.firePropertyChange(SELECTED, !isSelected(), isSelected()));
	}

	public void setText(Data<?> text) {
		setText(text == null || text.isNIL() ? "" : String.valueOf(text));
	}

	public LNCheckBox(Data<?> text) {
		this();
		setText(text == null ? "" : String.valueOf(text));
	}

	public LNCheckBox(Data<?> text, boolean selected) {
		this(text);
		setSelected(selected);
	}

	/** A table cell renderer that shows Boolean values as this kind of check box. */
	public com.calnolio.lisa.widgets.table.LNCellRenderer getCellRenderer() {
		return new com.calnolio.lisa.widgets.table.LNCellRenderer();
	}

	public PropertyChangeFacade getPropertyChangeFacade() {
		return facade;
	}

	/** Makes this check box at least as high as the other component. */
	public void setMinimumHeightLike(Component other) {
		Dimension d = getPreferredSize();
		setPreferredSize(new Dimension(d.width, Math.max(d.height, other.getPreferredSize().height)));
	}

	@Override
	public void setUsable(boolean usable) {
		setEnabled(usable);
	}

	@Override
	public boolean isUsable() {
		return isEnabled();
	}
}
