// Stand-in for the maker's library com.calnolio.common: DOMExplorerDetailSection with the members the project calls, values held in memory.
package com.calnolio.common.dom.base.section;

public class DOMExplorerDetailSection {

	public void addStatefulUserAction(Object a0) {
	}

	public Object getCurrentDOMRoot() {
		return null;
	}

	public ln.ui_x.XWindow getXWindow() {
		return null;
	}

	public com.calnolio.lisa.ui.UIContext getUIContext() {
		return null;
	}

	public boolean hasChanged() {
		return false;
	}

	public void clearChangeFlag() {
	}

	public Object getSectionConfig() {
		return null;
	}

	public Object getXWindowOrNull() {
		return null;
	}
}
