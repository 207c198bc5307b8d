/*
 * Fills the database info tab body with one table bound to the section model's "timeLevelReport"
 * key, taking all spare width and height, and gives that table a time level cell handler.
 */
package com.calnolio.sarah.admin.database;

import com.calnolio.lisa.applicationframe.section.detailpanel.DPSectionModel;
import com.calnolio.lisa.report.SimpleTableReportViewer;
import com.calnolio.lisa.widgets.FormPanel;
import com.calnolio.lisa.widgets.layout.FormLayout;
import com.calnolio.sarah.client.misc.TimeLevelSimpleTableReportCellHandler;

import ln.base_data.i18n.UIText;

/**
 * A tab which gives info about the time levels contained in the module database.
 */
class TimeLevelSectionTab extends DatabaseInfoSectionTab
{
    private final SimpleTableReportViewer timeLevelViewer = new SimpleTableReportViewer();
    private final TimeLevelSimpleTableReportCellHandler timeLevelCellHandler = new TimeLevelSimpleTableReportCellHandler();

    TimeLevelSectionTab()
    {
        super(UIText.DE("Datenebenen"));
    }

    @Override
    void loadModels(DPSectionModel dpSectionModel)
    {
        // use cell handler for time level report
        timeLevelViewer.setCellEditorHandler(timeLevelCellHandler);        
        // loadModels is called from the base class's initDPSection, so the handler is attached
        // there, before the viewer is bound to its report key.
        timeLevelViewer.setModelAndKey(dpSectionModel, "timeLevelReport");
    }

    @Override
    void layoutContent(final FormLayout formLayout)
    {
        formLayout.add(0, 0, timeLevelViewer, FormPanel.BOTH_FILL);
        formLayout.addColumnToFillIfSpaceAvailable(timeLevelViewer);
        formLayout.addRowToFillIfSpaceAvailable(0);
    }
    
}
