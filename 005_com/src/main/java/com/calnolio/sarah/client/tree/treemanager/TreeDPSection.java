/*
 * Builds the configuration detail section for a tree node, with a general panel (type, name and
 * icon rows) above a tab manager. The tab manager holds an object-type configuration tab plus
 * description and authorized-users tabs. initDPSection must run before any other lifecycle call,
 * because it creates the tab manager that activate, deactivate and setUsableComponents forward to.
 * Widgets and tabs bind to keys of a TreeDPSectionModel, such as "symbol", "name" and
 * "descriptionMediaDocument". Subclasses change which child types may be added by overriding
 * getAddableChildren.
 */
package com.calnolio.sarah.client.tree.treemanager;

import com.calnolio.lisa.applicationframe.section.detailpanel.DPSectionTab;
import com.calnolio.lisa.applicationframe.section.detailpanel.DPSectionTabManager;
import com.calnolio.lisa.applicationframe.section.detailpanel.DetailPanelTitleComponent;
import com.calnolio.lisa.applicationframe.section.detailpanel.NonScrollingDPSection;
import com.calnolio.lisa.help.HelpID;
import com.calnolio.lisa.widgets.SymbolChooser;
import com.calnolio.lisa.widgets.Usable;
import com.calnolio.lisa.widgets.layout.VerticalFormFlowLayout;
import com.calnolio.sarah.client.misc.AuthorizedUsersTab;
import com.calnolio.sarah.client.misc.ChangeEventDetailPanelTitleComponent;
import com.calnolio.sarah.client.misc.DescriptionDPSectionTab;
import com.calnolio.sarah.client.misc.ObjectTypeConfigurationTab;
import com.calnolio.sarah.client.tree.WorkspaceGeneralPanel;
import com.calnolio.sarah.client.tree.nodetype.NodeMetaInfoApplicationComponent;

import java.util.List;

import ln.application.Application;
import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.modeling.node.NodeID;

import org.jetbrains.annotations.Nullable;

public class TreeDPSection extends NonScrollingDPSection implements Usable.Callback {

	// UI Components
	private final WorkspaceGeneralPanel workspacePanel = new WorkspaceGeneralPanel();
	private final SymbolChooser symbolChooser = new SymbolChooser((byte) 3);

	// Tabs
	private DPSectionTabManager tabManager;

	@Override
	public void initDPSection() {
		// The general panel is limited to the type, name and icon rows passed here.
		this.workspacePanel.initDPSection(this.model, this.context, WorkspaceGeneralPanel.ComponentRow.TYPE,
				WorkspaceGeneralPanel.ComponentRow.NAME, WorkspaceGeneralPanel.ComponentRow.ICON);
		this.symbolChooser.initSelectionField(this.model, "symbol");
		// initTabs assigns tabManager, so it has to come before the manager's own initDPSection
		// call; swapping them would dereference a null field.
		initTabs();
		this.tabManager.initDPSection(this);
	}

	@Override
	public void activate() {
		// Tabs are handled before the general panel, and deactivate below keeps the same order.
		this.tabManager.activate();
		this.workspacePanel.activate();
	}

	@Override
	public void deactivate() {
		this.tabManager.deactivate();
		this.workspacePanel.deactivate();
	}

	public DetailPanelTitleComponent[] getTitleComponents() {
		return new DetailPanelTitleComponent[] { new ChangeEventDetailPanelTitleComponent(this.context) };
	}

	@Override
	public Data getTitle() {
		return UIText.DE("Konfiguration");
	}

	@Nullable
	public HelpID getHelpID() {
		return HelpID.create("TreeDPSection");
	}

	public Data getTooltip() {
		return getTitle();
	}

	/**
	 * The general panel and all tabs follow the single manageable flag; shouldSetUsable below
	 * likewise returns the flag for every component, whichever one is asked.
	 */
	@Override
	public void setUsableComponents(boolean isManageable) {
		this.workspacePanel.setUsable(isManageable);
		this.tabManager.setUsable(isManageable);
	}

	public boolean shouldSetUsable(Usable component, boolean isManageable) {
		return isManageable;
	}

	/**
	 * Names the model class whose keys this section's widgets and tabs read and write.
	 */
	public Class getDPSectionModelClass() {
		return TreeDPSectionModel.class;
	}

	/**
	 * Package-private so that subclasses in this package can narrow it; each call reads the full
	 * list of addable child types from the node metadata application component again, with no
	 * caching here.
	 */
	List<NodeID> getAddableChildren() {
		var componentImpl = (NodeMetaInfoApplicationComponent) Application.getApplicationComponent(NodeMetaInfoApplicationComponent.APPLICATION_COMPONENT_ID);
		return componentImpl.getAllAddableChildren();
	}

	/**
	 * The object-type tab gets a method reference rather than a list, so it calls back into
	 * getAddableChildren and any subclass override takes effect. The other two tabs are passed to
	 * the manager as an array.
	 */
	private void initTabs() {
		// Create the manager
		this.tabManager = new DPSectionTabManager(
				new ObjectTypeConfigurationTab(this::getAddableChildren),
				new DPSectionTab[] { new DescriptionDPSectionTab("descriptionMediaDocument", "name"),
						new AuthorizedUsersTab() });

		// Init UI
		this.tabManager.initUI();

		// Put components in panel
		VerticalFormFlowLayout layout = VerticalFormFlowLayout.createEmbeddedDefault(this);
		layout.addRow(this.workspacePanel);
		// The general panel keeps its natural height, while the tab area is added as the fillable
		// row and takes the remaining vertical space.
		layout.addFillableRow(this.tabManager.getUIComponent());
	}

}
