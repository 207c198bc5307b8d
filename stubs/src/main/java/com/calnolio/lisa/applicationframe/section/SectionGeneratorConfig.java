// Stand-in for the maker's library com.calnolio.lisa.applicationframe.section: what a section generator needs: window, container, view settings.
package com.calnolio.lisa.applicationframe.section;

import com.calnolio.lisa.application.viewconfig.AppFrameViewConfig;
import com.calnolio.lisa.applicationframe.UIContainer;

import ln.ui_x.XWindow;

public class SectionGeneratorConfig {

	private final XWindow xWindow;
	private final UIContainer uiContainer;
	private final AppFrameViewConfig appFrameViewConfig;

	public SectionGeneratorConfig(XWindow xWindow, UIContainer uiContainer, AppFrameViewConfig appFrameViewConfig) {
		this.xWindow = xWindow;
		this.uiContainer = uiContainer;
		this.appFrameViewConfig = appFrameViewConfig;
	}

	public XWindow getXWindow() {
		return xWindow;
	}

	public UIContainer getUiContainer() {
		return uiContainer;
	}

	/** The view settings of the container as they are now (a frame gets them at login), else the given ones. */
	public AppFrameViewConfig getAppFrameViewConfig() {
		return uiContainer != null && uiContainer.getAppFrameViewConfig() != null ? uiContainer.getAppFrameViewConfig() : appFrameViewConfig;
	}
}
