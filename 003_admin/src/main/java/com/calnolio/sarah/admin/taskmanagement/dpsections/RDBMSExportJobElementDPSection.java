/*
 * Builds the detail panel section for jobs that export into a relational database. In detail-panel
 * mode it adds a configuration tab that lists the configured exports, read once from the section
 * model under the export container key while the tab is built, and adds a connection test. The
 * tab's layout is filled before the form panel is passed to initConfigurationTab. The test sends
 * the typed JDBC URL, user and password to the server's RDBMS export servlet. It reports the
 * answer in an information message, or a ServerAccessException through the shared error display.
 */
package com.calnolio.sarah.admin.taskmanagement.dpsections;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.base.detailpanel.DOMGUIController;
import com.calnolio.common.dom.taskmanagement.elements.RDBMSExportJobElement;
import com.calnolio.lisa.help.HelpID;
import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.LNButton;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.LNOptionPane;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.layout.FormLayout;
import com.calnolio.sarah.client.communication.framework.ServerAccessUIUtil;
import com.calnolio.sarah.client.communication.framework.servlet.ServletAccess;
import com.calnolio.sarah.shared.communication.framework.ServerAccessException;
import com.calnolio.sarah.shared.communication.servlet.plain.RDBMSExportPlainServlet;

import java.util.List;

import javax.swing.JPasswordField;
import javax.swing.JTextField;

import ln.base_data.i18n.UIText;
import ln.base_data.text.Text;

/**
 * Detail panel section for jobs that export data into a relational database. Its tab lists the exports of the
 * job: the database and the object whose data is exported.
 */
public class RDBMSExportJobElementDPSection extends AbstractJobElementDPSection {

    /**
     * Key of the list of export configurations in the section model; the job reads the same key.
     */
    private static final String EXPORT_CONTAINER_KEY = "RDBMSExportContainer";

    public RDBMSExportJobElementDPSection(DOMUIContext uiContext, DOMDPSectionModel model, DOMGUIController.Mode mode,
            DOMGUIController.Options... options) {
        super(uiContext, model, HelpID.create("TaskManagementDPSection.RDBMSExport"), mode, options);
        // The export tab is added only when the section is shown as a detail panel section; in
        // other modes this class adds no tab.
        if (mode.isDPSection()) {
            // Index 0 puts the export tab in the first tab position.
            insertTab(0, new RDBMSExportConfigurationTab());
        }
    }

    private class RDBMSExportConfigurationTab extends AbstractJobConfigurationTab {
        private final InnerFormPanel formPanel = new InnerFormPanel();

        private RDBMSExportConfigurationTab() {
            // The form is filled before it is handed to initConfigurationTab, so the panel is
            // complete when the base tab receives it.
            buildLayout();
            initConfigurationTab(formPanel);
        }

        @SuppressWarnings("unchecked")
        private void buildLayout() {
            // Column 0 holds the database, column 1 the object ID; row 0 holds the two captions.
            final FormLayout formLayout = FormLayout.createEmbeddedDefault(formPanel);
            formLayout.add(0, 0, LNLabel.createCaption(UIText.DE("Datenbank")));
            formLayout.add(1, 0, LNLabel.createCaption(UIText.DE("Objekt-ID")));
            // The section model returns an untyped value, hence the unchecked cast; a value that
            // is not such a list fails here with a ClassCastException.
            final List<RDBMSExportJobElement.RDBMSExportConfigContainer> exports =
                    (List<RDBMSExportJobElement.RDBMSExportConfigContainer>) getDPSectionModel().get(EXPORT_CONTAINER_KEY);
            // Row counting starts under the captions and carries on through the connection-test
            // fields. With two exports, the exports take rows 1 and 2, the URL row 3, the user row
            // 4, the password row 5 and the button row 6. With no exports, the placeholder takes
            // row 1 and the button ends on row 5.
            int row = 1;
            if (exports == null || exports.isEmpty()) {
                // A missing list and an empty list are treated alike: one placeholder line spans
                // both columns, and row moves past it.
                formLayout.add(0, row++, 2, 1, new LNLabel(UIText.DE("(Keine Exporte konfiguriert.)")));
            } else {
                for (final RDBMSExportJobElement.RDBMSExportConfigContainer export : exports) {
                    // String.valueOf makes any model key or OID printable as text before it is
                    // wrapped for the label.
                    formLayout.add(0, row, new LNLabel(Text.safeValueOf(String.valueOf(export.getModelKey()))), FormAlignment.LABEL_WEST);
                    formLayout.add(1, row, new LNLabel(Text.safeValueOf(String.valueOf(export.getOID()))), FormAlignment.LABEL_WEST);
                    row++;
                }
            }
            // The connection test of the export target: JDBC URL, user and password, checked by the server.
            final JTextField urlField = new JTextField(30);
            final JTextField userField = new JTextField(30);
            final JPasswordField passwordField = new JPasswordField(30);
            final LNButton testButton = new LNButton(UIText.DE("Verbindung testen"));
            // Only the URL is trimmed; the user name and the password are sent as typed, and the
            // password's char array is turned into a String for the call.
            testButton.addActionListener(e -> testConnection(urlField.getText().trim(), userField.getText(), new String(passwordField.getPassword())));
            formLayout.add(0, row, LNLabel.createCaption(UIText.DE("JDBC-URL")));
            formLayout.add(1, row++, urlField);
            formLayout.add(0, row, LNLabel.createCaption(UIText.DE("Benutzer")));
            formLayout.add(1, row++, userField);
            formLayout.add(0, row, LNLabel.createCaption(UIText.DE("Passwort")));
            formLayout.add(1, row++, passwordField);
            // The button sits in the field column, on the row after the password.
            formLayout.add(1, row, testButton, FormAlignment.LABEL_WEST);
        }

        private void testConnection(String url, String user, String password) {
            try {
                // The call runs inside the button's action listener, so the dialog appears only
                // after the server has answered.
                final boolean present = ServletAccess.get(RDBMSExportPlainServlet.class).executeIsConnectionPresent(url, user, password, "");
                // Both answers, connection present or not, are shown as an information message;
                // only a failed server access goes to the error display below.
                LNOptionPane.showInformationMessage(getUiContext().getXWindow(), UIText.DE("Verbindung testen"), present
                        ? UIText.DE("Die Verbindung zur Datenbank besteht.") : UIText.DE("Keine Verbindung zur Datenbank."));
            } catch (ServerAccessException e) {
                ServerAccessUIUtil.showErrorMessage(getUiContext(), e);
            }
        }
    }
}
