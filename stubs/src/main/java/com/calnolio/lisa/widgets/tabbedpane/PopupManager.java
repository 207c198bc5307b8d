// Stand-in for the maker's library com.calnolio.lisa.widgets.tabbedpane: shows a user action list as a popup menu.
package com.calnolio.lisa.widgets.tabbedpane;

import java.awt.Component;

import javax.swing.JMenu;
import javax.swing.JPopupMenu;

import com.calnolio.lisa.useraction.UserAction;
import com.calnolio.lisa.useraction.UserActionList;

public final class PopupManager {

	private PopupManager() {
	}

	public static void showPopup(UserActionList list, Component invoker, int x, int y, boolean relativeToInvoker) {
		JPopupMenu menu = new JPopupMenu();
		for (Object entry : list.getEntries()) {
			if (entry == null) {
				menu.addSeparator();
			} else if (entry instanceof UserActionList) {
				JMenu sub = new JMenu(String.valueOf(((UserActionList) entry).getTitle()));
				for (Object e : ((UserActionList) entry).getEntries()) {
					if (e instanceof UserAction) {
						sub.add((UserAction) e);
					}
				}
				menu.add(sub);
			} else {
				menu.add((UserAction) entry);
			}
		}
		menu.show(invoker, x, y);
	}
}
