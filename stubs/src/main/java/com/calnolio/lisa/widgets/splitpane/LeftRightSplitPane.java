// Stand-in for the maker's library com.calnolio.lisa.widgets.splitpane: a plain stand-in of the UI framework.
package com.calnolio.lisa.widgets.splitpane;

public class LeftRightSplitPane extends javax.swing.JSplitPane {

	private boolean rightComponentVisible;

	private boolean leftComponentVisible;

	private int horizontalDividerLocation;

	public void setHorizontalDividerLocation(int a) {
		this.horizontalDividerLocation = a;
	}

	public void setLeftComponentVisible(boolean a) {
		this.leftComponentVisible = a;
	}

	public void setRightComponentVisible(boolean a) {
		this.rightComponentVisible = a;
	}
}
