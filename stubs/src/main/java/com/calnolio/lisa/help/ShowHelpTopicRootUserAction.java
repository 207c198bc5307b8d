// Stand-in for the maker's library com.calnolio.lisa.help: a menu action that opens one root topic of the help.
package com.calnolio.lisa.help;

import java.awt.event.ActionEvent;

import com.calnolio.lisa.useraction.AbstractUserAction;
import com.calnolio.lisa.ui.UIContext;

public class ShowHelpTopicRootUserAction extends AbstractUserAction {

	private final HelpTopicRootImpl helpTopicRoot;

	public ShowHelpTopicRootUserAction(UIContext context, HelpTopicRootImpl helpTopicRoot) {
		super(context, helpTopicRoot.getTitle());
		this.helpTopicRoot = helpTopicRoot;
	}

	@Override
	protected void doExecute(ActionEvent e) {
		HelpManager manager = HelpManager.getInstance();
		if (manager != null) {
			manager.showHelp(getUIContext(), helpTopicRoot);
		}
	}
}
