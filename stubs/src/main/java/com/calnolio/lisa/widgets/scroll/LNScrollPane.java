// Stand-in for the maker's library com.calnolio.lisa.widgets.scroll: a scroll pane around a form component.
package com.calnolio.lisa.widgets.scroll;

import java.awt.Component;

import javax.swing.JScrollPane;

public class LNScrollPane extends JScrollPane {

	public LNScrollPane() {
	}

	public LNScrollPane(Component view) {
		super(view);
	}

	public static LNScrollPane create() {
		return new LNScrollPane();
	}

	public static LNScrollPane create(Component view) {
		return new LNScrollPane(view);
	}

	public static LNScrollPane createForInnerFormPanel(Component panel) {
		LNScrollPane pane = new LNScrollPane(panel);
		pane.setBorder(null);
		pane.getVerticalScrollBar().setUnitIncrement(16);
		return pane;
	}
}
