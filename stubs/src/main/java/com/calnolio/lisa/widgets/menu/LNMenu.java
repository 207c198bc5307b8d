// Stand-in for the maker's library com.calnolio.lisa.widgets.menu: a menu that fills itself from its controller's action list when it opens.
package com.calnolio.lisa.widgets.menu;

import javax.swing.JMenu;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

import com.calnolio.lisa.useraction.UserAction;
import com.calnolio.lisa.useraction.UserActionList;

import ln.base_data.Data;

public class LNMenu extends JMenu {

	private final LNMenuController controller;

	public LNMenu(Data<?> title, LNMenuController controller) {
		super(title == null ? "" : String.valueOf(title).replace("&_", ""));
		this.controller = controller;
		addMenuListener(new MenuListener() {
			@Override
			public void menuSelected(MenuEvent e) {
				removeAll();
				if (LNMenu.this.controller != null) {
					fill(LNMenu.this, LNMenu.this.controller.getUserActionList());
				}
			}

			@Override
			public void menuDeselected(MenuEvent e) {
			}

			@Override
			public void menuCanceled(MenuEvent e) {
			}
		});
	}

	private static void fill(JMenu menu, UserActionList list) {
		if (list == null) {
			return;
		}
		for (Object entry : list.getEntries()) {
			if (entry == null) {
				menu.addSeparator();
			} else if (entry instanceof UserActionList) {
				UserActionList sub = (UserActionList) entry;
				JMenu subMenu = new JMenu(String.valueOf(sub.getTitle()));
				fill(subMenu, sub);
				menu.add(subMenu);
			} else if (!Boolean.FALSE.equals(((UserAction) entry).getValue("visible"))) {
				// An action set invisible is left out of the menu.
				menu.add((UserAction) entry);
			}
		}
	}
}
