/*
 * Detail-panel section built from two parts stacked vertically. The top part is a toggleable
 * "Allgemein" form showing the element's type and title. Below it is a tab area holding the
 * subclass's overview tab and a description tab. buildLayout, started by initDPSection, creates
 * the tab manager and fetches the overview tab. It must therefore run before activate, deactivate
 * or setUsableComponents, which use both without null checks. The constructor flag can keep the
 * overview tab unusable even when the rest of the section is usable.
 */
package com.calnolio.sarah.client.sections;

import com.calnolio.lisa.applicationframe.section.detailpanel.DPSectionTab;
import com.calnolio.lisa.applicationframe.section.detailpanel.DPSectionTabManager;
import com.calnolio.lisa.applicationframe.section.detailpanel.NonScrollingDPSection;
import com.calnolio.lisa.panelwidgets.PanelLabel;
import com.calnolio.lisa.panelwidgets.PanelTypeLabel;
import com.calnolio.lisa.widgets.FormPanel;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.layout.FormGap;
import com.calnolio.lisa.widgets.layout.FormLayout;
import com.calnolio.lisa.widgets.layout.VerticalFormFlowLayout;
import com.calnolio.sarah.client.misc.DescriptionDPSectionTab;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;

/**
 * This Overview c.l.l.a.a.s.d.NonScrollingDPSection holds all components in a detail panel.
 * 
 */
public abstract class AbstractOverviewDPSection extends NonScrollingDPSection { 
	/** The general form panel. */
	private final FormPanel formPanel = new FormPanel((Data) UIText.DE("Allgemein"), true);
	
	/** The title label. */
	private final PanelLabel titleLabel = new PanelLabel();

	/**
	 * Null until initDPSection has run.
	 */
	private DPSectionTabManager tabManager;

	/**
	 * Set once in the constructor. It is combined with the requested usability for the overview
	 * tab.
	 */
	private boolean overviewTabUsable;

	private DPSectionTab overviewTab;

	protected AbstractOverviewDPSection(boolean overviewTabUsable) {
		this.overviewTabUsable = overviewTabUsable;
	}

	@Override
	public void activate() {
		tabManager.activate();
	}

	@Override
	public void deactivate() {
		tabManager.deactivate();
	}

	@Override
	public void initDPSection() {
		buildLayout();
	}


	@Override
	public void setUsableComponents(boolean usable) {
		tabManager.setUsable(usable);
		// The overview tab needs both values to be true. For example, usable true and flag false
		// leave the other tabs usable and the overview tab disabled.
		overviewTab.setUsable(usable && overviewTabUsable);
	}

	/**
	 * Called once per layout build; the result is stored in overviewTab.
	 */
	protected abstract DPSectionTab getOverviewTab();

	/**
	 * Default key for the description tab; subclasses may override it.
	 */
	protected String getDescriptionKey() {
		return "descriptionMediaDocument";
	}

	/**
	 * Configures and lays out this components of its views.
	 */
	private void buildLayout() {
		// The description tab is keyed by getDescriptionKey together with the "name" attribute.
		DescriptionDPSectionTab mediaDocumentDescription = new DescriptionDPSectionTab(
				getDescriptionKey(), "name"); //NON-NLS
		overviewTab = getOverviewTab();

		// configure components of main form panel
		titleLabel.setText(getTitle());

		//configure layout of main form panel
		FormLayout layout = FormLayout.createDefault(formPanel);
		PanelTypeLabel nodeTypeLabel = PanelTypeLabel.createForElementConfiguration();
		// Binds the type label to the inherited model, using the type key and the object ID.
		nodeTypeLabel.setModelAndKey(model, "key_type", "oid"); //NON-NLS
		// The form grid puts captions in column 0 and values in column 1: the type in row 0 and
		// the name in row 1.
		layout.add(0, 0, LNLabel.createCaption((Data) UIText.DE("Typ:")),
				FormPanel.LABEL_WEST);
		layout.add(1, 0, nodeTypeLabel, FormPanel.HORIZONTAL_FILL);
		layout.add(0, 1, LNLabel.createCaption((Data) UIText.DE("Name:")),
				FormAlignment.LABEL_WEST);
		layout.add(1, 1, titleLabel, FormAlignment.NORTH_FILL);
		// Adds a 10-unit gap above the name row.
		layout.setVerticalGapBefore(1, FormGap.createCustomFormGap(10));
		// Column 1 and row 1 take any extra space and may shrink to a size of 20.
		layout.addColumnToFillIfSpaceAvailable(1);
		layout.setColumnToCrunchIfNecessary(1, 20);
		layout.addRowToFillIfSpaceAvailable(1);
		layout.setRowToCrunchIfNecessary(1, 20);

		// configure layout of detail panel
		VerticalFormFlowLayout detailPanelLayout = VerticalFormFlowLayout
				.createForDetailPanel(this);
		detailPanelLayout.addRow(formPanel);

		// The overview tab comes first, followed by the description tab.
		tabManager = new DPSectionTabManager(overviewTab, new DPSectionTab[] { mediaDocumentDescription });
		// The manager must be initialised and its UI built before getUIComponent is added to the
		// layout.
		tabManager.initDPSection(this);
		tabManager.initUI();

		detailPanelLayout.addRow(tabManager.getUIComponent());
		// The tab area may shrink to 30 when there is little vertical space.
		detailPanelLayout.setCrunchableRow(tabManager.getUIComponent(), 30);

		// finish layout of components
		formPanel.enableToggling("OverviewDPSection"); //NON-NLS
		formPanel.setUsable(false);
		formPanel.setFormPanelType(FormPanel.FormPanelType.GENERAL_PANEL);
	}

	
}
