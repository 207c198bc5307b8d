/*
 * Serves as the system settings detail section. It hosts a tab manager made of a memory tab
 * followed by restriction, logging, health-check and email notification tabs. Lifecycle calls from
 * the section are forwarded to the manager. The section names its model class and help ID, and
 * shows a change-event title component.
 */
package com.calnolio.sarah.admin.systemsettings;

import com.calnolio.lisa.applicationframe.section.detailpanel.DPSectionTab;
import com.calnolio.lisa.applicationframe.section.detailpanel.DPSectionTabManager;
import com.calnolio.lisa.applicationframe.section.detailpanel.DetailPanelTitleComponent;
import com.calnolio.lisa.applicationframe.section.detailpanel.NonScrollingDPSection;
import com.calnolio.lisa.help.HelpID;
import com.calnolio.lisa.widgets.layout.VerticalFormFlowLayout;
import com.calnolio.sarah.admin.changeevent.AdminClientChangeEventDetailPanelTitleComponent;
import com.calnolio.sarah.client.misc.ChangeEventDetailPanelTitleComponent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SystemSettingsDPSection extends NonScrollingDPSection {

	/**
	 * The memory tab is passed apart from the other four, ahead of them.
	 */
	private final DPSectionTabManager tabManager = new DPSectionTabManager(
			new MemoryTab(),
			new DPSectionTab[] {
					new RestrictionsTab(),
					new LogConfigTab(),
					new HealthCheckConfigTab(),
					new EmailNotificationTab()
			}
	);

	@Override
	public void initDPSection() {
		// Each tab must receive the section, and with it the model, before building its UI.
		// RestrictionsTab, for instance, requires its model in initUI.
		tabManager.initDPSection(this);
		tabManager.initUI();
		VerticalFormFlowLayout vfpl = VerticalFormFlowLayout.createForDetailPanel(this);
		vfpl.addRow(tabManager.getUIComponent());
	}

	@Override
	public void activate() {
		// The section itself is activated first, then its tabs, which attach their listeners.
		// Deactivation follows the same order.
		super.activate();
		tabManager.activate();
	}

	@Override
	public void deactivate() {
		super.deactivate();
		tabManager.deactivate();
	}

	@Override
	public void setUsableComponents(boolean usable) {
		super.setUsableComponents(usable);
		// Enabling or disabling the section also propagates to every managed tab.
		tabManager.setUsable(usable);
	}

	@Override
	public @NotNull Class getDPSectionModelClass() {
		return SystemSettingsDPSectionModel.class;
	}

	@Override
	public @Nullable HelpID getHelpID() {
		return HelpID.create("SystemSettingsDPSection");
	}

	@Override
	public DetailPanelTitleComponent[] getTitleComponents() {
		// The title component is built per call from the section's context. Change-event protocol
		// display is switched on for its tree node.
		ChangeEventDetailPanelTitleComponent changeEventComp = new AdminClientChangeEventDetailPanelTitleComponent(
				context);
		changeEventComp.getTreeDataNode().setShowChangeEventProtocolEnabled();
		return new DetailPanelTitleComponent[] { changeEventComp };
	}
}
