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

	/** Adds a link that runs the action. */
	public void add(com.calnolio.lisa.useraction.UserAction action) {
		if (action instanceof com.calnolio.lisa.useraction.AbstractUserAction) {
			super.add(((com.calnolio.lisa.useraction.AbstractUserAction) action).createHyperLink());
		} else {
			com.calnolio.lisa.widgets.LNHyperlink link = new com.calnolio.lisa.widgets.LNHyperlink(ln.base_data.text.Text.valueOf(String.valueOf(action.getValue(javax.swing.Action.NAME))));
			link.addActionListener(action);
			super.add(link);
		}
	}

	/** Adds a link that runs the action at the given place. */
	public void add(com.calnolio.lisa.useraction.UserAction action, int index) {
		int before = getComponentCount();
		add(action);
		if (getComponentCount() > before && index >= 0 && index < before) {
			Component link = getComponent(before);
			remove(before);
			super.add(link, index);
		}
	}

	public void addSeparator() {
		super.add(new JSeparator(SwingConstants.VERTICAL));
	}
}
