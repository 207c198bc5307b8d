// Stand-in for the maker's library com.calnolio.lisa.widgets.field: a password field.
package com.calnolio.lisa.widgets.field;

import javax.swing.JPasswordField;

import com.calnolio.lisa.widgets.Usable;

import ln.ui_x.XComponent;

public class LNPasswordField extends JPasswordField implements Usable, XComponent {

	/** The field is fifteen characters wide. */
	public LNPasswordField() {
		setColumns(15);
	}

	public char[] getCompatiblePassword() {
		return getPassword();
	}

	public String getPasswordString() {
		return new String(getPassword());
	}

	@Override
	public void setUsable(boolean usable) {
		setEnabled(usable);
	}

	@Override
	public boolean isUsable() {
		return isEnabled();
	}

	/** The smallest size the layout gives the field; a height of 0 keeps the field's own. */
	public void setMinimumSize(int width, int height) {
		setMinimumSize(new java.awt.Dimension(width, height > 0 ? height : getPreferredSize().height));
	}
}
