// Stand-in for the maker's library com.calnolio.lisa.ui: where a piece of UI lives: its window, its application container, its view settings.
package com.calnolio.lisa.ui;

import com.calnolio.lisa.application.viewconfig.AppFrameViewConfig;
import com.calnolio.lisa.applicationframe.UIContainer;
import com.calnolio.lisa.applicationframe.navigation.NavigationPoint;

import ln.ui_x.XWindow;

public interface UIContext {

	XWindow getXWindow();

	default UIContainer getUiContainer() {
		return null;
	}

	default AppFrameViewConfig getAppFrameViewConfig() {
		UIContainer c = getUiContainer();
		return c == null ? null : c.getAppFrameViewConfig();
	}

	void navigateTo(NavigationPoint navigationPoint);
}
