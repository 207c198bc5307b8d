// Stand-in for the maker's library com.calnolio.lisa.update: lets the user pick one of the offered software updates in a modal list dialog; null if none is picked.
package com.calnolio.lisa.update;

import java.awt.Component;
import java.awt.GraphicsEnvironment;
import java.util.List;

import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

import com.calnolio.lisa.ui.UIContext;

public final class ChooseUpdateVersionDialogCreator {

	private ChooseUpdateVersionDialogCreator() {
	}

	/**
	 * Shows the updates (version and build date) and returns the chosen one. Returns null when the list is
	 * empty, the user cancels or nothing is selected, and without a display.
	 */
	public static UpdateInfo showDialog(Object parent, UIContext uiContext, List<UpdateInfo> updates) {
		if (updates == null || updates.isEmpty() || GraphicsEnvironment.isHeadless()) {
			return null;
		}
		String[] labels = new String[updates.size()];
		for (int i = 0; i < labels.length; i++) {
			UpdateInfo u = updates.get(i);
			labels[i] = u.getVersion() + (u.getBuildDate() == null ? "" : " (" + u.getBuildDate() + ")");
		}
		JList<String> list = new JList<>(labels);
		list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		list.setSelectedIndex(0);
		Component owner = parent instanceof Component ? (Component) parent
				: uiContext != null && uiContext.getXWindow() instanceof Component ? (Component) uiContext.getXWindow() : null;
		int answer = JOptionPane.showConfirmDialog(owner, new JScrollPane(list), "Software-Update", JOptionPane.OK_CANCEL_OPTION,
				JOptionPane.PLAIN_MESSAGE);
		if (answer != JOptionPane.OK_OPTION || list.getSelectedIndex() < 0) {
			return null;
		}
		return updates.get(list.getSelectedIndex());
	}
}
