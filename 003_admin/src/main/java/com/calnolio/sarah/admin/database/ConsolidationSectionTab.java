/*
 * Shows two report tables as the body of a database info tab: consolidatable units above and their
 * categories below. The base class calls loadModels to bind each viewer to its key in the section
 * model. It calls layoutContent to place them in its inner panel. It hides both while database
 * information text is present.
 */
package com.calnolio.sarah.admin.database;

import com.calnolio.lisa.applicationframe.section.detailpanel.DPSectionModel;
import com.calnolio.lisa.report.SimpleTableReportViewer;
import com.calnolio.lisa.widgets.FormPanel;
import com.calnolio.lisa.widgets.layout.FormLayout;

import ln.base_data.i18n.UIText;

/**
 * Tab showing the consolidatable units and their categories.
 */
class ConsolidationSectionTab extends DatabaseInfoSectionTab
{
    private final SimpleTableReportViewer categoryViewer = new SimpleTableReportViewer();
    private final SimpleTableReportViewer reportViewer = new SimpleTableReportViewer();

    ConsolidationSectionTab()
    {
        super(UIText.DE("Buchungskreise"));
    }

    @Override
    void loadModels(DPSectionModel dpSectionModel)
    {
        categoryViewer.setModelAndKey(dpSectionModel, "consolidatableCategoryReport");
        reportViewer.setModelAndKey(dpSectionModel, "consolidatableReport");
    }

    @Override
    void layoutContent(FormLayout formLayout)
    {
        formLayout.add(0, 0, reportViewer, FormPanel.BOTH_FILL);
        formLayout.add(0, 1, categoryViewer, FormPanel.BOTH_FILL);
        formLayout.addColumnToFillIfSpaceAvailable(reportViewer);
        // Spare height goes to row 1, the category table, rather than to the unit report above it.
        formLayout.addRowToFillIfSpaceAvailable(1);
        formLayout.setRowToCrunchIfNecessary(reportViewer, 20);
    }
}
