// Stand-in for the maker's library com.calnolio.lisa.widgets.splitpane: a Swing split pane with its parts side by side; shows or hides each part and places the divider.
package com.calnolio.lisa.widgets.splitpane;

public class LeftRightSplitPane extends javax.swing.JSplitPane {

	public LeftRightSplitPane() {
		super(javax.swing.JSplitPane.HORIZONTAL_SPLIT);
	}

	/** The divider's distance in pixels from the left edge. */
	public void setHorizontalDividerLocation(int location) {
		setDividerLocation(location);
	}

	public void setLeftComponentVisible(boolean visible) {
		if (getLeftComponent() != null) {
			getLeftComponent().setVisible(visible);
		}
	}

	public void setRightComponentVisible(boolean visible) {
		if (getRightComponent() != null) {
			getRightComponent().setVisible(visible);
		}
	}
}
