// Stand-in for the maker's library com.calnolio.lisa.widgets: makes the content panel of a dialog (a plain LNPanel; the caller lays it out).
package com.calnolio.lisa.widgets;

public class LNDialogPanel  {

	public static com.calnolio.lisa.widgets.LNPanel create() {
		return new LNPanel();
	}
}
