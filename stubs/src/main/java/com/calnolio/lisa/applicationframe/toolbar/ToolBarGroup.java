// Stand-in for the maker's library com.calnolio.lisa.applicationframe.toolbar: a named group of toolbar components.
package com.calnolio.lisa.applicationframe.toolbar;

import java.awt.Component;
import java.awt.FlowLayout;

import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;

public class ToolBarGroup extends JPanel {

	private final String key;

	public ToolBarGroup(String key) {
		super(new FlowLayout(FlowLayout.LEFT, 4, 0));
		this.key = key;
		setOpaque(false);
	}

	public String getKey() {
		return key;
	}

	@Override
	public Component add(Component component) {
		return super.add(component);
	}

	public void addSeparator() {
		super.add(new JSeparator(SwingConstants.VERTICAL));
	}
}
