// Stand-in for the maker's library com.calnolio.lisa.applicationframe.toolbar: a plain stand-in of the UI framework.
package com.calnolio.lisa.applicationframe.toolbar;

public class ToolBarGroup  {

	public ToolBarGroup(String a) {
	}

	public void add(java.awt.Component a) {
	}

	public void addSeparator() {
	}
}
