// Stand-in for the maker's library com.calnolio.lisa.ui: a plain stand-in of the UI framework.
package com.calnolio.lisa.ui;

public class UIController  {

	public UIController(Object a) {
	}

	public Object getCurrentUIContainer() {
		return null;
	}

	public static UIController getInstance() {
		return null;
	}

	public static boolean isInstalled() {
		return false;
	}
}
