/*
 * Fills the database info tab body with one table bound to the section model's "miscElementReport"
 * key, taking all spare width and height; the base class hides it while database information text
 * is shown.
 */
package com.calnolio.sarah.admin.database;

import com.calnolio.lisa.applicationframe.section.detailpanel.DPSectionModel;
import com.calnolio.lisa.report.SimpleTableReportViewer;
import com.calnolio.lisa.widgets.FormPanel;
import com.calnolio.lisa.widgets.layout.FormLayout;

import ln.base_data.i18n.UIText;

/**
 * Tab showing miscellaneous elements.
 */
class MiscElementsSectionTab extends DatabaseInfoSectionTab
{
    private final SimpleTableReportViewer miscViewer = new SimpleTableReportViewer();

    MiscElementsSectionTab()
    {
        super(UIText.DE("Sonstige Elemente"));
    }

    @Override
    void loadModels(DPSectionModel dpSectionModel)
    {
        miscViewer.setModelAndKey(dpSectionModel, "miscElementReport");
    }

    @Override
    void layoutContent(final FormLayout formLayout)
    {
        formLayout.add(0, 0, miscViewer, FormPanel.BOTH_FILL);
        formLayout.addColumnToFillIfSpaceAvailable(miscViewer);
        formLayout.addRowToFillIfSpaceAvailable(0);
    }

}
