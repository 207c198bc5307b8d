/*
 * Extends the folder section with a row-format chooser bound to "rowFormatID", placed as an extra
 * general-panel row below the symbol row. The chooser is created in initAdditionalComponents,
 * which the base class calls before it builds the general panel, so the chooser already exists
 * when addAdditionalRowsToGeneralPanel adds it. The chooser and its caption are shown only when
 * the general properties are editable, matching the symbol chooser.
 */
package com.calnolio.sarah.client.sections.folder;

import com.calnolio.lisa.widgets.FormPanel;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.RowFormatChooser;

import javax.swing.SwingUtilities;

import ln.base_data.i18n.UIText;

/**
 * Provides a DPSection suitable for folders that can specify a custom row format.
 *
 *
 */
public abstract class RowFormatableFolderDPSection extends FolderDPSection {
    /**
     * the "Formatierung:" caption
     */
    private final LNLabel formatCaption = LNLabel.createCaption(UIText.DE("Formatierung:"));
    private RowFormatChooser rowFormatChooser;

    @Override
    public void activate() {
        super.activate();
        // Visibility is set after super.activate, using the same editable flag the base class
        // applies to the symbol row.
        final boolean nodePropertiesEditable = super.isNodePropertiesEditable();
        formatCaption.setVisible(nodePropertiesEditable);
        rowFormatChooser.setVisible(nodePropertiesEditable);
    }

    @Override
    protected void addAdditionalRowsToGeneralPanel() {
        // Advances past the symbol row, so the format row lands on row 3.
        super.incrementRowCounter();
        getGeneralPanel().add(0, getRowCounter(), formatCaption, FormPanel.LABEL_WEST);
        getGeneralPanel().add(1, getRowCounter(), rowFormatChooser);
        // Deferred to the event queue, then gives the narrower chooser the other one's preferred
        // size, so both end up with the same preferred size.
        SwingUtilities.invokeLater(() -> {
            if (rowFormatChooser.getPreferredSize().width < getSymbolChooser().getPreferredSize().width) {
                rowFormatChooser.setPreferredSize(getSymbolChooser().getPreferredSize());
            } else {
                getSymbolChooser().setPreferredSize(rowFormatChooser.getPreferredSize());
            }
        });
    }

    @Override
    protected void initAdditionalComponents() {
        rowFormatChooser = new RowFormatChooser(model, "rowFormatID");
    }
}
