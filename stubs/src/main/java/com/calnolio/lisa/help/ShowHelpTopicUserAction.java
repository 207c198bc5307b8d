// Stand-in for the maker's library com.calnolio.lisa.help: a plain stand-in of the UI framework.
package com.calnolio.lisa.help;

public class ShowHelpTopicUserAction  {

	public ShowHelpTopicUserAction(com.calnolio.lisa.ui.UIContext a, com.calnolio.lisa.help.HelpID b, boolean c) {
	}

	public Object createToolbarButton() {
		return null;
	}
}
