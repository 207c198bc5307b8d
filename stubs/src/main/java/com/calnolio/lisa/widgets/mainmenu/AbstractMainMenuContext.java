// Stand-in for the maker's library com.calnolio.lisa.widgets.mainmenu: a plain stand-in of the UI framework.
package com.calnolio.lisa.widgets.mainmenu;

public abstract class AbstractMainMenuContext  {

	public AbstractMainMenuContext(com.calnolio.lisa.applicationframe.UIContainer a) {
	}
}
