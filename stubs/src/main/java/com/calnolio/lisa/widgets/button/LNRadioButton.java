// Stand-in for the maker's library com.calnolio.lisa.widgets.button: a radio button with a data text, maybe on a panel radio button model.
package com.calnolio.lisa.widgets.button;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.ButtonModel;
import javax.swing.JRadioButton;

import com.calnolio.lisa.beans.PropertyChangeFacade;
import com.calnolio.lisa.widgets.Usable;

import ln.base_data.Data;
import ln.ui_x.XComponent;

public class LNRadioButton extends JRadioButton implements Usable, XComponent {

	public static final String SELECTED = "selected";

	private final java.beans.PropertyChangeSupport support = new java.beans.PropertyChangeSupport(this);
	private final PropertyChangeFacade facade = new PropertyChangeFacade(support);

	public LNRadioButton() {
		addItemListener(e -> support.firePropertyChange(SELECTED, !isSelected(), isSelected()));
	}

	public LNRadioButton(Data<?> text) {
		this();
		setText(text == null ? "" : String.valueOf(text));
	}

	public LNRadioButton(Data<?> text, ButtonModel model) {
		this(text);
		setModel(model);
	}

	public void setText(Data<?> text) {
		setText(text == null ? "" : String.valueOf(text));
	}

	public PropertyChangeFacade getPropertyChangeFacade() {
		return facade;
	}

	/** Makes this button at least as high as the other component. */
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
