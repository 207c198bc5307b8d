// Stand-in for the maker's library com.calnolio.lisa.widgets: a plain panel that knows its window.
package com.calnolio.lisa.widgets;

import java.awt.LayoutManager;

import javax.swing.JPanel;

import ln.ui_x.XComponent;

public class LNPanel extends JPanel implements XComponent {

	public LNPanel() {
	}

	public LNPanel(LayoutManager layout) {
		super(layout);
	}

	/** The UI scale changed: lay out again. */
	public void uiScaleContextChanged(com.calnolio.ui_scaling.dto.UIScaleContext context) {
		revalidate();
	}
}
