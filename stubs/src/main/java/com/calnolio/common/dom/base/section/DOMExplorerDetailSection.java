// Stand-in for the maker's library com.calnolio.common: DOMExplorerDetailSection with the members the project calls, values held in memory.
package com.calnolio.common.dom.base.section;

public class DOMExplorerDetailSection {

	private final java.util.List<DOMUserActions.StatefulUserAction> statefulUserActions = new java.util.ArrayList<>();
	private boolean changed;
	private DOMSectionConfig sectionConfig;

	public void addStatefulUserAction(DOMUserActions.StatefulUserAction action) {
		statefulUserActions.add(action);
		action.updateState();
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
		return changed;
	}

	public void clearChangeFlag() {
		changed = false;
		statefulUserActions.forEach(DOMUserActions.StatefulUserAction::updateState);
	}

	public DOMSectionConfig getSectionConfig() {
		return sectionConfig;
	}

	public Object getXWindowOrNull() {
		return null;
	}
}
