// Stand-in for the maker's library com.calnolio.lisa.widgets.mainmenu: a main menu context of one application container.
package com.calnolio.lisa.widgets.mainmenu;

import com.calnolio.lisa.applicationframe.UIContainer;

public abstract class AbstractMainMenuContext implements MainMenuContext {

	private final UIContainer uiContainer;
	private final java.util.List<Runnable> menuRootListeners = new java.util.concurrent.CopyOnWriteArrayList<>();

	protected AbstractMainMenuContext(UIContainer uiContainer) {
		this.uiContainer = uiContainer;
	}

	@Override
	public UIContainer getUIContainer() {
		return uiContainer;
	}

	@Override
	public void addMenuRootListener(Runnable listener) {
		menuRootListeners.add(listener);
	}

	/** The menu root was built anew: the menu shows it. */
	protected void fireMenuRootChanged() {
		for (Runnable r : menuRootListeners) {
			r.run();
		}
	}
}
