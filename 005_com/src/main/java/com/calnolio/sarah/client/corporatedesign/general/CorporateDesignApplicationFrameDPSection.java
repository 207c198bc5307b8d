/*
 * Builds a detail panel section with a small general form on top and a tabbed area below. The
 * tabbed area holds the logo tab and a description tab bound to "descriptionMediaDocument" and
 * "name". initDPSection binds the type label, creates the tab manager and lays everything out, in
 * that order. It must run before activate, deactivate and setUsableComponents, because each of
 * them calls the tab manager it creates. Those three calls are passed straight to the tab manager,
 * so the tabs follow the section's life cycle.
 */
package com.calnolio.sarah.client.corporatedesign.general;

import com.calnolio.lisa.applicationframe.section.detailpanel.DPSectionTab;
import com.calnolio.lisa.applicationframe.section.detailpanel.DPSectionTabManager;
import com.calnolio.lisa.applicationframe.section.detailpanel.DetailPanelTitleComponent;
import com.calnolio.lisa.applicationframe.section.detailpanel.NonScrollingDPSection;
import com.calnolio.lisa.help.HelpID;
import com.calnolio.lisa.panelwidgets.PanelTypeLabel;
import com.calnolio.lisa.widgets.FormPanel;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.layout.HorizontalFormFlowLayout;
import com.calnolio.lisa.widgets.layout.VerticalFormFlowLayout;
import com.calnolio.sarah.client.misc.ChangeEventDetailPanelTitleComponent;
import com.calnolio.sarah.client.misc.DescriptionDPSectionTab;
import com.calnolio.sarah.client.view.DefaultDPSectionModel;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;

import org.jetbrains.annotations.Nullable;

/**
 * Detail panel section that allows to configure the logos which are shown in the application frame.
 */
public class CorporateDesignApplicationFrameDPSection extends NonScrollingDPSection {

    private final FormPanel formPanel = new FormPanel((Data) UIText.DE("Allgemein"), true);
    private final LNLabel typeLabel = LNLabel.createCaption((Data) UIText.DE("Typ:"));
    private final PanelTypeLabel panelTypeLabel = PanelTypeLabel.createForElementConfiguration();

    /**
     * Null until createTabManager runs from initDPSection; every later call into it relies on that
     * order.
     */
    private DPSectionTabManager tabManager;

    @Override
    public void initDPSection() {
        this.formPanel.setFormPanelType(FormPanel.FormPanelType.GENERAL_PANEL);
        // Shows the type read from the section model under the keys "key_type" and "oid".
        this.panelTypeLabel.setModelAndKey(this.model, "key_type", "oid");
        // The tab manager is created before buildLayout, because buildLayout calls its initUI and
        // asks it for its component.
        this.createTabManager();
        this.buildLayout();
    }

    @Override
    public void activate() {
        this.tabManager.activate();
    }

    @Override
    public void deactivate() {
        this.tabManager.deactivate();
    }

    /**
     * Each call builds a new title component for the current context.
     */
    public DetailPanelTitleComponent[] getTitleComponents() {
        return new DetailPanelTitleComponent[] { new ChangeEventDetailPanelTitleComponent(this.context) };
    }

    @Override
    public Data getTitle() {
        return (Data) UIText.DE("Festlegen eines Logos");
    }

    @Nullable
    public HelpID getHelpID() {
        return HelpID.create("CorporateDesignApplicationFrameDPSection");
    }

    public Class getDPSectionModelClass() {
        return DefaultDPSectionModel.class;
    }

    @Override
    public void setUsableComponents(final boolean usable) {
        // Usability is applied to the general form and, through the tab manager, to the tabs.
        this.formPanel.setUsable(usable);
        this.tabManager.setUsable(usable);
    }

    private void buildLayout() {
        this.tabManager.initUI();
        this.formPanel.setFormPanelType(FormPanel.FormPanelType.GENERAL_PANEL);

        // General form: one row with the caption on the west and the type label taking the
        // remaining width.
        HorizontalFormFlowLayout hLayout = HorizontalFormFlowLayout.createDefault(this.formPanel);
        hLayout.addColumn(this.typeLabel, FormPanel.LABEL_WEST);
        hLayout.addFillableColumn(this.panelTypeLabel, FormPanel.HORIZONTAL_FILL);

        // The section stacks the general form above the tab area, and only the tab area is
        // registered as the crunchable row.
        VerticalFormFlowLayout vLayout = VerticalFormFlowLayout.createForDetailPanel(this);
        vLayout.addRow(this.formPanel);
        vLayout.addRow(this.tabManager.getUIComponent());
        vLayout.setCrunchableRow(this.tabManager.getUIComponent(), 20);
    }

    private void createTabManager() {
        // The logo tab is the main tab and the description tab the only extra one.
        // initDPSection(this) hands this section to the manager, and the logo tab reads its model
        // from the DPSection it is given.
        this.tabManager = new DPSectionTabManager(new CorporateDesignApplicationFrameDPSectionTab(),
                new DPSectionTab[] { new DescriptionDPSectionTab("descriptionMediaDocument", "name") });
        this.tabManager.initDPSection(this);
    }

}
