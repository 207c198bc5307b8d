/*
 * Read-only detail section giving an overview of users. It exposes one tab that shows a licensing
 * caption and three report viewers, each bound to a different key of the section's model. Only the
 * session report gets a cell handler for its cells. Its model class is UserOverviewDPSectionModel,
 * which reports read access.
 */
package com.calnolio.sarah.client.user;

import com.calnolio.lisa.applicationframe.section.detailpanel.DPSection;
import com.calnolio.lisa.applicationframe.section.detailpanel.DPSectionTab;
import com.calnolio.lisa.report.SimpleTableReportViewer;
import com.calnolio.lisa.widgets.FormPanel;
import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.layout.FormGap;
import com.calnolio.lisa.widgets.layout.FormLayout;
import com.calnolio.lisa.widgets.scroll.LNScrollPane;
import com.calnolio.sarah.client.misc.UserSimpleTableReportCellHandler;
import com.calnolio.sarah.client.sections.AbstractOverviewDPSection;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;

import org.jetbrains.annotations.NotNull;

public class UserOverviewDPSection extends AbstractOverviewDPSection {

    public UserOverviewDPSection() {

        super(false);
    }

    @Override
    public Class getDPSectionModelClass() {

        // Names the model class this section uses; that model reports read-access mode.
        return UserOverviewDPSectionModel.class;
    }

    @Override
    public Data getTitle() {

        return (Data) UIText.DE("Benutzerübersicht");
    }

    @Override
    protected DPSectionTab getOverviewTab() {

        // Builds a new tab on each call, titled with the section title.
        return new OverviewTab(getTitle());
    }

    private final class OverviewTab extends DPSectionTab {

        private final LNLabel licenseLabel = LNLabel.createMenuLabel(
                (Data) UIText.DE("Lizenzierung Acme.Financial Client und Acme.Excel Add-in:"), true);

        private final SimpleTableReportViewer administrativeReportViewer =
                new SimpleTableReportViewer();

        private final SimpleTableReportViewer databaseReportViewer = new SimpleTableReportViewer();

        private final SimpleTableReportViewer sessionReportViewer = new SimpleTableReportViewer();

        private final UserSimpleTableReportCellHandler reportCellHandler =
                new UserSimpleTableReportCellHandler();

        private OverviewTab(@NotNull Data title) {

            super(title);
        }

        @Override
        protected void initDPSection(DPSection dpSection) {

            // Binds to the enclosing section's model; each key must match an entry that model
            // provides, or the viewer has nothing to show.
            administrativeReportViewer.setModelAndKey(UserOverviewDPSection.this.model,
                    "administrativeUserAverviewReport");
            databaseReportViewer.setModelAndKey(UserOverviewDPSection.this.model,
                    "databaseUserOverviewReport");
            sessionReportViewer.setModelAndKey(UserOverviewDPSection.this.model,
                    "sessionUserReport");
            // Only the session report gets this handler; the other two viewers keep their default
            // cell behavior.
            sessionReportViewer.setCellEditorHandler(reportCellHandler);
        }

        /**
         * Nothing to attach or detach: the viewers are bound once in initDPSection.
         */
        @Override
        protected void activate() {

        }

        @Override
        protected void deactivate() {

        }

        @Override
        protected void initUI() {

            // Reports go into an inner panel wrapped in a scroll pane, so tall reports scroll
            // instead of being cut off, while the scroll pane fills the tab in both directions.
            InnerFormPanel innerPanel = new InnerFormPanel();
            FormLayout innerLayout = FormLayout.createDefault(innerPanel);
            add(0, 0, LNScrollPane.createForInnerFormPanel(innerPanel), FormAlignment.BOTH_FILL);
            addColToFillIfSpaceAvailable(0);
            addRowToFillIfSpaceAvailable(0);

            // Rows are assigned in order: label 0, administrative report 1, database report 2,
            // session report 3.
            int row = 0;
            innerLayout.add(0, row++, licenseLabel, FormPanel.WEST);
            innerLayout.add(0, row++, administrativeReportViewer, FormPanel.BOTH_FILL);
            innerLayout.add(0, row++, databaseReportViewer, FormPanel.BOTH_FILL);
            innerLayout.add(0, row++, sessionReportViewer, FormPanel.BOTH_FILL);
            // Extra vertical space goes to the session report's row only.
            innerLayout.addRowToFillIfSpaceAvailable(sessionReportViewer);
            innerLayout.setVerticalGapBefore(administrativeReportViewer, FormGap.GAP_BETWEEN_ROWS);
            innerLayout.setVerticalGapBefore(databaseReportViewer, FormGap.GAP_BETWEEN_ROWS);
            innerLayout.setVerticalGapBefore(sessionReportViewer, FormGap.GAP_BETWEEN_ROWS);
        }
    }
}
