// Stand-in for the maker's library com.calnolio.lisa.widgets.mainmenu: the panel that lists the workspaces (main menu) on the left of an application frame.
package com.calnolio.lisa.widgets.mainmenu;

import java.awt.BorderLayout;

import com.calnolio.lisa.applicationframe.navigation.NavigationController;
import com.calnolio.lisa.applicationframe.section.Section;
import com.calnolio.lisa.widgets.LNPanel;

public class WorkspaceNavigationPanel extends LNPanel implements Section<Object, Object> {

	public static final String KEY = "mainMenu";

	private final MainMenuContext mainMenuContext;

	public WorkspaceNavigationPanel(MainMenuContext mainMenuContext) {
		super(new BorderLayout());
		this.mainMenuContext = mainMenuContext;
	}

	public MainMenuContext getMainMenuContext() {
		return mainMenuContext;
	}

	@Override
	public String getKey() {
		return KEY;
	}

	@Override
	public NavigationController getNavigationController() {
		return null;
	}
}
