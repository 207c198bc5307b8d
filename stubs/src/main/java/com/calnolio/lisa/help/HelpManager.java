// Stand-in for the maker's library com.calnolio.lisa.help: a plain stand-in of the UI framework.
package com.calnolio.lisa.help;

public class HelpManager  {

	public static final Object APPLICATION_COMPONENT_ID = null;

	public static void addNewElementHelpButton(com.calnolio.lisa.help.HelpIDHolder a, com.calnolio.lisa.ui.UIContext b, com.calnolio.lisa.widgets.layout.FormLayout c, com.calnolio.lisa.widgets.FormPanel d, int e, int f) {
	}

	public static Object getInstance() {
		return null;
	}
}
