/*
 * Shows a detail-panel tab titled "Berechtigungen" whose only content is a report table of the
 * users and groups with access to the workspace. initDPSection connects the table to the section's
 * model and sends hyperlink clicks to OID navigation in the detail panel. initUI places the table
 * in the single cell of the content layout, filling all space.
 */
package com.calnolio.sarah.client.misc;

import com.calnolio.lisa.applicationframe.section.detailpanel.DPSection;
import com.calnolio.lisa.applicationframe.section.detailpanel.DPSectionTab;
import com.calnolio.lisa.widgets.SimpleTableReportPanel;
import com.calnolio.lisa.widgets.Usable;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.layout.FormLayout;

import ln.base_data.i18n.UIText;

/**
 * This tab lists the users and user groups that have access to the workspace.
 */
public class AuthorizedUsersTab extends DPSectionTab implements Usable.Callback {
    private final UserSimpleTableReportCellHandler cellHandler = new UserSimpleTableReportCellHandler();
    private final SimpleTableReportPanel reportPanel = new SimpleTableReportPanel("authorizedUsers", cellHandler, UIText.DE("Die folgenden Benutzer- und Benutzergruppen haben Zugriff auf diesen Arbeitsbereich:"));

    public AuthorizedUsersTab() {
        super(UIText.DE("Berechtigungen"));
    }
    
    @Override
    public void setUsable(boolean usable) {
        super.setUsable(usable);
    }

    @Override
    public boolean shouldSetUsable(Usable communicator, boolean usable) {
        // Returns false only when the communicator is the report panel's own viewer, and true for
        // every other communicator.
        return communicator != reportPanel.getViewer();
    }

    @Override
    protected void initDPSection(DPSection dpSection) {
        reportPanel.setModel(dpSection.getDPSectionModel());
        // Links in the table are resolved through the section's detail panel context.
        reportPanel.setHyperlinkHandler(new DefaultOIDNavigationHyperlinkHandler(dpSection.getDetailPanelContext()));
    }

    @Override
    protected void activate() {
        // nothing
    }

    @Override
    protected void deactivate() {
        // nothing
    }

    @Override
    protected void initUI() {
        FormLayout layout = getContentPanelLayout();
        layout.add(0, 0, reportPanel, FormAlignment.BOTH_FILL);
        // Column 0 and row 0 are marked to grow, so the report takes any extra width and height of
        // the tab.
        layout.addColumnToFillIfSpaceAvailable(0);
        layout.addRowToFillIfSpaceAvailable(0);
    }
}
