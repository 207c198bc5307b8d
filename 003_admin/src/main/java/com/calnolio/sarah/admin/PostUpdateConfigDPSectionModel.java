/*
 * Section model behind the post-update export setting: loadData copies the dummy_export entry of
 * the server's postUpdateConfig map into the model, and doCommitChanges sends the model's current
 * value back under the same server key. Locking, activation and abort need no work here.
 */
package com.calnolio.sarah.admin;

import com.calnolio.lisa.applicationframe.section.detailpanel.AbstractDPSectionModel;
import com.calnolio.lisa.applicationframe.section.detailpanel.LoadDataException;
import com.calnolio.lisa.widgets.LNOptionPane;
import com.calnolio.sarah.client.communication.SarahAccessBridge;
import com.calnolio.sarah.shared.communication.framework.ServerAccessException;

import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.Map;

import ln.base_data.Data;
import ln.base_data.exception.LNException;
import ln.base_data.i18n.UIText;
import ln.imdb.util.LockingException;

/**
 * <p>
 * Reads if the PostUpdate config is set or not.
 * </p>
 */
public class PostUpdateConfigDPSectionModel extends AbstractDPSectionModel
{

	@Override
	protected boolean doCommitChanges()
	{
		try
		{
			// Only the single value is sent, while loadData receives a map that contains it.
			getBridge().getVirtualSocket().setServerInfo("postUpdateConfig", get("dummy_export"));
			return true;
		}
		catch (ServerAccessException e)
		{
			// The section's link handler turns this false result into an IllegalStateException.
			LNOptionPane.showErrorMessage(context.getXWindow(), (Data) UIText.DE("Export nach Update"),
					LNException.getMessageDataFrom(e));
			return false;
		}
	}

	@Override
	protected void doAbortChanges()
	{
		// nothing to do
	}

	@Override
	public void loadData() throws LoadDataException
	{
		Map<String, Object> postUpdateConfig =
				(Map<String, Object>) getBridge().getVirtualSocket().getServerInfo("postUpdateConfig");
		Object exportEnabled = postUpdateConfig.get("dummy_export");
		set("dummy_export", exportEnabled);
		// Clears the changed flag so the freshly loaded value is not treated as an unsaved edit.
		propHasChanged().set(false);
	}

	@Override
	public void lockPanelData() throws LockingException
	{
		// nothing to do...
	}

	@Override
	public void activate()
	{
		// nothing to do...
	}

	@Override
	public void deactivate()
	{
		// nothing to do...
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
