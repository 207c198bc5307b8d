// Stand-in for the maker's library com.calnolio.lisa.widgets.combobox: a plain stand-in of the UI framework.
package com.calnolio.lisa.widgets.combobox;

public class DefaultPopupSizeController  {

	public DefaultPopupSizeController(int a, int b) {
	}

	public DefaultPopupSizeController() {
	}
}
