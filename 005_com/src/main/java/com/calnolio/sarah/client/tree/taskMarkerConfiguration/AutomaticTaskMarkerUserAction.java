/*
 * Offers a hyperlink that lets the user edit automatic task markers: it loads the current marker
 * containers from AutomaticTaskMarkerServlet, shows them in AutomaticTaskMarkerConfigDialog, and
 * writes the edited list back only when the dialog is confirmed.
 */
package com.calnolio.sarah.client.tree.taskMarkerConfiguration;

import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.widgets.LNHyperlink;
import com.calnolio.sarah.client.communication.framework.ServerAccessUIUtil;
import com.calnolio.sarah.client.communication.framework.servlet.ServletAccess;
import com.calnolio.sarah.client.useraction.ClientUserAction;
import com.calnolio.sarah.shared.communication.framework.ServerAccessException;
import com.calnolio.sarah.shared.communication.servlet.imdb.AutomaticTaskMarkerServlet;
import com.calnolio.sarah.shared.datamodel.task.taskMarkerContainer.AbstractTaskMarkerContainer;

import java.awt.event.ActionEvent;
import java.util.List;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;

public class AutomaticTaskMarkerUserAction extends ClientUserAction {
	/**
	 * This is the only way to obtain this action, since the constructor is private; the action is
	 * wrapped in the returned hyperlink.
	 */
	public static LNHyperlink createHyperlink (UIContext uiContext) {
		return new AutomaticTaskMarkerUserAction(uiContext).createHyperLink();
	}

	private AutomaticTaskMarkerUserAction (UIContext uiContext) {
		super(uiContext, (Data) UIText.DE("Automatische Markierungen bearbeiten"));
	}

	@Override
	protected void doExecute(ActionEvent actionEvent) {
		try {
			final List<AbstractTaskMarkerContainer> containerList = ServletAccess.get(AutomaticTaskMarkerServlet.class).readAutomaticMarkers();
			AutomaticTaskMarkerConfigDialog.TaskMarkerDialogResult dialogResult = AutomaticTaskMarkerConfigDialog.showDialog(getUIContext(), containerList);
			// Cancelling returns before any server write, so the stored markers stay as they were.
			if(dialogResult.wasDialogCanceled()){
				return;
			}
			ServletAccess.get(AutomaticTaskMarkerServlet.class).updateAutomaticMarkers(dialogResult.getContainers());
		} catch(ServerAccessException e){
			// A ServerAccessException from either the read or the update lands here; if the read
			// fails, the dialog is never shown.
			ServerAccessUIUtil.showErrorMessage(getUIContext(), e);
		}
	}
}
