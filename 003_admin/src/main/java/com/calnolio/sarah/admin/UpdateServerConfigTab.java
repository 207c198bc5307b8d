/*
 * Builds the update server tab and binds its fields to keys of the updateServerConfig map. Which
 * layout initUI shows depends on the license. An update server license gets the root directory,
 * rolling update, error mail and program descriptor panels; any other license gets only the
 * checkbox that offers this server's own release as an update. Program descriptors are fetched on
 * demand through AdminSessionPlainServlet and shown in a report whose links either open a download
 * in the browser or delete a descriptor and then refresh the list.
 */
package com.calnolio.sarah.admin;

import com.calnolio.lisa.applicationframe.section.detailpanel.DPSection;
import com.calnolio.lisa.applicationframe.section.detailpanel.DPSectionModel;
import com.calnolio.lisa.applicationframe.section.detailpanel.DPSectionTab;
import com.calnolio.lisa.panelwidgets.PanelCheckBox;
import com.calnolio.lisa.panelwidgets.PanelNaturalFormattedNumberField;
import com.calnolio.lisa.panelwidgets.PanelStringField;
import com.calnolio.lisa.report.HyperlinkHandler;
import com.calnolio.lisa.report.SimpleTableReport;
import com.calnolio.lisa.report.SimpleTableReportViewer;
import com.calnolio.lisa.ui.UIController;
import com.calnolio.lisa.widgets.FormPanel;
import com.calnolio.lisa.widgets.LNHyperlink;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.LNOptionPane;
import com.calnolio.lisa.widgets.MultiLineLabel;
import com.calnolio.lisa.widgets.field.FormattedNumberField;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.layout.FormLayout;
import com.calnolio.sarah.client.communication.SarahAccessBridge;
import com.calnolio.sarah.client.communication.framework.servlet.ServletAccess;
import com.calnolio.sarah.shared.communication.framework.ServerAccessException;
import com.calnolio.sarah.shared.communication.servlet.plain.admin.AdminSessionPlainServlet;

import java.awt.Desktop;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.security.AccessController;
import java.security.PrivilegedAction;

import ln.base_data.Data;
import ln.base_data.exception.LNException;
import ln.base_data.i18n.UIText;
import ln.base_data.text.Text;

import org.jetbrains.annotations.NotNull;

/**
 * This represents the Update Server configuration panel in the (server) admin module.
 */
public class UpdateServerConfigTab extends DPSectionTab {

    /**
     * Created in the constructor rather than inline; it is only placed on screen when the license
     * is not an update server.
     */
    private final PanelCheckBox ownReleaseCheckBox;
    private final PanelStringField errorMailField = new PanelStringField();
    private final PanelStringField rootDirField = new PanelStringField();
    /**
     * Accepts natural numbers from 1 up to Integer.MAX_VALUE.
     */
    private final PanelNaturalFormattedNumberField stageLifetimeField = new PanelNaturalFormattedNumberField(FormattedNumberField.WIDTH_SMALL_NUMBER_FIELD, 1, Integer.MAX_VALUE);
    private final PanelNaturalFormattedNumberField nonRollingUpdatesField = new PanelNaturalFormattedNumberField(FormattedNumberField.WIDTH_SMALL_NUMBER_FIELD, 1, Integer.MAX_VALUE);
    /**
     * A plain string field, not a number field, so it can be left empty; the hint in initUI says
     * an empty value deactivates rolling updates.
     */
    private final PanelStringField slotsPerStageField = new PanelStringField();

    /**
     * Created on the first successful collect and reused afterwards.
     */
    private SimpleTableReportViewer descriptorViewer;
    private final LNHyperlink collectLink = new LNHyperlink(Text.valueOf("Collect available program descriptors"));
    private final FormPanel descriptorsPanel = createSubPanel(Text.valueOf("Available program descriptors"));

    /**
     * Set in initDPSection and used by collectProgramDescriptors and the link handler to reach the
     * model's context.
     */
    private DPSectionModel sectionModel;

    public UpdateServerConfigTab() {
        super(UIText.DE("Update-Server"));
        ownReleaseCheckBox = new PanelCheckBox(UIText.DE("CalnoLio.Financial OLAP Server als Update-Server konfigurieren"));
    }

