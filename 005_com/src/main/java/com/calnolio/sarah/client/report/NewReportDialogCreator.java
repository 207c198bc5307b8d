/*
 * Builds the OK/Cancel dialog for creating a report. During construction it asks the report
 * manager servlet for the IDs of the registered reports, looks up the ReportMetaInfo for each ID,
 * and fills a report type combo box with them as an extra row in the base dialog. When the result
 * is updated, the ID of the selected type is added under "selectedReportMetaInfoID" alongside the
 * base entries, and that is the key the create action reads.
 */
package com.calnolio.sarah.client.report;

import static ln.base_data.i18n.UIText.DE;

import com.calnolio.lisa.help.HelpID;
import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.widgets.FormPanel;
import com.calnolio.lisa.widgets.combobox.DefaultLNComboBoxModel;
import com.calnolio.lisa.widgets.combobox.LNComboBoxModel;
import com.calnolio.lisa.widgets.combobox.ListSelectionField;
import com.calnolio.lisa.widgets.combobox.SelectionField;
import com.calnolio.sarah.client.communication.framework.ServerAccessUIUtil;
import com.calnolio.sarah.client.communication.framework.servlet.ServletAccess;
import com.calnolio.sarah.client.dialogs.AbstractNewElementOKCancelDialogCreator;
import com.calnolio.sarah.shared.communication.framework.ServerAccessException;
import com.calnolio.sarah.shared.communication.servlet.imdb.ReportManagerServlet;
import com.calnolio.sarah.shared.container.report.ReportMetaInfo;

import java.util.List;

import ln.base_data.other.Symbol;
import ln.ui_x.dialog.result.ResultMap;

import org.jetbrains.annotations.Nullable;

/**
 * Dialog for creating a new report.
 */
public class NewReportDialogCreator extends AbstractNewElementOKCancelDialogCreator {

    /**
     * Assigned while the constructor runs, and read whenever the result is built.
     */
    private LNComboBoxModel reportTypeModel;

    private final SelectionField reportTypeField = new ListSelectionField();


    /**
     * This is the only way to create the dialog, because the constructor is private.
     */
    public static ResultMap<String> showDialog(UIContext uiContext) {
        return AbstractNewElementOKCancelDialogCreator.showDialog(uiContext, new NewReportDialogCreator(uiContext));
    }

    private NewReportDialogCreator(UIContext uiContext) {
        super(uiContext, DE("Bericht"), Symbol.NIL, null, () -> HelpID.create("SummaChangeEventReportConfig"));
        buildLayout2();
    }

    /**
     * Requires a selected item, since that item is cast to ReportMetaInfo and asked for its ID.
     */
    int getSelectedReportMetaInfoID(){
        return ((ReportMetaInfo) reportTypeModel.getSelectedItem()).getID();
    }

    @Override
    protected void updateResult(ResultMap<String> result) {
        // The base entries are written first, and then the report type ID is added to the same
        // map.
        super.updateResult(result);

        result.set("selectedReportMetaInfoID", getSelectedReportMetaInfoID());
    }

    private void buildLayout2() {
        addLabelWithComponentRow(DE("Berichtstyp:"), reportTypeField, FormPanel.HORIZONTAL_FILL, true);
        loadReportTypes();
    }

    /**
     * Replaces the field's model, so it must run after the field has been added to the layout, as
     * buildLayout2 does.
     */
    private void loadReportTypes() {
        ReportMetaInfo[] reportTypes = fetchReportMetaInfos();
        reportTypeModel = new DefaultLNComboBoxModel(reportTypes);
        reportTypeField.setModel(reportTypeModel);
    }

    /**
     * If the server call fails, the error is shown and null is returned. Otherwise the array keeps
     * the order of the ID list; for example, IDs [3, 7] give two entries, with ID 3 at index 0.
     */
    @Nullable
    private ReportMetaInfo[] fetchReportMetaInfos() {
        List<Integer> registeredReports = null;
        try {
            registeredReports = ServletAccess.get(ReportManagerServlet.class).readRegisteredReportsMetaInfoIDList();
        } catch (ServerAccessException e) {
            ServerAccessUIUtil.showErrorMessage(getUIContext(), e);
        }

        ReportMetaInfo[] reportTypes = null;

        if (registeredReports != null) {
            reportTypes = new ReportMetaInfo[registeredReports.size()];
            for (int i = 0; i < registeredReports.size(); i++) {
                reportTypes[i] = ReportMetaInfo.get(registeredReports.get(i));
            }
        }
        return reportTypes;
    }
}
