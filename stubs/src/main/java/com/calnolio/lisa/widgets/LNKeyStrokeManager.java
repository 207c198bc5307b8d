// Stand-in for the maker's library com.calnolio.lisa.widgets: binds the UI's named key strokes to actions of a component.
package com.calnolio.lisa.widgets;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.KeyStroke;

public final class LNKeyStrokeManager {

	private LNKeyStrokeManager() {
	}

	private static KeyStroke toKeyStroke(LNKeyStroke keyStroke) {
		return keyStroke == null ? null : keyStroke.getKeyStroke();
	}

	public static void addKeyAccelerator(JComponent component, LNKeyStroke keyStroke, ActionListener action) {
		addKeyAccelerator(component, keyStroke, action, JComponent.WHEN_IN_FOCUSED_WINDOW);
	}

	public static void addKeyAccelerator(JComponent component, LNKeyStroke keyStroke, ActionListener action, int condition) {
		KeyStroke ks = toKeyStroke(keyStroke);
		if (ks == null) {
			return;
		}
		component.getInputMap(condition).put(ks, keyStroke.getName());
		component.getActionMap().put(keyStroke.getName(), new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {
				action.actionPerformed(e);
			}
		});
	}

	public static void removeKeyAccelerator(JComponent component, LNKeyStroke keyStroke) {
		if (keyStroke != null) {
			component.getActionMap().remove(keyStroke.getName());
		}
	}
}
