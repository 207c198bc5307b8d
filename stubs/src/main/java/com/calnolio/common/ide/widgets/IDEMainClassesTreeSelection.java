// Stand-in for the maker's library com.calnolio.common: IDEMainClassesTreeSelection with the members the project calls, values held in memory.
package com.calnolio.common.ide.widgets;

public class IDEMainClassesTreeSelection {

	public com.calnolio.common.ide.nodes.mainclasses.IDEMainClass getSelectedMainClass() {
		return null;
	}

	public com.calnolio.document.element.component.Component getComponent() {
		return null;
	}

	public void activate() {
	}

	public void setVisible(boolean a0) {
	}

	public void updateTree(java.util.Map<java.lang.String, java.util.List<com.calnolio.common.ide.nodes.mainclasses.IDEMainClass>> a0) {
	}
}
