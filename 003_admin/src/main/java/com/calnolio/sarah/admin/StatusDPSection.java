/*
 * Shows the server status text as a read-only monospaced area inside a scroll pane that grows and
 * shrinks with the panel. The layout is built in the constructor, and initDPSection later binds
 * the area to the STATUS value of StatusDPSectionModel. Components added through
 * addToMainPanelBottom go into rows beneath it.
 */
package com.calnolio.sarah.admin;

import com.calnolio.lisa.applicationframe.section.detailpanel.NonScrollingDPSection;
import com.calnolio.lisa.panelwidgets.PanelStringArea;
import com.calnolio.lisa.util.LookAndFeel;
import com.calnolio.lisa.widgets.FormPanel;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.layout.VerticalFormFlowLayout;
import com.calnolio.lisa.widgets.scroll.LNScrollPane;

import java.awt.Insets;

import javax.swing.JComponent;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.text.Text;

import org.jetbrains.annotations.NotNull;

/**
 * DPSection showing the status on the server.
 */
public class StatusDPSection
   extends NonScrollingDPSection {

    private FormPanel formPanel = new FormPanel(true);
    /**
     * Last used row of formPanel; the scroll pane takes row 0 and each bottom component takes the
     * next row.
     */
    private int rowIndex = 0;
    
    private PanelStringArea statusArea = new PanelStringArea();

    public StatusDPSection() {
        super();
        buildLayout();
    }

    @Override
    public void initDPSection() {
        statusArea.setModelAndKey(model, StatusDPSectionModel.STATUS);
    }

    @Override
    public void setUsableComponents(boolean _usable) {
        formPanel.setUsable(_usable);
        // The status area stays non-editable whatever _usable is, while the rest of the form
        // follows it.
        statusArea.setUsable(false);
    }

    @Override
    public void activate() {}

    @Override
    public void deactivate() {}
    
    @Override
    public @NotNull Data<?> getTitle() {
        // The title is the display text of the explorer node currently selected.
        return Text.valueOf(context.getCurrentExplorerNode().toString());
    }

    @Override
    public @NotNull Class<?> getDPSectionModelClass() {
        return StatusDPSectionModel.class;
    }

    @Override
    public @NotNull Data<?> getTooltip() {
        return UIText.DE("Status auf dem Server");
    }

    private void buildLayout() {
        statusArea.setMargin(new Insets(5, 5, 5, 5));
        statusArea.setFont(LookAndFeel.FONT_MONOSPACED_EDITOR);
        statusArea.setUsable(false);
        statusArea.setFakePreferredSize(false, false);
        statusArea.setLineWrap(false);
        final LNScrollPane scrollPane = LNScrollPane.create(statusArea);
        formPanel.add(0, rowIndex, scrollPane, FormPanel.BOTH_FILL);
        formPanel.addColToFillIfSpaceAvailable(scrollPane);
        formPanel.setColToCrunchIfNecessary(scrollPane, 20);
        formPanel.addRowToFillIfSpaceAvailable(scrollPane);
        formPanel.setRowToCrunchIfNecessary(scrollPane, 20);
        
        VerticalFormFlowLayout flowLayout = VerticalFormFlowLayout.createForDetailPanel(this);
        flowLayout.addRow(formPanel);
    }

    @Override
    protected void addToMainPanelBottom(JComponent comp) {
        
        // Pre-incrementing places each added component one row below the previous one: the first
        // goes to row 1, the next to row 2.
        formPanel.add(0, ++rowIndex, comp, FormAlignment.WEST);
        
    }
}
