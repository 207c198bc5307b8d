/*
 * Detail panel tab listing which other elements use the current one. When activated, it shows the
 * section model's "usage" report and shows the show-all link if "hasMore" indicates more exist.
 * Clicking the link fetches every usage for the current explorer node from the panel data servlet
 * and replaces the report. initDPSection must run before activate, because both depend on the
 * stored section model.
 */
package com.calnolio.sarah.client.misc;

import com.calnolio.identifiable.shared.datamodel.IdentifiableView;
import com.calnolio.lisa.applicationframe.section.detailpanel.DPSection;
import com.calnolio.lisa.applicationframe.section.detailpanel.DPSectionModel;
import com.calnolio.lisa.applicationframe.section.detailpanel.DPSectionTab;
import com.calnolio.lisa.report.SimpleTableReport;
import com.calnolio.lisa.report.SimpleTableReportViewer;
import com.calnolio.lisa.ui.UIController;
import com.calnolio.lisa.widgets.LNHyperlink;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.Usable;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.sarah.client.communication.framework.ServerAccessUIUtil;
import com.calnolio.sarah.client.communication.framework.servlet.ServletAccess;
import com.calnolio.sarah.shared.communication.framework.ServerAccessException;
import com.calnolio.sarah.shared.communication.servlet.imdb.PanelDataServlet;

import java.util.Map;

import ln.base_data.i18n.UIText;

public class UsagesTab extends DPSectionTab implements Usable.Callback {

    private final LNLabel usedByLabel = LNLabel.createCaption(UIText.DE("Dieses Element wird von folgenden Elementen verwendet:"));
    private final LNLabel unusedLabel = LNLabel.createCaption(UIText.DE("Dieses Element wird von keinem anderen Element verwendet."));
    private final SimpleTableReportViewer usageViewer = new SimpleTableReportViewer();
    private final LNHyperlink showAllLink = new LNHyperlink();

    /**
     * Set in initDPSection and null until then.
     */
    DPSectionModel sectionModel;

    public UsagesTab() {
        super(UIText.DE("Verwendungen"));
        showAllLink.setVisible(false);
    }

    @Override
    protected void initDPSection(DPSection section) {
        this.sectionModel = section.getDPSectionModel();
        // Hyperlinks in the report navigate through the section's context.
        this.usageViewer.setHyperlinkHandler(new DefaultOIDNavigationHyperlinkHandler(sectionModel.getContext()));
        this.setupShowAll();
    }

    @Override
    protected void activate() {
        updateReport((SimpleTableReport) sectionModel.get("usage"));
        showAllLink.setVisible(this.hasMoreUsages());
    }

    @Override
    protected void deactivate() {
    }

    @Override
    protected void initUI() {
        // Both captions share cell (0, 0), and updateReport keeps exactly one of them visible.
        this.add(0, 0, this.usedByLabel);
        this.add(0, 0, this.unusedLabel);
        this.add(0, 1, this.showAllLink, FormAlignment.WEST);
        this.add(0, 2, this.usageViewer, FormAlignment.BOTH_FILL);

        showAllLink.setText(UIText.DE("Alle Verwendungen anzeigen"));
        showAllLink.setVisible(false); // shown only once the model reports more usages
    }

    @Override
    public boolean shouldSetUsable(Usable usable, boolean value) {
        // The show-all link gets the opposite of the requested value: a request to make it usable
        // (true) is declined, and one with false is accepted.
        if (usable == showAllLink) {
            return !value;
        }
        return super.shouldSetUsable(usable, value);
    }

    protected void updateReport(SimpleTableReport report) {
        final boolean hasUsages = report.getRowCount() > 0;
        usedByLabel.setVisible(hasUsages);
        usageViewer.setVisible(hasUsages);
        unusedLabel.setVisible(!hasUsages);
        // With no rows the viewer is hidden but keeps whatever table it last held.
        if (hasUsages) {
            usageViewer.setSimpleTable(report);
        }
    }

    private void setupShowAll() {
        showAllLink.addActionListener(event -> {
            try {
                final Map<String, Object> usages = ServletAccess.get(PanelDataServlet.class)
                        .readAllUsages(((IdentifiableView) sectionModel.getContext().getCurrentExplorerNode()).getObjectID());
                SimpleTableReport report = (SimpleTableReport) usages.get("usage");
                updateReport(report);
                // A response without "hasMore" keeps the link visible, so the user can request
                // again.
                showAllLink.setVisible((boolean) (usages.containsKey("hasMore") ? usages.get("hasMore") : true));
            } catch (ServerAccessException exc) {
                // Server errors are shown to the user and leave the current report and the link
                // unchanged.
                ServerAccessUIUtil.showErrorMessage(UIController.getInstance().getCurrentUIContainer().getUIContext(), exc);
            }
        });
        showAllLink.setVisible(this.hasMoreUsages());
    }

    private boolean hasMoreUsages() {
        // a missing or invalid value counts as having more usages
        try {
            // A null value fails on unboxing and a non-Boolean value fails on the cast; both land
            // in the catch and yield true.
            return (boolean) this.sectionModel.get("hasMore");
        } catch (RuntimeException exc) {
            return true;
        }
    }
}
