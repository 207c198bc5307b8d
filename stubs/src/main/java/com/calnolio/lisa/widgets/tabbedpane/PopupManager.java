// Stand-in for the maker's library com.calnolio.lisa.widgets.tabbedpane: a plain stand-in of the UI framework.
package com.calnolio.lisa.widgets.tabbedpane;

public class PopupManager  {

	public static void showPopup(com.calnolio.lisa.useraction.UserActionList a, Object b, int c, int d, boolean e) {
	}
}
