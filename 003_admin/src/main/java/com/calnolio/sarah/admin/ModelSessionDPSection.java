/*
 * Read-only detail section showing a model session's name and status text. The constructor creates
 * both widgets and lays them out in two unusable form panels. initDPSection later binds them to
 * the model keys "name" and "status", which ModelSessionDPSectionModel fills from the server.
 */
package com.calnolio.sarah.admin;

import com.calnolio.lisa.applicationframe.section.detailpanel.NonScrollingDPSection;
import com.calnolio.lisa.panelwidgets.PanelLabel;
import com.calnolio.lisa.panelwidgets.PanelStringArea;
import com.calnolio.lisa.util.LookAndFeel;
import com.calnolio.lisa.widgets.FormPanel;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.layout.VerticalFormFlowLayout;
import com.calnolio.lisa.widgets.scroll.LNScrollPane;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;

/**
 * The model session detail panel section class.
 */
public class ModelSessionDPSection extends NonScrollingDPSection {

    /**
     * Panel Label with Key "name".
     */
    private PanelLabel nameLabel;

    /**
     * The Panel String Area with Key "status".
     */
    private PanelStringArea statusArea;

    /**
     * Creates a new section.
     */
    public ModelSessionDPSection() {
        nameLabel = new PanelLabel();
        statusArea = new PanelStringArea();

        buildLayout();
    }

    /**
     * @return The ModelSessionDPSectionModel class.
     */
    @Override
    public Class getDPSectionModelClass() {
        // Pairs the section with ModelSessionDPSectionModel, which reports read access and fills
        // "name" and "status".
        return ModelSessionDPSectionModel.class;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void initDPSection() {
        // Binding happens here rather than in the constructor because it needs the inherited
        // model.
        nameLabel.setModelAndKey(model, "name");
        statusArea.setModelAndKey(model, "status");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Data getTitle() {
        return UIText.DE("Benutzer (DE:EZ)");
    }

    /**
     * Builds the layout.
     */
    private void buildLayout() {
        FormPanel generalPanel = new FormPanel(UIText.DE("Allgemein"), true);
        // Marked unusable so the general panel is display only.
        generalPanel.setUsable(false);

        generalPanel.add(0, 0, LNLabel.createCaption(UIText.DE("Name:")), FormPanel.LABEL_WEST);
        generalPanel.add(1, 0, nameLabel, FormPanel.WEST);

        FormPanel statusPanel = new FormPanel(UIText.DE("Status"), true);
        statusPanel.setUsable(false);

        // The status text can be scrolled but not edited.
        statusArea.setUsable(false);
        // Monospaced font for the status text.
        statusArea.setFont(LookAndFeel.FONT_COURIER_NEW);

        statusPanel.add(0, 0, LNScrollPane.create(statusArea), FormPanel.BOTH_FILL);
        // Column 0 and row 0 take any spare space, so the scrolled status area grows with the
        // panel.
        statusPanel.addColToFillIfSpaceAvailable(0);
        statusPanel.addRowToFillIfSpaceAvailable(0);

        // The general panel is stacked above the status panel.
        VerticalFormFlowLayout tfl = VerticalFormFlowLayout.createForDetailPanel(this);
        tfl.addRow(generalPanel);
        tfl.addRow(statusPanel);
    }

}
