// Stand-in for the maker's library com.calnolio.lisa.help: an action that opens the help topic of an ID.
package com.calnolio.lisa.help;

import java.awt.event.ActionEvent;

import com.calnolio.lisa.useraction.AbstractUserAction;
import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.widgets.LNButton;

import ln.base_data.i18n.UIText;
import ln.base_data.text.Text;

public class ShowHelpTopicUserAction extends AbstractUserAction {

	private final HelpID helpID;

	public ShowHelpTopicUserAction(UIContext context, HelpID helpID, boolean withTitle) {
		super(context, withTitle ? UIText.DE("Hilfe") : Text.NIL);
		this.helpID = helpID;
	}

	@Override
	protected void doExecute(ActionEvent e) {
		HelpManager manager = HelpManager.getInstance();
		if (manager != null) {
			manager.showHelp(getUIContext(), helpID);
		}
	}

	public LNButton createToolbarButton() {
		LNButton button = new LNButton(getTitle());
		button.addActionListener(this);
		return button;
	}
}
