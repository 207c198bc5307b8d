// Stand-in for the maker's library com.calnolio.lisa.widgets.menu: the menu bar of an application frame.
package com.calnolio.lisa.widgets.menu;

import javax.swing.JMenuBar;

import com.calnolio.lisa.applicationframe.FrameUIContainer;

import ln.ui_x.frame.XFrame;

public class LNMenuBar extends JMenuBar {

	public LNMenuBar() {
	}

	public LNMenuBar(XFrame frame, FrameUIContainer container) {
		if (frame != null) {
			frame.setJMenuBar(this);
		}
	}

	private java.awt.Component eastComponent;
	private final java.awt.Component eastGlue = javax.swing.Box.createHorizontalGlue();

	/** Puts a component at the right end of the menu bar, after a glue (null removes both). */
	public void setEastComponent(java.awt.Component component) {
		if (eastComponent != null) {
			remove(eastComponent);
			remove(eastGlue);
		}
		eastComponent = component;
		if (component != null) {
			add(eastGlue);
			add(component);
		}
		revalidate();
		repaint();
	}

	public void removeMenus() {
		removeAll();
		eastComponent = null;
		revalidate();
		repaint();
	}
}
