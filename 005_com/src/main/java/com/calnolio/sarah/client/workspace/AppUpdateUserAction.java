/*
 * Offers a user action that updates one app to its newest version. createHyperlink builds the
 * action from the current node of the app workspace model and sets its visibility from that model.
 * doExecute asks for confirmation, then calls the apps servlet inside a please-wait helper. Server
 * failures are reported in dialogs instead of being thrown.
 */
package com.calnolio.sarah.client.workspace;

import com.calnolio.actor.ActorRuntimeException;
import com.calnolio.lisa.applicationframe.section.detailpanel.DPSectionModel;
import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.widgets.LNHyperlink;
import com.calnolio.lisa.widgets.LNOptionPane;
import com.calnolio.lisa.widgets.dialogs.pleasewait.PleaseWaitFactory;
import com.calnolio.sarah.client.communication.framework.ServerAccessUIUtil;
import com.calnolio.sarah.client.communication.framework.servlet.ServletAccess;
import com.calnolio.sarah.client.useraction.ClientUserAction;
import com.calnolio.sarah.shared.app.YouniversalAppSectionClass;
import com.calnolio.sarah.shared.communication.framework.ServerAccessException;
import com.calnolio.sarah.shared.communication.servlet.imdb.YouniversalAppsServlet;

import java.awt.event.ActionEvent;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.text.NameData;
import ln.base_data.text.TextBlock;

public final class AppUpdateUserAction extends ClientUserAction {

	/**
	 * The app's object id and name are captured at creation; the id is sent to the server and the
	 * name fills the dialog texts.
	 */
	private final long appId;
	private final NameData<?> appName;


	/**
	 * Private, so instances exist only through createHyperlink.
	 */
	private AppUpdateUserAction(UIContext uiContext, long appId, NameData<?> appName) {
		super(uiContext, UIText.DE("App auf neueste Version aktualisieren"));
		this.appId = appId;
		this.appName = appName;
	}

	public static LNHyperlink createHyperlink(UIContext context, DPSectionModel model) {
		// The model must be a YouniversalAppWorkspaceManagerDPSectionModel whose current node has
		// a YouniversalAppSectionClass. Without enabled assertions, a wrong model fails at the
		// cast below with ClassCastException.
		assert model instanceof YouniversalAppWorkspaceManagerDPSectionModel;
		YouniversalAppSectionClass clazz = (YouniversalAppSectionClass) ((YouniversalAppWorkspaceManagerDPSectionModel) model).getCurrentNode().getSectionClass();

		AppUpdateUserAction action = new AppUpdateUserAction(context, clazz.objectId(), clazz.getName());
		// The "showAppUpdateLink" value must be a Boolean; a null value fails when it is unboxed.
		action.setVisible((Boolean) model.get("showAppUpdateLink"));
		
		return action.createHyperLink();
	}

	@Override
	protected void doExecute(ActionEvent e) {
		// The %1 placeholder is replaced by the app name, so the question names the app being
		// updated.
		boolean answer = LNOptionPane.showYesNoDialog(getUIContext().getUiContainer(), getName(), (Data) UIText.textDE(
				"Soll die App '%1' wirklich auf die neueste Version aktualisiert werden?" +
						" Prüfen Sie ggf. vorher die Release Notes der App.")
				.param("%1", appName).build());

		// Nothing reaches the server unless the user answers yes.
		if (answer) {
			PleaseWaitFactory.showIfNecessary(getUIContext(), (Data) UIText.textDE("App '%1' aktualisieren").param("%1", appName).build(),
					() -> {
							try {
								// The update runs inside the lambda given to the please-wait
								// helper. The success message is shown only after the servlet call
								// returns without an exception.
								ServletAccess.get(YouniversalAppsServlet.class).updateApp(appId);
								LNOptionPane.showInformationMessage(getUIContext().getUiContainer(),
										UIText.DE("Aktualisieren (DE:Update)"),
										UIText.DE("Die App wurde aktualisiert. Die Benutzeroberfläche wird neu geladen."));
							} catch (ServerAccessException ex) {
								// When the server wrapped an ActorRuntimeException, its failure
								// message is shown directly. All other access failures go to the
								// generic error helper.
								if (ex.getTargetException() instanceof ActorRuntimeException) {
									ActorRuntimeException targetException = (ActorRuntimeException) ex.getTargetException();
									LNOptionPane.showErrorMessage(getUIContext().getXWindow(), TextBlock.valueOf(targetException.failure().message()));
								} else {
									ServerAccessUIUtil.showErrorMessage(getUIContext(), ex);
								}
							}
					});
		}
	}
}
