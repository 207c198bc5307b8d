/*
 * Detail panel section that embeds a proxy configuration editor bound to the model entry that
 * ProxyServerConfigDPSectionModel loads and commits. initDPSection reads the browser settings from
 * the server, creates the editor from them and attaches it to the model under PROXY_CONFIG_KEY.
 * Edits therefore land in the value the model later sends. The title area gets a change event
 * component with its protocol display enabled.
 */
package com.calnolio.sarah.admin;

import com.calnolio.lib.platform.BrowserSettings;
import com.calnolio.lisa.applicationframe.section.detailpanel.DetailPanelTitleComponent;
import com.calnolio.lisa.applicationframe.section.detailpanel.NonScrollingDPSection;
import com.calnolio.lisa.help.HelpID;
import com.calnolio.lisa.web.client.ProxyConfigEditor;
import com.calnolio.lisa.widgets.Usable;
import com.calnolio.lisa.widgets.layout.VerticalFormFlowLayout;
import com.calnolio.sarah.admin.changeevent.AdminClientChangeEventDetailPanelTitleComponent;
import com.calnolio.sarah.client.communication.SarahAccessBridge;
import com.calnolio.sarah.client.misc.ChangeEventDetailPanelTitleComponent;

import java.security.AccessController;
import java.security.PrivilegedAction;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * <p>
 * Detail page section for configuring a proxy-server.
 * </p>
 */
public class ProxyServerConfigDPSection extends NonScrollingDPSection implements Usable.Callback
{
	private ProxyConfigEditor editor;

	@NotNull
	@Override
	public Data getTitle()
	{
		return UIText.DE("Proxy-Einstellungen");
	}

	@Override
	public Class getDPSectionModelClass()
	{
		return ProxyServerConfigDPSectionModel.class;
	}

	@Nullable
	@Override
	public HelpID getHelpID()
	{
		return HelpID.create("ProxyServerConfigDPSection");
	}

	@Override
	public void initDPSection()
	{
		// create ui components
		final BrowserSettings browserSettings = (BrowserSettings) getBridge().getVirtualSocket().readSarahProperty("browserSettings");
		editor = ProxyConfigEditor.createProxyConfigEditorForDPSection(browserSettings);
		// Binding to the shared key makes the editor read and write the same ProxyConfig that the
		// model's loadData stores and doCommitChanges sends.
		editor.setModelAndKey(getDPSectionModel(), ProxyServerConfigDPSectionModel.PROXY_CONFIG_KEY);

		// layout
		VerticalFormFlowLayout.createForDetailPanel(this).addRow(editor);
	}

	@Override
	public void setUsableComponents(boolean usable)
	{
		// editor is only assigned in initDPSection, so this relies on the section being
		// initialised first.
		editor.setUsable(usable);
	}

	public boolean shouldSetUsable(Usable component, boolean usableFlag)
	{
		// Passes the requested flag through unchanged for every component.
		return usableFlag;
	}

	@Override
	public DetailPanelTitleComponent[] getTitleComponents()
	{
		// A new title component is created on each call.
		ChangeEventDetailPanelTitleComponent changeEventDPTitleComp =
				new AdminClientChangeEventDetailPanelTitleComponent(context);
		changeEventDPTitleComp.getTreeDataNode().setShowChangeEventProtocolEnabled();
		return new DetailPanelTitleComponent[] { changeEventDPTitleComp };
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
