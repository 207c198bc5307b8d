// Stand-in for the maker's library com.calnolio.lisa.widgets.menu: a plain stand-in of the UI framework.
package com.calnolio.lisa.widgets.menu;

public class LNMenuBar extends javax.swing.JMenuBar {

	public LNMenuBar(ln.ui_x.frame.XFrame a, com.calnolio.lisa.applicationframe.FrameUIContainer b) {
	}

	public void removeMenus() {
	}
}
