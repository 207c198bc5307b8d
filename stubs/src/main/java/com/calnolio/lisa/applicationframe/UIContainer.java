// Stand-in for the maker's library com.calnolio.lisa.applicationframe: a plain stand-in of the UI framework.
package com.calnolio.lisa.applicationframe;

public class UIContainer  {

	private java.awt.Component appFrameViewConfig;

	public Object createSectionGeneratorConfig() {
		return null;
	}

	public Object getAppFrameViewConfig() {
		return null;
	}

	public com.calnolio.lisa.applicationframe.ApplicationFrameProperties getApplicationFrameProperties() {
		return null;
	}

	public com.calnolio.lisa.widgets.menu.LNMenuBar getOrCreateLNMenuBar() {
		return null;
	}

	public Object getSectionManager() {
		return null;
	}

	public Object getStatusBar() {
		return null;
	}

	public com.calnolio.lisa.ui.UIContext getUIContext() {
		return null;
	}

	public Object getXWindow() {
		return null;
	}

	public void initializeNavigationPanel(com.calnolio.lisa.applicationframe.UIContainer a, boolean b) {
	}

	public void setAppFrameViewConfig(java.awt.Component a) {
		this.appFrameViewConfig = a;
	}

	public void setLoginInformation(ln.base_data.text.Name a, ln.base_data.text.Text b, boolean c) {
	}

	public void storePropertiesInViewConfiguration() {
	}

	public void workspaceNavigatorLogIn(com.calnolio.lisa.widgets.mainmenu.WorkspaceNavigationPanel a) {
	}

	public void workspaceNavigatorLogOff() {
	}
}
