/*
 * Builds the detail panel section for the PDF font settings. It shows a general form with the
 * element type above a tabbed area holding the font tab and a description tab bound to
 * "descriptionMediaDocument" and "name". initDPSection binds the type label, creates the tab
 * manager and builds the layout, in that order. It must precede activate, deactivate and
 * setUsableComponents, because each of them calls the tab manager it creates. Activation and
 * usability are forwarded to the tab manager.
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
 * Detail panel section that allows to configure the Fonts which are used while PDF generating.
 */
public class CorporateDesignPDFSettingsDPSection extends NonScrollingDPSection {

    private final FormPanel formPanel = new FormPanel((Data) UIText.DE("Allgemein"), true);
    private final LNLabel typeLabel = LNLabel.createCaption((Data) UIText.DE("Typ:"));
    private final PanelTypeLabel panelTypeLabel = PanelTypeLabel.createForElementConfiguration();

    /**
     * Assigned only in createTabManager; null before initDPSection has run.
     */
    private DPSectionTabManager tabManager;

    @Override
    public void initDPSection() {
        this.panelTypeLabel.setModelAndKey(this.model, "key_type", "oid");
        // Created before buildLayout, which calls the manager's initUI and places its component.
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

    public DetailPanelTitleComponent[] getTitleComponents() {
        // A new title component is built for the current context on every call.
        return new DetailPanelTitleComponent[] { new ChangeEventDetailPanelTitleComponent(this.context) };
    }

    @Override
    public Data getTitle() {
        return (Data) UIText.DE("Schriftarten");
    }

    @Nullable
    public HelpID getHelpID() {
        return HelpID.create("CorporateDesignPDFSettingsDPSection");
    }

    public Class getDPSectionModelClass() {
        return DefaultDPSectionModel.class;
    }

    @Override
    public void setUsableComponents(final boolean usable) {
        this.formPanel.setUsable(usable);
        // Usability reaches the tabs only through the tab manager.
        this.tabManager.setUsable(usable);
    }

    private void buildLayout() {
        this.tabManager.initUI();
        this.formPanel.setFormPanelType(FormPanel.FormPanelType.GENERAL_PANEL);

        // One form row: the caption on the west and the type label taking the rest of the width.
        HorizontalFormFlowLayout hLayout = HorizontalFormFlowLayout.createDefault(this.formPanel);
        hLayout.addColumn(this.typeLabel, FormPanel.LABEL_WEST);
        hLayout.addFillableColumn(this.panelTypeLabel, FormPanel.HORIZONTAL_FILL);

        // Stacks the general form over the tab area, which is the only row given as crunchable.
        VerticalFormFlowLayout vLayout = VerticalFormFlowLayout.createForDetailPanel(this);
        this.formPanel.setFormPanelType(FormPanel.FormPanelType.GENERAL_PANEL);
        vLayout.addRow(this.formPanel);
        vLayout.addRow(this.tabManager.getUIComponent());
        vLayout.setCrunchableRow(this.tabManager.getUIComponent(), 20);
    }

    private void createTabManager() {
        // The font tab is the main tab and the description tab the only extra one. The font tab
        // reads its model from the DPSection passed here.
        this.tabManager = new DPSectionTabManager(new CorporateDesignPDFSettingsDPSectionTab(),
                new DPSectionTab[] { new DescriptionDPSectionTab("descriptionMediaDocument", "name") });
        this.tabManager.initDPSection(this);
    }

}
