// Stand-in for the maker's library com.calnolio.lisa.widgets: a multi-line text area; usable = editable.
package com.calnolio.lisa.widgets;

import javax.swing.JTextArea;

import ln.ui_x.XComponent;

public class LNTextArea extends JTextArea implements Usable, XComponent {

	public LNTextArea() {
	}

	@Override
	public void setUsable(boolean usable) {
		setEditable(usable);
	}

	@Override
	public boolean isUsable() {
		return isEditable();
	}
}
