// Stand-in for the maker's library com.calnolio.lisa.widgets: the size of a selection field's popup (width and height, or the default); the plain Swing popups of this stand-in keep their own size, so the size is not kept.
package com.calnolio.lisa.widgets.combobox;

public class DefaultPopupSizeController  {

	public DefaultPopupSizeController(int width, int height) {
	}

	public DefaultPopupSizeController() {
	}
}
