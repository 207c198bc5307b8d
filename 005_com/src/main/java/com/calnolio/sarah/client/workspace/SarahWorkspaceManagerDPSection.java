/*
 * Displays the properties of a workspace as a detail-panel section. A general panel with type,
 * name and icon rows sits above a tab manager. The tab manager holds a description tab, any
 * subclass tabs and an authorized-users tab. The layout is built in the constructor. Activation,
 * initialisation and usability calls are forwarded to both the general panel and the tab manager.
 * The values come from a SarahWorkspaceManagerDPSectionModel, read by key.
 */
package com.calnolio.sarah.client.workspace;

import com.calnolio.lisa.applicationframe.section.detailpanel.DPSectionTab;
import com.calnolio.lisa.applicationframe.section.detailpanel.DPSectionTabManager;
import com.calnolio.lisa.applicationframe.section.detailpanel.NonScrollingDPSection;
import com.calnolio.lisa.help.HelpID;
import com.calnolio.lisa.widgets.FormPanel;
import com.calnolio.lisa.widgets.layout.VerticalFormFlowLayout;
import com.calnolio.sarah.client.misc.AuthorizedUsersTab;
import com.calnolio.sarah.client.misc.DescriptionDPSectionTab;
import com.calnolio.sarah.client.tree.WorkspaceGeneralPanel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;

import org.jetbrains.annotations.Nullable;

public class SarahWorkspaceManagerDPSection extends NonScrollingDPSection {

	protected final WorkspaceGeneralPanel generalPanel;
	/**
	 * Not final because it is assigned inside initTabs.
	 */
	protected DPSectionTabManager dpSectionTabManager;

	public SarahWorkspaceManagerDPSection() {
		generalPanel = new WorkspaceGeneralPanel();
		// initTabs runs inside this constructor, so an overriding getAdditionalTabs executes
		// before subclass fields are initialised and must not rely on them.
		initTabs();
	}

	@Override
	public void setUsableComponents(boolean isUsable) {
		generalPanel.setUsable(isUsable);
		dpSectionTabManager.setUsable(isUsable);
	}

	@Override
	public void initDPSection() {
		// The rows appear in the order given: type, name, icon.
		generalPanel.initDPSection(model, context, WorkspaceGeneralPanel.ComponentRow.TYPE,
				WorkspaceGeneralPanel.ComponentRow.NAME, WorkspaceGeneralPanel.ComponentRow.ICON);
		dpSectionTabManager.initDPSection(this);
	}

	@Override
	public void activate() {
		generalPanel.activate();
		dpSectionTabManager.activate();
	}

	@Override
	public void deactivate() {
		generalPanel.deactivate();
		dpSectionTabManager.deactivate();
	}

	@Override
	public Class getDPSectionModelClass() {
		return SarahWorkspaceManagerDPSectionModel.class;
	}

	@Override
	public Data getTitle() {
		return UIText.DE("Eigenschaften");
	}

	@Nullable
	@Override
	public HelpID getHelpID() {
		return HelpID.create("SarahWorkspaceManagerDPSection");
	}

	/**
	 * Override to add additional tabs.
	 *
	 * @return additional tabs
	 */
	protected List<DPSectionTab> getAdditionalTabs() {
		// By default only the description and authorized-users tabs are shown.
		return Collections.emptyList();
	}

	private void initTabs() {
		List<DPSectionTab> tabs = new ArrayList<>();
		List<DPSectionTab> additionalTabs = getAdditionalTabs();
		// Subclass tabs come first and the authorized-users tab last; the description tab is
		// passed separately as the first argument.
		if (!additionalTabs.isEmpty()) {
			tabs.addAll(additionalTabs);
		}
		tabs.add(new AuthorizedUsersTab());

		// The description tab binds the "descriptionMediaDocument" and "name" keys. Its
		// editability is read from "descriptionEditable" through a supplier, so the model is
		// consulted at call time, not at construction.
		this.dpSectionTabManager = new DPSectionTabManager(
				new DescriptionDPSectionTab("descriptionMediaDocument", "name",
						() -> (Boolean) model.get("descriptionEditable")),
				tabs.toArray(new DPSectionTab[tabs.size()]));
		// The tab UI must exist before its component is added to the layout below.
		dpSectionTabManager.initUI();

		// Two rows are added: the general panel on top, the tabs beneath.
		VerticalFormFlowLayout layout = VerticalFormFlowLayout.createForDetailPanel(this);
		generalPanel.setFormPanelType(FormPanel.FormPanelType.GENERAL_PANEL);
		layout.addRow(generalPanel);
		layout.addRow(dpSectionTabManager.getUIComponent());
	}

}
