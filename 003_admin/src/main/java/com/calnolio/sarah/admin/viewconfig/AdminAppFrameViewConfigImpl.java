/*
 * Saves the UI language and formatting as the parent class does, then also writes them to the user
 * record on the backend. It reads the session user, wraps the servlet update in a runnable, and
 * runs that runnable behind a please-wait dialog.
 */
package com.calnolio.sarah.admin.viewconfig;

import com.calnolio.lisa.application.viewconfig.AppFrameViewConfigImpl;
import com.calnolio.lisa.application.viewconfig.ViewConfig;
import com.calnolio.lisa.locale.UILocaleManager;
import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.ui.UIController;
import com.calnolio.sarah.client.communication.SarahAccessBridge;
import com.calnolio.sarah.client.communication.framework.ServerAccessUIUtil;
import com.calnolio.sarah.client.communication.framework.servlet.ServerAccessRunnable;
import com.calnolio.sarah.client.communication.framework.servlet.ServletAccess;
import com.calnolio.sarah.shared.communication.framework.ServerAccessException;
import com.calnolio.sarah.shared.communication.servlet.imdb.admin.AdminUserServlet;
import com.calnolio.user.shared.misc.SessionUser;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;

public class AdminAppFrameViewConfigImpl extends AppFrameViewConfigImpl {

	@Override
	protected ViewConfig newInstanceForCreateCopy() {
		// Returning this subclass means copies keep the extra backend save.
		return new AdminAppFrameViewConfigImpl();
	}

	/**
	 * Overwrite of super method to additionally save the locale on the user in the backend instance.
	 */
	@Override
	public void saveUILanguageAndFormattingOnUser() {
		super.saveUILanguageAndFormattingOnUser();
		// The context is taken before the server call because the please-wait dialog needs it.
		UIContext uiContext = UIController.getInstance().getCurrentUIContainer().getUIContext();
		// If a ServerAccessException is raised here, the method ends quietly and the parent's save
		// still stands.
		try {
			// get session user
			SessionUser sessionUser = SarahAccessBridge.getInstance().getVirtualSocket().readSessionInformation().getSessionUser();

			// create runnable for server communication
			ServerAccessRunnable serverAccessRunnable = () -> {
				AdminUserServlet userServlet = ServletAccess.get(AdminUserServlet.class);
				// The map is read when the runnable runs, not when it is created, and the update
				// is keyed by the session user's object ID.
				userServlet.executeUpdateUILanguageAndFormatting(sessionUser.getObjectID(), UILocaleManager.getInstance().getUILanguageAndFormattingAsMap());
			};

			// save user locale with a please wait dialog
			ServerAccessUIUtil.executeServerAccessLambdaDisplayingPleaseWaitDialog(uiContext, (Data) UIText.DE("Sprache der Benutzeroberfl\u00e4che"), serverAccessRunnable);
		}
		catch (ServerAccessException e) {}
	}

}
