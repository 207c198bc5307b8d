// Stand-in for the maker's library com.calnolio.lisa.help: a plain stand-in of the UI framework.
package com.calnolio.lisa.help;

public class ShowHelpTopicRootUserAction  {

	public ShowHelpTopicRootUserAction(Object a, com.calnolio.lisa.help.HelpTopicRootImpl b) {
	}
}
