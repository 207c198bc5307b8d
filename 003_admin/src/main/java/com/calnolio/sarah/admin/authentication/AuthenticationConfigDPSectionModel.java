/*
 * Loads and saves external-authentication settings through the server info map "authentication".
 * The model keeps the on/off flag and the chosen type itself. Every type-specific delegate reads
 * its own values from the same map, and on commit adds its entries to a new map. Commit runs
 * validateSettings first, may ask the user to confirm, then saves the map and reloads it.
 */
package com.calnolio.sarah.admin.authentication;

import com.calnolio.lisa.applicationframe.section.detailpanel.AbstractDPSectionModel;
import com.calnolio.lisa.applicationframe.section.detailpanel.LoadDataException;
import com.calnolio.lisa.widgets.LNOptionPane;
import com.calnolio.sarah.client.communication.SarahAccessBridge;
import com.calnolio.sarah.client.communication.VirtualSocket;
import com.calnolio.sarah.client.communication.framework.servlet.ServletAccess;
import com.calnolio.sarah.shared.communication.framework.ServerAccessException;
import com.calnolio.sarah.shared.communication.servlet.imdb.admin.AdminAuthenticationServlet;
import com.calnolio.sarah.shared.misc.ExternalAuthenticationType;

import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.HashMap;
import java.util.Map;

import ln.base_data.exception.LNException;
import ln.base_data.i18n.UIText;
import ln.base_data.text.Password;
import ln.base_log.Logger;
import ln.imdb.util.LockingException;

public class AuthenticationConfigDPSectionModel
		extends AbstractDPSectionModel {

	/**
	 * One delegate per type, each holding this model. All four load and commit on every call; the
	 * selected type matters only for validation.
	 */
	private Map<ExternalAuthenticationType, AuthenticationConfigModelDelegate> delegates = Map.of(
			ExternalAuthenticationType.KERBEROS, new KerberosAuthenticationModelDelegate(this),
			ExternalAuthenticationType.JAAS_SSO, new JAASAuthenticationModelDelegate(this),
			ExternalAuthenticationType.AZURE, new AzureAuthenticationModelDelegate(this),
			ExternalAuthenticationType.SAML20, new SamlAuthenticationModelDelegate(this));

	@Override
	public void loadData() throws LoadDataException {
		Map<?, ?> info = loadServerInfo();
		set("useExternalAuthentication", info.get("useExternalAuthentication"));
		set("externalAuthenticationType", info.get("externalAuthenticationType"));

		// Every delegate gets the whole map, not just the one for the selected type.
		delegates.values().forEach(delegate -> delegate.loadData(info));
		// Resets the change flag so loaded values are not treated as edits.
		propHasChanged().set(false);
	}

	@Override
	public void activate() {
	}

	@Override
	public void deactivate() {
	}

	@Override
	public void lockPanelData() throws LockingException {
	}

	@Override
	protected void doAbortChanges() {

	}

	@Override
	protected boolean doCommitChanges() {
		// Validation may show dialogs, and it may set the enable flag back to true before
		// returning false.
		if (!validateSettings()) {
			return false;
		}
		try {
			Map<String, Object> info = new HashMap<>();
			boolean enabled = get("useExternalAuthentication");
			// When disabled, the Azure and Kerberos keys are cleared in the model before the
			// delegates write their entries. The secret becomes Password.NIL rather than null.
			if (!enabled) {
				set("azureClientId", null);
				set("azureAuthority", null);
				set("azureSecretKey", Password.NIL);
				set("azureValidPeriod", null);
				set("domain", null);
				set("kdc", null);
			}
			info.put("useExternalAuthentication", get("useExternalAuthentication"));
			info.put("externalAuthenticationType", get("externalAuthenticationType"));

			// All delegates put into the same map, which is then sent in a single save.
			delegates.values().forEach(delegate -> delegate.commitChanges(info));
			saveServerInfo(info);

			try {
				// Reloading refreshes the model from what the server stored and clears the change
				// flag again.
				loadData();
			} catch (LoadDataException e) {
				// this should never happen
				Logger.fatal(e);
			}
		} catch (ServerAccessException e) {
			// A save failure is shown and reported as a failed commit.
			LNOptionPane.showErrorMessage(context.getXWindow(), UIText.DE("Anwendungen"), LNException.getMessageDataFrom(e));
			return false;
		}
		return true;
	}

	private boolean validateSettings() {
		if (this.<Boolean>get("useExternalAuthentication")) {
			ExternalAuthenticationType type = get("externalAuthenticationType");
			// Enabled with no type chosen is rejected before any delegate runs.
			if (type == null) {
				LNOptionPane.showErrorMessage(context.getXWindow(), UIText.DE("Änderungen speichern"),
											  UIText.DE("Bitte wählen Sie ein Authentifizierungsverfahren!"));
				return false;
			}
			// The selected type's delegate validates; a NIL text means no error.
			UIText validationError = delegateFor(type).validate();
			if (!validationError.isNIL()) {
				LNOptionPane.showErrorMessage(context.getXWindow(), UIText.DE("Änderungen speichern"), validationError);
				return false;
			}
		} else {
			boolean users;
			try {
				// When disabling, the server is asked whether databases still have users relying
				// on external authentication.
				users = ServletAccess.get(AdminAuthenticationServlet.class)
						.executeDatabasesWithExternalAuthenticationUsersExists();
			} catch (ServerAccessException e) {
				LNOptionPane.showErrorMessage(context.getXWindow(),
											  UIText.DE("Änderungen speichern"),
											  UIText.DE("Datenbanken konnten nicht überprüft werden!"));
				// If that check fails, an error is shown but validation still passes, so the
				// commit proceeds.
				return true;
			}
			if (users) {
				boolean cancel = LNOptionPane.showYesNoDialog(context.getUiContainer(), UIText.DE("Änderungen speichern"),
															  UIText.DE("Es existieren noch Nutzer in den Datenbanken, die externe "
																			+ "Authentifizierung verwenden. Wollen Sie die externe"
																			+ " Authentifizierung trotzdem deaktivieren?"));
				// A false dialog result turns external authentication back on in the model and
				// stops the commit. A true result lets the deactivation go ahead.
				if (!cancel) {
					set("useExternalAuthentication", true);
					return false;
				}
			}
		}
		return true;
	}

	private AuthenticationConfigModelDelegate delegateFor(ExternalAuthenticationType type) {
		if (delegates.containsKey(type)) {
			return delegates.get(type);
		} else {
			// Reached only for a type without a delegate; the four known types all have one.
			throw new IllegalArgumentException("Unknown type for panelData delegates: " + type.name());
		}
	}

	private static VirtualSocket getVirtualSocket() {
		return AccessController.doPrivileged((PrivilegedAction<SarahAccessBridge>) SarahAccessBridge::getInstance)
				.getVirtualSocket();
	}

	private static void saveServerInfo(Map<?, ?> info) throws ServerAccessException {
		getVirtualSocket().setServerInfo("authentication", info);
	}

	private static Map<?, ?> loadServerInfo() {
		return (Map<?, ?>) getVirtualSocket().getServerInfo("authentication");
	}
}
