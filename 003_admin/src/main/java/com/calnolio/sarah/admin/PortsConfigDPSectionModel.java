package com.calnolio.sarah.admin;

import com.calnolio.lisa.applicationframe.section.detailpanel.AbstractDPSectionModel;
import com.calnolio.lisa.applicationframe.section.detailpanel.LoadDataException;
import com.calnolio.lisa.util.NaturalFormattedNumber;
import com.calnolio.lisa.web.shared.LNKeyStore;
import com.calnolio.lisa.web.shared.LNKeyStoreNotValidException;
import com.calnolio.lisa.widgets.LNOptionPane;
import com.calnolio.sarah.client.communication.SarahAccessBridge;
import com.calnolio.sarah.shared.communication.framework.ServerAccessException;

import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.HashMap;
import java.util.Map;

import ln.base_data.exception.LNException;
import ln.base_data.i18n.UIText;
import ln.base_log.Logger;
import ln.imdb.util.LockingException;

/**
 * Loads and stores the port settings of the server's web server through the server info entry "portsConfig". A
 * port of 0 stands for the standard port of its protocol, an IP address for the binding to that address.
 */
public class PortsConfigDPSectionModel extends AbstractDPSectionModel {

	private static final String SERVER_INFO_KEY = "portsConfig";

	@Override
	@SuppressWarnings("unchecked")
	public void loadData() throws LoadDataException {
		final Map<String, Object> ports = (Map<String, Object>) getAccessBridge().getVirtualSocket().getServerInfo(SERVER_INFO_KEY);
		if (ports == null) {
			return;
		}
		for (Map.Entry<String, Object> entry : ports.entrySet()) {
			// the key store is kept in the model as key store, not as its bytes
			if (!"sslKeyStore".equals(entry.getKey())) {
				set(entry.getKey(), entry.getValue());
			}
		}

		final LNKeyStore keyStore = toKeyStore((byte[]) ports.get("sslKeyStore"));
		set("sslKeyStore", keyStore);
		set("keyStoreDescription", keyStore == null ? new com.calnolio.lisa.doc.html.MediaDocument() : keyStore.getDescriptionDocument());
		set("httpsTrustCertificate", false);
		set("bindingPortsEnabled", ports.get("ipAddress") != null);
		set("httpStandardPortEnabled", isStandardPort(ports.get("httpPort")));
		set("httpsStandardPortEnabled", isStandardPort(ports.get("httpsPort")));

		// values written by the load do not count as user changes
		propHasChanged().set(false);
	}

	public void activate() {
		// Nothing to do
	}

	public void deactivate() {
		// Nothing to do
	}

	@Override
	public void lockPanelData() throws LockingException {
		// Nothing to do
	}

	@Override
	protected void doAbortChanges() {
		// Nothing to do
	}

	/**
	 * Sends the settings to the server; a refusal is shown and the commit reported as not done.
	 */
	@Override
	protected boolean doCommitChanges() {
		final Map<String, Object> ports = new HashMap<>();
		ports.put("ipAddress", Boolean.TRUE.equals(get("bindingPortsEnabled")) ? get("ipAddress") : null);
		ports.put("httpEnabled", get("httpEnabled"));
		ports.put("httpPort", Boolean.TRUE.equals(get("httpStandardPortEnabled")) ? new NaturalFormattedNumber(0L, false) : get("httpPort"));
		ports.put("httpsEnabled", get("httpsEnabled"));
		ports.put("httpsPort", Boolean.TRUE.equals(get("httpsStandardPortEnabled")) ? new NaturalFormattedNumber(0L, false) : get("httpsPort"));
		ports.put("httpMonitorEnanbled", get("httpMonitorEnanbled"));
		ports.put("httpsTrustCertificate", Boolean.TRUE.equals(get("httpsTrustCertificate")));
		final LNKeyStore keyStore = (LNKeyStore) get("sslKeyStore");
		ports.put("sslKeyStore", keyStore == null ? null : keyStore.toPersistent());
		try {
			getAccessBridge().getVirtualSocket().setServerInfo(SERVER_INFO_KEY, ports);
		} catch (ServerAccessException e) {
			LNOptionPane.showErrorMessage(this.context.getXWindow(), UIText.DE("Ports"), LNException.getMessageDataFrom(e));
			return false;
		}
		return true;
	}

	private static boolean isStandardPort(Object port) {
		return port instanceof NaturalFormattedNumber && ((NaturalFormattedNumber) port).intValue() == 0;
	}

	/**
	 * @return the key store of the bytes, {@code null} if there are none or they hold no valid key store.
	 */
	private static LNKeyStore toKeyStore(byte[] keyStoreBytes) {
		if (keyStoreBytes == null) {
			return null;
		}
		try {
			return new LNKeyStore(keyStoreBytes);
		} catch (LNKeyStoreNotValidException e) {
			Logger.fatal(e);
			return null;
		}
	}

	private static SarahAccessBridge getAccessBridge() {
		return AccessController.doPrivileged((PrivilegedAction<SarahAccessBridge>) SarahAccessBridge::getInstance);
	}
}
