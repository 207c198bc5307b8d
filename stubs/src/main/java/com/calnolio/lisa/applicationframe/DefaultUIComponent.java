// Stand-in for the maker's library com.calnolio.lisa.applicationframe: the content of an application container: its context, navigation and sections.
package com.calnolio.lisa.applicationframe;

import com.calnolio.lisa.applicationframe.navigation.NavigationManager;
import com.calnolio.lisa.ui.UIContext;

public class DefaultUIComponent {

	private final UIContainer uiContainer;
	private final UIContext uiContext;
	private final NavigationManager navigationManager;
	private final SectionManager sectionManager;

	public DefaultUIComponent(UIContainer uiContainer, UIContext uiContext, NavigationManager navigationManager, SectionManager sectionManager) {
		this.uiContainer = uiContainer;
		this.uiContext = uiContext;
		this.navigationManager = navigationManager;
		this.sectionManager = sectionManager;
	}

	public UIContainer getUiContainer() {
		return uiContainer;
	}

	public UIContext getUIContext() {
		return uiContext;
	}

	public NavigationManager getNavigationManager() {
		return navigationManager;
	}

	public SectionManager getSectionManager() {
		return sectionManager;
	}
}
