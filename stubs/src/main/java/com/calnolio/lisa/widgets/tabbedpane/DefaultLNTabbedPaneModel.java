// Stand-in for the maker's library com.calnolio.lisa.widgets.tabbedpane: a plain stand-in of the UI framework.
package com.calnolio.lisa.widgets.tabbedpane;

public class DefaultLNTabbedPaneModel  {

	public void addTab(java.awt.Component a, ln.base_data.i18n.UIText b) {
	}

	public void addTab(com.calnolio.lisa.widgets.FormPanel a, ln.base_data.i18n.UIText b) {
	}

	public int getCurrentTabIndex() {
		return 0;
	}

	public Object getTabAt(int a) {
		return null;
	}

	public boolean getTabCount() {
		return false;
	}

	public boolean indexOf(com.calnolio.lisa.widgets.FormPanel a) {
		return false;
	}

	public void removeTab(com.calnolio.lisa.widgets.FormPanel a) {
	}

	public void removeTab(int a) {
	}

	private Object currentTab;

	public void insertTab(int a, com.calnolio.lisa.widgets.FormPanel b, ln.base_data.Data<?> c, ln.base_data.other.Symbol d, ln.base_data.text.Text e) {
	}

	public void setCurrentTab(Object a) {
		this.currentTab = a;
	}

	public void setPropertiesAt(int a, ln.base_data.i18n.UIText b, ln.base_data.other.Symbol c, ln.base_data.text.Text d) {
	}
}
