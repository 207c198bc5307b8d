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

	/** Puts a component at the right end of the menu bar (null removes it). */
	public void setEastComponent(java.awt.Component component) {
		if (eastComponent != null) {
			remove(eastComponent);
		}
		eastComponent = component;
		if (component != null) {
			add(javax.swing.Box.createHorizontalGlue());
			add(component);
		}
		revalidate();
	}

	public void removeMenus() {
		removeAll();
		revalidate();
	}
}
