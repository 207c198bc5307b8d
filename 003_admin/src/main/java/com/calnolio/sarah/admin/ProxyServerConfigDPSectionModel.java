/*
 * Section model holding one ProxyConfig that is read from and written to the server under
 * proxyServerConfig. The section's editor edits the value stored under PROXY_CONFIG_KEY;
 * doCommitChanges normalises it and sends it back.
 */
package com.calnolio.sarah.admin;

import com.calnolio.lisa.applicationframe.section.detailpanel.AbstractDPSectionModel;
import com.calnolio.lisa.applicationframe.section.detailpanel.LoadDataException;
import com.calnolio.lisa.web.client.ProxyConfig;
import com.calnolio.lisa.widgets.LNOptionPane;
import com.calnolio.sarah.client.communication.SarahAccessBridge;
import com.calnolio.sarah.shared.communication.framework.ServerAccessException;

import java.security.AccessController;
import java.security.PrivilegedAction;

import ln.base_data.Data;
import ln.base_data.exception.LNException;
import ln.base_data.text.Text;
import ln.imdb.util.LockingException;

/**
 * <p>
 * Detail panel model for configuring a proxy.
 * </p>
 */
public class ProxyServerConfigDPSectionModel extends AbstractDPSectionModel
{
	/**
	 * Package-visible so the section can bind its editor to the same model entry.
	 */
	static final String PROXY_CONFIG_KEY = "proxyConfig";

	@Override
	public void loadData() throws LoadDataException
	{
		ProxyConfig proxyConfig = (ProxyConfig) getBridge().getVirtualSocket().getServerInfo("proxyServerConfig");
		set(PROXY_CONFIG_KEY, proxyConfig);
		// Resets the changed flag so the loaded config is not counted as an edit.
		propHasChanged().set(false);
	}

	@Override
	public void lockPanelData() throws LockingException
	{
		// not used
	}

	@Override
	public void activate()
	{
		// not used
	}

	@Override
	public void deactivate()
	{
		// not used
	}

	@Override
	protected void doAbortChanges()
	{
		// not used
	}

	@Override
	protected boolean doCommitChanges()
	{
		ProxyConfig proxyConfig = (ProxyConfig) get(PROXY_CONFIG_KEY);
		// When authentication is off, the config is rebuilt with null as its last constructor
		// argument, keeping only mode, host, port and the flag.
		if (!proxyConfig.isUseProxyAuthentication())
		{
			proxyConfig = new ProxyConfig(proxyConfig.getUseMode(), proxyConfig.getManualProxyHost(),
					proxyConfig.getManualProxyPort(), proxyConfig.isUseProxyAuthentication(), null);
		}
		set(PROXY_CONFIG_KEY, proxyConfig);

		try
		{
			// Reads the possibly rebuilt config back from the model, so the server gets the same
			// value the model now holds.
			getBridge().getVirtualSocket().setServerInfo("proxyServerConfig", get(PROXY_CONFIG_KEY));
			return true;
		}
		catch (ServerAccessException e)
		{
			// A failure shows an error dialog with Text.NIL as its title and reports false to the
			// caller.
			LNOptionPane.showErrorMessage(context.getXWindow(), (Data) Text.NIL, LNException.getMessageDataFrom(e));
			return false;
		}
	}

	private static SarahAccessBridge getBridge()
	{
		return AccessController.doPrivileged(new PrivilegedAction<SarahAccessBridge>()
		{
			@Override
			public SarahAccessBridge run()
			{
				return SarahAccessBridge.getInstance();
			}
		});
	}
}
