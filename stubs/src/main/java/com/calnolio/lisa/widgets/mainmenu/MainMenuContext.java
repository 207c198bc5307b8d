// Stand-in for the maker's library com.calnolio.lisa.widgets.mainmenu: a plain stand-in of the UI framework.
package com.calnolio.lisa.widgets.mainmenu;

public class MainMenuContext  {

	public Object getUIContainer() {
		return null;
	}
}
