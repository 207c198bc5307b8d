// Stand-in for the maker's library com.calnolio.lisa.widgets: a plain stand-in of the UI framework.
package com.calnolio.lisa.widgets;

public class LNDialogPanel  {

	public static com.calnolio.lisa.widgets.LNPanel create() {
		return null;
	}
}
