/*
 * Builds a non-scrolling detail panel section. It stacks a general form with two action links
 * above a tab area that holds one tab, which shows the task-management report as a table. The edit
 * link runs the task-management editor user action, and the other link navigates to a log analyzer
 * navigation point built from "INFO.Job". The section forwards its activate and deactivate calls
 * to the tab manager, and the tab subscribes to the report data model on activate and unsubscribes
 * on deactivate. The table therefore follows model changes only while the tab is active.
 */
package com.calnolio.sarah.admin.taskmanagement;

import com.calnolio.lisa.applicationframe.section.detailpanel.DPSection;
import com.calnolio.lisa.applicationframe.section.detailpanel.DPSectionTab;
import com.calnolio.lisa.applicationframe.section.detailpanel.DPSectionTabManager;
import com.calnolio.lisa.applicationframe.section.detailpanel.DetailPanelTitleComponent;
import com.calnolio.lisa.applicationframe.section.detailpanel.NonScrollingDPSection;
import com.calnolio.lisa.help.HelpID;
import com.calnolio.lisa.report.SimpleTableReport;
import com.calnolio.lisa.report.SimpleTableReportViewer;
import com.calnolio.lisa.ui.UIController;
import com.calnolio.lisa.widgets.FormPanel;
import com.calnolio.lisa.widgets.LNHyperlink;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.layout.VerticalFormFlowLayout;
import com.calnolio.sarah.admin.LogAnalyzerNavigationPoint;
import com.calnolio.sarah.admin.changeevent.AdminClientChangeEventDetailPanelTitleComponent;
import com.calnolio.sarah.client.communication.framework.datamodel.DataModelAccess;
import com.calnolio.sarah.client.misc.ChangeEventDetailPanelTitleComponent;
import com.calnolio.sarah.shared.communication.datamodel.TaskManagementReportDataModelGenerator;
import com.calnolio.sarah.shared.datamodel.DataModelListener;
import com.calnolio.sarah.shared.taskmanagement.TaskManagementReportDataModel;

import java.awt.event.ActionListener;

import ln.base_data.i18n.UIText;

import org.jetbrains.annotations.Nullable;

public class TaskManagementDPSection extends NonScrollingDPSection {

    private class JobFoldersTab extends DPSectionTab {
        private final SimpleTableReportViewer reportViewer = new SimpleTableReportViewer();

        /**
         * Replaces the whole table with the report carried by each change event; the cast requires
         * that the event value is a SimpleTableReport.
         */
        private final DataModelListener reportListener = event -> reportViewer.setSimpleTable((SimpleTableReport) event.getValue());

        JobFoldersTab() {
            super(UIText.DE("Job-Mappen"));
        }

        @Override
        protected void initDPSection(DPSection dpSection) {
        }

        @Override
        protected void activate() {
            TaskManagementReportDataModel model = DataModelAccess.get(TaskManagementReportDataModelGenerator.class);
            // The listener is registered first, and then the table is filled from a freshly
            // created report, so it shows data right away instead of waiting for the first change
            // event.
            DataModelAccess.addDataModelListener(model, reportListener);
            reportViewer.setSimpleTable(model.createTaskManagementReport());
        }

        @Override
        protected void deactivate() {
            // Must remove the same listener instance that activate added; the model is looked up
            // again rather than kept in a field.
            DataModelAccess.removeDataModelListener((TaskManagementReportDataModel) DataModelAccess.get(TaskManagementReportDataModelGenerator.class), reportListener);
        }

        @Override
        protected void initUI() {
            // The viewer fills the only cell, and both the row and the column may shrink down to
            // 50 when space is short and grow when space is available.
            getFormLayout().add(0, 0, reportViewer, FormAlignment.BOTH_FILL);
            getFormLayout().setColumnToCrunchIfNecessary(0, 50);
            getFormLayout().addColumnToFillIfSpaceAvailable(0);
            getFormLayout().setRowToCrunchIfNecessary(0, 50);
            getFormLayout().addRowToFillIfSpaceAvailable(0);
        }
    }

    private final FormPanel formPanel = new FormPanel(UIText.DE("Allgemein"), true);
    private final LNHyperlink editLink = new LNHyperlink(UIText.DE("Bearbeiten"));
    private final LNHyperlink executionLogLink = new LNHyperlink(UIText.DE("Ausführungsprotokoll anzeigen"));

    private final DPSectionTabManager tabManager = new DPSectionTabManager(new JobFoldersTab());

    /**
     * One listener serves both links and chooses the action by comparing the event source with
     * each link; context is the section's inherited field.
     */
    private final ActionListener actionListener = event -> {
        if (event.getSource() == editLink) {
            new TaskManagementUserActions.ShowTaskManagementEditorUserAction(context).executeNow(event);
        } else if (event.getSource() == executionLogLink) {
            UIController.getInstance().getCurrentUIContainer().getUIContext().navigateTo(new LogAnalyzerNavigationPoint("INFO.Job"));
        }
    };

    @SuppressWarnings("rawtypes")
    @Override
    public Class getDPSectionModelClass() {
        return null;
    }

    @Override
    public void activate() {
        super.activate();
        tabManager.activate();
    }

    @Override
    public void deactivate() {
        super.deactivate();
        tabManager.deactivate();
    }

    @Override
    public void initDPSection() {
        // The tabs must be initialized and their UI built before the tab manager's component is
        // added as a row of the layout below.
        tabManager.initDPSection(this);
        tabManager.initUI();
        editLink.addActionListener(actionListener);
        executionLogLink.addActionListener(actionListener);

        formPanel.setFormPanelType(FormPanel.FormPanelType.GENERAL_PANEL);
        formPanel.add(0, 0, new LNLabel(UIText.DE("Aktion:")));
        formPanel.add(1, 0, editLink);
        formPanel.add(2, 0, executionLogLink);

        // The general form becomes the first row and the tab area the second, stacked vertically
        // in this section.
        VerticalFormFlowLayout formFlowLayout = VerticalFormFlowLayout.createForDetailPanel(this);
        formFlowLayout.addRow(formPanel);
        formFlowLayout.addRow(tabManager.getUIComponent());
    }

    @Override
    public void setUsableComponents(boolean usable) {
        super.setUsableComponents(usable);
        tabManager.setUsable(usable);

        formPanel.setUsable(usable);

        editLink.setUsable(!usable);
        executionLogLink.setUsable(!usable);
    }

    @Nullable
    @Override
    public HelpID getHelpID() {
        return HelpID.create("TaskManagementDPSection");
    }

    @Override
    public DetailPanelTitleComponent[] getTitleComponents() {
        // Returns a single title component whose tree data node has the change-event protocol
        // display enabled.
        ChangeEventDetailPanelTitleComponent component = new AdminClientChangeEventDetailPanelTitleComponent(context);
        component.getTreeDataNode().setShowChangeEventProtocolEnabled();
        return new DetailPanelTitleComponent[]{component};
    }
}
