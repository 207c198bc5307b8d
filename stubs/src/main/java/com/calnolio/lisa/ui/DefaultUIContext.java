// Stand-in for the maker's library com.calnolio.lisa.ui: a UI context of a window and (maybe) an application container.
package com.calnolio.lisa.ui;

import com.calnolio.lisa.application.viewconfig.AppFrameViewConfig;
import com.calnolio.lisa.applicationframe.UIContainer;
import com.calnolio.lisa.applicationframe.navigation.NavigationPoint;

import ln.ui_x.XWindow;

public class DefaultUIContext implements UIContext {

	private final XWindow xWindow;
	private final UIContainer uiContainer;

	public DefaultUIContext(XWindow xWindow, UIContainer uiContainer) {
		this.xWindow = xWindow;
		this.uiContainer = uiContainer;
	}

	@Override
	public XWindow getXWindow() {
		return xWindow;
	}

	@Override
	public UIContainer getUiContainer() {
		return uiContainer;
	}

	@Override
	public AppFrameViewConfig getAppFrameViewConfig() {
		return uiContainer == null ? null : uiContainer.getAppFrameViewConfig();
	}

	@Override
	public void navigateTo(NavigationPoint navigationPoint) {
		if (uiContainer != null) {
			uiContainer.navigateTo(navigationPoint);
		}
	}
}
