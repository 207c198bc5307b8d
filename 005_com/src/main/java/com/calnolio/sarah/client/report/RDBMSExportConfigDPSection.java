/*
 * Adds three fields for the JDBC connection to the report's detail panel and refuses a
 * configuration whose URL is missing or blank. It reports the outcome of a run in one of two ways:
 * a failure other than a user abort opens an error dialog, and a successful export shows a label
 * with the row count and the URL. The result label is hidden whenever the superclass reports a
 * validity change. It becomes visible again only when a new export result arrives.
 */
package com.calnolio.sarah.client.report;

import static ln.base_data.i18n.UIText.DE;

import com.calnolio.lisa.panelwidgets.PanelPasswordField;
import com.calnolio.lisa.panelwidgets.PanelStringField;
import com.calnolio.lisa.widgets.FormPanel;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.LNOptionPane;
import com.calnolio.lisa.widgets.layout.FormLayout;
import com.calnolio.lisa.widgets.layout.VerticalFormFlowLayout;
import com.calnolio.sarah.shared.container.report.ExceptionReportResultContainer;
import com.calnolio.sarah.shared.container.report.RDBMSExportResultContainer;
import com.calnolio.sarah.shared.container.report.ReportResultContainer;

import java.util.List;

import ln.base_data.Data;
import ln.base_data.exception.LNException;
import ln.base_data.i18n.UIText;
import ln.base_data.i18n.UITextBlock;

/**
 * Detail panel section of the RDBMS export report: the JDBC database (URL, user, password) that the
 * export writes to. The keys are those of the server's RDBMSExportConfig. An export that fails shows
 * its error, one that succeeds the number of rows it wrote.
 */
public class RDBMSExportConfigDPSection extends AbstractReportDPSection {

    private final PanelStringField urlField = new PanelStringField();
    private final PanelStringField userField = new PanelStringField();
    private final PanelPasswordField passwordField = new PanelPasswordField();
    private final LNLabel resultLabel = new LNLabel();

    @Override
    protected void fillCommonLayout(FormLayout commonLayout, int firstFreeRow) {
        // Each field is bound to its key in the shared model, so what the user types is the value
        // that validateConfig later reads back by the same key.
        urlField.setModelAndKey(model, "jdbc_url");
        userField.setModelAndKey(model, "jdbc_user");
        passwordField.setModelAndKey(model, "jdbc_password");
        // The rows start at firstFreeRow so these fields follow the rows the superclass has
        // already placed. Each caption sits in column 0, and its field spans columns 1 and 2.
        commonLayout.add(0, firstFreeRow, LNLabel.createCaption(DE("JDBC-URL:")), FormPanel.LABEL_WEST);
        commonLayout.add(1, firstFreeRow, 2, 1, urlField, FormPanel.HORIZONTAL_FILL);
        commonLayout.add(0, firstFreeRow + 1, LNLabel.createCaption(DE("Benutzer:")), FormPanel.LABEL_WEST);
        commonLayout.add(1, firstFreeRow + 1, 2, 1, userField, FormPanel.HORIZONTAL_FILL);
        commonLayout.add(0, firstFreeRow + 2, LNLabel.createCaption(DE("Passwort:")), FormPanel.LABEL_WEST);
        commonLayout.add(1, firstFreeRow + 2, 2, 1, passwordField, FormPanel.HORIZONTAL_FILL);
    }

    @Override
    protected void validateConfig(List<Data> configFailures) {
        // Only the URL is required. A value of "  " trims to empty and adds the failure, while an
        // empty user or password adds nothing.
        Object url = model.get("jdbc_url");
        if (url == null || url.toString().trim().isEmpty()) {
            configFailures.add(DE("Es ist keine JDBC-URL angegeben."));
        }
    }

    @Override
    protected void addAdditionalResultComponents(VerticalFormFlowLayout resultLayout) {
        // The label takes its place in the result area at once, but stays hidden until
        // handleResultContainer fills it.
        resultLayout.addRow(resultLabel, VerticalFormFlowLayout.CENTER);
    }

    @Override
    protected void validityChanged() {
        super.validityChanged();
        // Hiding the label here keeps the row count of an earlier run from staying on screen after
        // the configuration's validity changes.
        resultLabel.setVisible(false);
    }

    @Override
    protected void handleResultContainer(ReportResultContainer result) {
        if (result instanceof ExceptionReportResultContainer) {
            final ExceptionReportResultContainer exceptionResult = (ExceptionReportResultContainer) result;
            // a user abort ends silently
            if (exceptionResult.getErrorcode() != ExceptionReportResultContainer.USER_ABORT_EXCEPTION) {
                // The message is taken from the exception's cause when there is one, else from the
                // exception itself, so a wrapped error shows its inner reason.
                final Exception ex = exceptionResult.getException();
                // Without a UI context, the dialog opens with no parent window.
                LNOptionPane.showErrorMessage(context != null ? context.getXWindow() : null, DE("Datenexport nach RDBMS"),
                        UITextBlock.textDE("Beim Export ist ein Fehler aufgetreten:\n%1").param("%1",
                                LNException.getMessageDataFrom(ex.getCause() == null ? ex : ex.getCause())).build());
            }
        } else if (result instanceof RDBMSExportResultContainer) {
            final RDBMSExportResultContainer exportResult = (RDBMSExportResultContainer) result;
            // For example, 1200 written rows give "1200 Zeilen nach " followed by the URL and "
            // exportiert.". Result types other than these two are ignored.
            resultLabel.setText(UIText.textDE("%1 Zeilen nach %2 exportiert.").param("%1", exportResult.getRowCount())
                    .param("%2", exportResult.getURL()).build());
            resultLabel.setVisible(true);
        }
    }
}