    @Override
    protected void initDPSection(final DPSection _dpSection) {
        sectionModel = _dpSection.getDPSectionModel();

        // All six fields are bound whatever layout initUI chose, so the bindings do not depend on
        // the license check.
        ownReleaseCheckBox.setModelAndKey(sectionModel, "provideOwnReleaseAsUpdate");
        errorMailField.setModelAndKey(sectionModel, "updateErrorMail");
        rootDirField.setModelAndKey(sectionModel, "keyUpdateServerDir");
        nonRollingUpdatesField.setModelAndKey(sectionModel, "updateNumberOfNonRollingUpdatesToKeep");
        stageLifetimeField.setModelAndKey(sectionModel, "updateStageLifetimeHours");
        slotsPerStageField.setModelAndKey(sectionModel, "updateTotalSlotsPerStages");
    }

    @Override
    protected void activate() {

    }

    @Override
    protected void deactivate() {

    }

    @Override
    protected void initUI() {
        final FormLayout l = getContentPanelLayout();
        // The license is read when initUI runs; this class does not rebuild the layout afterwards.
        if (getBridge().getLicense().isUpdateServer()) {
            // Row counter for the content layout: the four sub panels go to rows 0 through 3.
            int index = 0;
            final FormPanel updateServerPanel = createSubPanel(Text.valueOf("Update Server"));

            updateServerPanel.add(0, 0, LNLabel.createCaption(Text.valueOf("Root directory:")), FormAlignment.LABEL_WEST);
            updateServerPanel.add(1, 0, rootDirField, FormAlignment.HORIZONTAL_FILL);

            updateServerPanel.add(0, 1, 2, 1,
                    new MultiLineLabel(Text.valueOf("The root directory should contain subdirectories 'installer', 'programdescriptors' and 'programfiles' (case-sensitive).")),
                    FormAlignment.HORIZONTAL_FILL);
            l.add(0, index, updateServerPanel);

            final FormPanel rollingUpdatePanel = createSubPanel(Text.valueOf("Rolling update"));
            rollingUpdatePanel.add(0, 0, 3, 1,
                    new MultiLineLabel(Text.valueOf("Changes to the following values only affect new stages.")),
                    FormAlignment.HORIZONTAL_FILL);
            rollingUpdatePanel.add(0, 1, LNLabel.createCaption(Text.valueOf("Number of non-rolling updates to keep:")), FormAlignment.LABEL_WEST);
            // The number fields span columns 1 and 2, while row 2 splits those columns between the
            // slots field and its hint; row 3 stays empty.
            rollingUpdatePanel.add(1, 1, 2, 1, nonRollingUpdatesField, FormAlignment.WEST);
            rollingUpdatePanel.add(0, 2, LNLabel.createCaption(Text.valueOf("Total slots per stages:")), FormAlignment.LABEL_WEST);
            rollingUpdatePanel.add(1, 2, slotsPerStageField);
            rollingUpdatePanel.add(2, 2, LNLabel.createText(Text.valueOf("Leave empty to deactivate the rolling update mechanism.")), FormAlignment.WEST);
            rollingUpdatePanel.add(0, 4, LNLabel.createCaption(Text.valueOf("Stage lifetime hours:")), FormAlignment.LABEL_WEST);
            rollingUpdatePanel.add(1, 4, 2, 1, stageLifetimeField, FormAlignment.WEST);
            index++;
            l.add(0, index, rollingUpdatePanel);

            final FormPanel updateConfigForm = createSubPanel(UIText.DE("Update E-Mail-Konfiguration für Fehler"));
            updateConfigForm.add(0, 0, LNLabel.createCaption(UIText.DE("E-Mail-Empfänger für Fehler")), FormAlignment.LABEL_WEST);
            updateConfigForm.add(1, 0, errorMailField, FormAlignment.HORIZONTAL_FILL);
            index++;
            l.add(0, index, updateConfigForm);

            descriptorsPanel.add(0, 0, collectLink);
            // Each click fetches the descriptor overview again.
            collectLink.addActionListener(event -> collectProgramDescriptors());
            index++;
            l.add(0, index, descriptorsPanel);
        } else {
            // Without the license, only this explanation and the checkbox are shown, in rows 0 and
            // 1.
            l.add(0, 0, new MultiLineLabel(UIText.DE("Wenn Sie den CalnoLio.Financial OLAP Server als Update-Server konfigurieren, " +
                    "können andere CalnoLio.Financial OLAP Server das Software-Release dieses CalnoLio.Financial OLAP Server als Update beziehen.")),
                    FormAlignment.HORIZONTAL_FILL);
            l.add(0, 1, ownReleaseCheckBox, FormAlignment.WEST);
        }

        // Column 0 holds every sub panel, so letting it fill makes them stretch across the width.
        l.addColumnToFillIfSpaceAvailable(0);
    }

