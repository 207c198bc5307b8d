// Stand-in for the maker's library com.calnolio.lisa.widgets.service.xwindowservice.swing: a plain stand-in of the UI framework.
package com.calnolio.lisa.widgets.service.xwindowservice.swing;

public class DialogIdUIInitialization  {

	public DialogIdUIInitialization(Object a) {
	}
}
