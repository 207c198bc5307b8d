/*
 * Detail panel for a connection node, with a general form showing the type and name above a tab
 * area. The tabs hold a JDBC configuration tab and a usages tab. initDPSection binds the fields to
 * the inherited model, lets the tab manager initialise its tabs and then builds the layout. Usable
 * state and activation are passed on to both the form and the tab manager. The JDBC panel stays
 * editable only while the current user holds the tree permission for the model's tree.
 */
package com.calnolio.sarah.client.tree;

import com.calnolio.lisa.applicationframe.section.detailpanel.DPSection;
import com.calnolio.lisa.applicationframe.section.detailpanel.DPSectionTab;
import com.calnolio.lisa.applicationframe.section.detailpanel.DPSectionTabManager;
import com.calnolio.lisa.applicationframe.section.detailpanel.NonScrollingDPSection;
import com.calnolio.lisa.panelwidgets.PanelDataField;
import com.calnolio.lisa.panelwidgets.PanelJDBCConfigPanel;
import com.calnolio.lisa.panelwidgets.PanelTypeLabel;
import com.calnolio.lisa.util.LookAndFeel;
import com.calnolio.lisa.widgets.FormPanel;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.layout.FormLayout;
import com.calnolio.lisa.widgets.layout.VerticalFormFlowLayout;
import com.calnolio.sarah.client.misc.UsagesTab;
import com.calnolio.sarah.client.view.DefaultDPSectionModel;
import com.calnolio.sarah.shared.misc.SarahPermissions;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.text.Name;

import org.jetbrains.annotations.NotNull;

/**
 * Displays the details of a selected connection node.
 */
public class ConnectionNodeDPSection extends NonScrollingDPSection {

	private final DPSectionTabManager tabManager;
	private final FormPanel generalPanel = new FormPanel((Data) UIText.DE("Allgemein"), true);
	private final PanelTypeLabel typeLabel = PanelTypeLabel.createForElementConfiguration();
	/**
	 * Uses the inherited context at construction time, before initDPSection binds the field to a
	 * model key.
	 */
	private final PanelDataField nameField = new PanelDataField(context, Name.TYPE);

	public ConnectionNodeDPSection() {
		tabManager = new DPSectionTabManager(
				new JdbcConfigTab((Data) UIText.DE("Konfiguration")),
				new UsagesTab());
	}
	
	@Override
	public void initDPSection() {
		// Fields are bound before the tabs are initialised and before buildUI places them in the
		// layout.
		typeLabel.setModelAndKey(model, "key_type", "oid");
		nameField.setModelAndKey(model, "name");

		tabManager.initDPSection(this);

		buildUI();
	}

	@Override
	public Class getDPSectionModelClass() {
		// The model must be a DefaultDPSectionModel, because hasTreePermission casts to it to read
		// the tree OID.
		return DefaultDPSectionModel.class;
	}

	@Override
	public void setUsableComponents(boolean usable) {
		super.setUsableComponents(usable);

		generalPanel.setUsable(usable);
		// The tab manager receives the same usable flag, so the JDBC and usages tabs follow the
		// section state.
		tabManager.setUsable(usable);
	}

	@Override
	public void activate() {
		super.activate();
		tabManager.activate();
	}

	@Override
	public void deactivate() {
		super.deactivate();
		tabManager.deactivate();
	}

	private void buildUI() {
		tabManager.initUI();

		typeLabel.setFont(LookAndFeel.FONT_STANDARD_BOLD);
		generalPanel.setFormPanelType(FormPanel.FormPanelType.GENERAL_PANEL);
		generalPanel.add(0, 0, LNLabel.createCaption((Data) UIText.DE("Typ:")), FormPanel.LABEL_WEST);
		generalPanel.add(1, 0, typeLabel, FormPanel.HORIZONTAL_FILL);
		generalPanel.add(0, 1, LNLabel.createCaption((Data) UIText.DE("Name:")), FormPanel.LABEL_WEST);
		generalPanel.add(1, 1, nameField, FormPanel.HORIZONTAL_FILL);
		// Only the value column stretches; the caption column keeps its preferred width.
		generalPanel.addColToFillIfSpaceAvailable(1);

		VerticalFormFlowLayout rootPanelLayout = VerticalFormFlowLayout.createForDetailPanel(this);
		rootPanelLayout.addRow(generalPanel, VerticalFormFlowLayout.BOTH_FILL);
		// The general form and the tab area are stacked vertically, and both fill the available
		// space.
		rootPanelLayout.addRow(tabManager.getUIComponent(), VerticalFormFlowLayout.BOTH_FILL);
	}

	private class JdbcConfigTab extends DPSectionTab {
		/**
		 * The permission check is passed as a callback, so it is evaluated against the model
		 * current at the time the panel asks, not at construction.
		 */
		private PanelJDBCConfigPanel jdbcPanel = new PanelJDBCConfigPanel(this::hasTreePermission);

		public JdbcConfigTab(@NotNull Data tabTitle) {
			super(tabTitle);
		}

		protected void initDPSection(DPSection parent) {
			// The panel edits the jdbc_connection_node key of the outer section's model, using
			// that model's own context.
			jdbcPanel.setModelAndKeyAndContext(ConnectionNodeDPSection.this.model, "jdbc_connection_node",
					ConnectionNodeDPSection.this.model.getContext());
		}

		protected void activate() {
			jdbcPanel.activate();
		}

		protected void deactivate() {
			jdbcPanel.deactivate();
		}

		protected void initUI() {
			getContentPanelLayout().add(0, 0, jdbcPanel, FormLayout.BOTH_FILL);
		}

		private boolean hasTreePermission() {
			com.calnolio.permission.SecurityManager securityManager = com.calnolio.permission.SecurityManager.current();
			// Asks the current SecurityManager for the tree permission built from the model's tree
			// OID.
			return securityManager.hasPermission(SarahPermissions.TreePermissions
					.create(((DefaultDPSectionModel) ConnectionNodeDPSection.this.model).getTreeOID(), true));
		}
	}
}