    @Override
    public void setUsable(final boolean _isUsable) {
        super.setUsable(_isUsable);
        collectLink.setUsable(!_isUsable);
    }

    private void collectProgramDescriptors() {

        try {
            // Each call asks the server for a fresh overview, and the same viewer then replaces
            // its table.
            final SimpleTableReport report = ServletAccess.get(AdminSessionPlainServlet.class)
                    .executeCreateProgramDescriptorsOverview();

            // The viewer is added below the link at row 1 only once. Its link handler gets this
            // method as the refresh callback, so a delete reloads the table.
            if (descriptorViewer == null) {
                descriptorViewer = new SimpleTableReportViewer();
                descriptorViewer.setHyperlinkHandler(new ProgramDescriptorLinkHandler(sectionModel, this::collectProgramDescriptors));
                descriptorsPanel.add(0, 1, descriptorViewer, FormAlignment.HORIZONTAL_FILL);
            }
            descriptorViewer.setSimpleTable(report);

        } catch (final ServerAccessException e) {
            // On a server error only a dialog is shown, and the previous table, if any, stays
            // visible.
            LNOptionPane.showErrorMessage(sectionModel.getContext().getXWindow(), UIText.DE("Fehler!"), LNException.getMessageDataFrom(e));
        }
    }

    private static SarahAccessBridge getBridge() {
        return AccessController.doPrivileged((PrivilegedAction<SarahAccessBridge>) SarahAccessBridge::getInstance);
    }

    /**
     * Creates a titled FormPanel marked as SUB_FORM_PANEL; descriptorsPanel is also built by this
     * during field initialisation.
     */
    private FormPanel createSubPanel(final @NotNull Data<?> _dataTitle) {
        final FormPanel formPanel = new FormPanel(_dataTitle, false);
        formPanel.setFormPanelType(FormPanel.FormPanelType.SUB_FORM_PANEL);
        return formPanel;
    }

    /**
     * Handles report links of the form command|argument, where command is download or delete;
     * after a delete it runs the refresh callback it was given.
     */
    private static class ProgramDescriptorLinkHandler implements HyperlinkHandler {

        private final DPSectionModel sectionModel;
        private final Runnable onChanged;

        public ProgramDescriptorLinkHandler(@NotNull final DPSectionModel _sectionModel, @NotNull final Runnable _onChanged) {
            sectionModel = _sectionModel;
            onChanged = _onChanged;
        }

        @Override
        public void handleHyperlink(@NotNull final String _reference) {
            // The pipe is escaped because split takes a regular expression; for example, a
            // reference delete|myDescriptor gives command delete and argument myDescriptor.
            final String[] parts = _reference.split("\\|");
            assert parts.length == 2;
            final String commandName = parts[0];
            switch (commandName) {
                case "download":
                    openInBrowser(parts[1]);
                    break;
                case "delete":
                    confirmAndDelete(parts[1]);
                    break;
                default:
                    // Any other command is treated as a programming error and thrown rather than
                    // ignored.
                    throw new IllegalStateException("snh: Unknown reference: " + _reference);
            }
        }

        private void openInBrowser(@NotNull final String _url) {
            try {
                // The download argument is used as a URI and opened in the system default browser.
                Desktop.getDesktop().browse(new URI(_url));
            } catch (IOException e) {
                LNOptionPane.showErrorMessage(UIController.getInstance().getCurrentUIContainer(),
                        UIText.DE("Fehler"), UIText.DE("Fehler beim Öffnen des Browsers!"));
            } catch (URISyntaxException e) {
                // A browser failure only shows a dialog, while a malformed URI is rethrown as
                // IllegalStateException with the URI in the message.
                throw new IllegalStateException("snh: Invalid URL: " + _url, e);
            }
        }

        private void confirmAndDelete(@NotNull final String _name) {
            final boolean result = LNOptionPane.showYesNoDialog(sectionModel.getContext().getUiContainer(),
                    UIText.DE("Löschen"),
                    Text.valueOf(String.format("Should the program descriptor '%s' be removed from the update server root directory?" +
                            " (Maybe create a backup before.)", _name)));
            // Nothing happens when the user answers No.
            if (result) {
                try {
                    ServletAccess.get(AdminSessionPlainServlet.class).executeDeleteUpdateProgramDescriptor(_name);
                } catch (final ServerAccessException e) {
                    LNOptionPane.showErrorMessage(sectionModel.getContext().getXWindow(), UIText.DE("Fehler!"), LNException.getMessageDataFrom(e));
                }
                // The table is reloaded after the delete attempt even when it failed, so it shows
                // the server's current state.
                onChanged.run();
            }
        }
    }

}
