/*
 * Fills the database info tab body with a licensing headline and three user tables: administrative
 * users, database users and session users, stacked in that order. loadModels binds each table to
 * its key in the section model and attaches a user cell handler to the session table only.
 * layoutContent places the label and tables in column 0 of rows 0 to 3. The base class calls both
 * methods and hides this body while database information text is present.
 */
package com.calnolio.sarah.admin.database;

import com.calnolio.lisa.applicationframe.section.detailpanel.DPSectionModel;
import com.calnolio.lisa.report.SimpleTableReportViewer;
import com.calnolio.lisa.widgets.FormPanel;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.layout.FormGap;
import com.calnolio.lisa.widgets.layout.FormLayout;
import com.calnolio.sarah.client.misc.UserSimpleTableReportCellHandler;

import ln.base_data.i18n.UIText;

/**
 * A tab with information about users of one {@link IMDB}.
 */
class UserSectionTab extends DatabaseInfoSectionTab
{
    private final LNLabel licenseLabel = LNLabel.createMenuLabel(UIText.DE("Lizenzierung Contoso.Desktop und Contoso.Office-Plugin:"), true);
    private final SimpleTableReportViewer administrativeUsersViewer = new SimpleTableReportViewer();
    private final SimpleTableReportViewer databaseUsersViewer = new SimpleTableReportViewer();
    private final SimpleTableReportViewer sessionUsersViewer = new SimpleTableReportViewer();
    private final UserSimpleTableReportCellHandler userCellHandler = new UserSimpleTableReportCellHandler();

    UserSectionTab()
    {
        super(UIText.DE("Benutzer"));
    }

    @Override
    void loadModels(DPSectionModel dpSectionModel)
    {
        // Only the session user table gets the cell handler, attached before that table is bound
        // to its key.
        sessionUsersViewer.setCellEditorHandler(userCellHandler);        
        administrativeUsersViewer.setModelAndKey(dpSectionModel, "administrativeUserAverviewReport");
        databaseUsersViewer.setModelAndKey(dpSectionModel, "databaseUserOverviewReport");
        sessionUsersViewer.setModelAndKey(dpSectionModel, "sessionUserReport");
    }

    @Override
    void layoutContent(final FormLayout formLayout)
    {
        int row = 0;
        formLayout.add(0, row++, licenseLabel, FormPanel.WEST);
        formLayout.add(0, row++, administrativeUsersViewer, FormPanel.BOTH_FILL);
        formLayout.add(0, row++, databaseUsersViewer, FormPanel.BOTH_FILL);
        // The last add does not advance row, and only the session table takes spare height; each
        // table gets a standard gap above it, the label none.
        formLayout.add(0, row, sessionUsersViewer, FormPanel.BOTH_FILL);
        formLayout.addRowToFillIfSpaceAvailable(sessionUsersViewer);
        formLayout.setVerticalGapBefore(administrativeUsersViewer, FormGap.GAP_BETWEEN_ROWS);
        formLayout.setVerticalGapBefore(databaseUsersViewer, FormGap.GAP_BETWEEN_ROWS);
        formLayout.setVerticalGapBefore(sessionUsersViewer, FormGap.GAP_BETWEEN_ROWS);
    }
}
