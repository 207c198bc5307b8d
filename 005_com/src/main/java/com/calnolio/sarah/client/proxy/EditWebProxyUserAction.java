/*
 * A user action that, when executed, opens the web proxy settings editor with its UI context, and
 * stores the edited settings unless that editor is cancelled.
 */
package com.calnolio.sarah.client.proxy;

import com.calnolio.lisa.ui.UIContext;
import com.calnolio.sarah.client.useraction.ClientUserAction;

import java.awt.event.ActionEvent;

import ln.base_data.i18n.UIText;

public class EditWebProxyUserAction extends ClientUserAction {
	public EditWebProxyUserAction(UIContext uiContext) {
		super(uiContext, UIText.DE("Proxy-Einstellungen bearbeiten"));
	}

	@Override
	protected void doExecute(ActionEvent anActionEvent) {
		WebProxyDialogCreator.showEditDialog(getUIContext());
	}
}
