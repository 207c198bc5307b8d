/*
 * Builds a detail section with one model-bound field for the license database name and two links
 * that manage a legacy list of serial IDs on the server. The layout is built in the constructor.
 * Binding the field to the inherited model and attaching the link listeners wait until
 * initDPSection. Storing reads a chosen text file line by line and sends the lines as server info
 * under "licenseLegacyList". Clearing asks for confirmation and then calls an admin servlet.
 * Server and file failures end in dialogs instead of propagating.
 */
package com.calnolio.sarah.admin;

import com.calnolio.lisa.applicationframe.section.detailpanel.NonScrollingDPSection;
import com.calnolio.lisa.panelwidgets.PanelStringField;
import com.calnolio.lisa.util.filehandling.LisaFileSupport;
import com.calnolio.lisa.widgets.FormPanel;
import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.LNHyperlink;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.LNOptionPane;
import com.calnolio.lisa.widgets.dialogs.LNExceptionDialogCreator;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.layout.VerticalFormFlowLayout;
import com.calnolio.sarah.client.communication.SarahAccessBridge;
import com.calnolio.sarah.client.communication.framework.servlet.ServletAccess;
import com.calnolio.sarah.shared.communication.framework.ServerAccessException;
import com.calnolio.sarah.shared.communication.servlet.plain.admin.AdminSessionPlainServlet;

import java.awt.Component;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.Collection;

import ln.base_data.Data;
import ln.base_data.exception.LNException;
import ln.base_data.i18n.UIText;
import ln.base_data.text.Text;
import ln.ui_x.XComponent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class LicenseServerConfigDPSection extends NonScrollingDPSection {

    /**
     * Holds every row of the section; setUsableComponents switches its usability as a whole.
     */
    private final FormPanel formPanel = new FormPanel(true);
    /**
     * Bound to the model key "keyLicenseDatabase" in initDPSection, not in the constructor.
     */
    private final PanelStringField databaseNameField = new PanelStringField();
    
    /**
     * Action links; their listeners are attached in initDPSection and open the file chooser or the
     * clear confirmation.
     */
    private final LNHyperlink storeLegacyLink = new LNHyperlink(Text.valueOf("Store serial IDs for drilldown module legacy"));
    private final LNHyperlink clearLegacyLink = new LNHyperlink(Text.valueOf("Clear current serial IDs for drilldown module legacy"));
    
    /**
     * Creates a new section.
     */
    public LicenseServerConfigDPSection() {
        buildLayout();
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public Class getDPSectionModelClass() {
        // Pairs this section with LicenseServerConfigDPSectionModel, whose map supplies the
        // "keyLicenseDatabase" value.
        return LicenseServerConfigDPSectionModel.class;
    }
    
    /**
     * {@inheritDoc}
     */
    @NotNull
    @Override
    public Data getTitle() {
        return UIText.DE("Lizenzserver Konfiguration");
    }
    
    @Override
    public void initDPSection() {
        // The inherited setup runs first, before the field is bound to the model.
        super.initDPSection();

        // The field reads and writes the model entry "keyLicenseDatabase", which the model loads
        // from and sends to the server config map.
        databaseNameField.setModelAndKey(model, "keyLicenseDatabase");

        // Listeners are attached here, so the links do nothing until the section is initialised.
        storeLegacyLink.addActionListener(e -> onStoreSerialIds());
        clearLegacyLink.addActionListener(e -> onClearSerialIds());
    }
    
    @Override
    public void setUsableComponents(boolean usable) {
        super.setUsableComponents(usable);
        // The field row and the links row share this panel, so both rows follow the same usable
        // state.
        formPanel.setUsable(usable);
        
        storeLegacyLink.setUsable(!usable);
        clearLegacyLink.setUsable(!usable);
    }

    private void buildLayout() {
        VerticalFormFlowLayout layout = VerticalFormFlowLayout.createForDetailPanel(this);
        // Row index in the form grid: row 0 holds the database name and row 1 holds the action
        // links.
        int curRow = 0;
        
        formPanel.add(0, curRow, LNLabel.createCaption(UIText.DE("Datenbankname:")), FormAlignment.LABEL_WEST);
        formPanel.add(1, curRow, databaseNameField, FormAlignment.HORIZONTAL_FILL);
        ++curRow;
        
        formPanel.add(0, curRow, LNLabel.createCaption(UIText.DE("Aktionen:")), FormAlignment.LABEL_WEST);
        formPanel.add(1, curRow, InnerFormPanel
                .createWithHorizontalEmbeddedDefault(new Component[] {storeLegacyLink, clearLegacyLink}));
        
        // Lets column 1, which holds the field and the links, take any spare width.
        formPanel.addColToFillIfSpaceAvailable(1);
        layout.addRow(formPanel);
    }
    
    private void onStoreSerialIds() {
        // Offers only .txt files; a null result skips everything below without a message.
        File txtFile = LisaFileSupport.displayOpenFileChooser(new String[] {"txt"}, 
                0, Text.valueOf("License legacy"), getXComponent().getXWindow());

        if (txtFile != null) {
            // Null means reading failed and a dialog has already been shown.
            Collection<String> list = readSerialFile(txtFile);
            if (list != null) {
                try {
                    // Sends all lines as read, including blank ones, in a single call.
                    getAccessBridge().getVirtualSocket().setServerInfo("licenseLegacyList", list);
                } catch (ServerAccessException exc) {
                    LNOptionPane.showErrorMessage((XComponent) getXComponent(), 
                            Text.valueOf("License legacy"), 
                            LNException.getMessageDataFrom(exc));
                    // Returning here skips the success message after a failed send.
                    return;
                }
                // Reports the count of lines sent; for example, a three-line file gives "3 serial
                // IDs were sent.".
                String msg = String.format("%s serial IDs were sent.", list.size());
                LNOptionPane.showInformationMessage(getXComponent().getXWindowOrNull(), Text.valueOf("License legacy"), Text.valueOf(msg));
            }
        }
    }
    
    private void onClearSerialIds() {
        try {
            // Nothing is cleared unless the user answers yes.
            if (LNOptionPane.showYesNoDialog(this, Text.valueOf("License legacy"), Text.valueOf("You're about to clear all serial IDs currently stored. Continue?"))) {
                // The clear goes straight to the admin servlet, not through the virtual socket
                // used for storing.
                ServletAccess.get(AdminSessionPlainServlet.class).executeClearLegacyLicenseSerialIds();
                
                LNOptionPane.showInformationMessage(this, Text.valueOf("License legacy"), Text.valueOf("The serial IDs were cleared successfully."));
            }
        } catch (ServerAccessException e) {
            LNOptionPane.showErrorMessage((XComponent) getXComponent(), 
                    Text.valueOf("License legacy"), 
                    LNException.getMessageDataFrom(e));
        }
    }
    
    @Nullable
    private Collection<String> readSerialFile(File file) {
        try {
            // Reads the whole file as UTF-8, the charset that Files.readAllLines uses, with one
            // element per line.
            return Files.readAllLines(file.toPath());
        } catch (FileNotFoundException e) {
            // File not found message
            LNOptionPane.showErrorMessage((XComponent) getXComponent(), 
                    Text.valueOf("License legacy"), 
                    UIText.textDE("Die angegebene Datei ist nicht vorhanden: '%1'!").param("%1", Text.safeValueOf(file.getName())).build());
        } catch (IOException e) {
            // Any other read error opens an exception dialog with the throwable attached.
            LNExceptionDialogCreator.newDialog(getDetailPanelContext())
                .withTitle(Text.valueOf("License legacy"))
                .withMessage(UIText.DE("Es ist ein unerwarteter Fehler aufgetreten."))
                .withThrowable(e)
                .show();
        }
        // Reached only after one of the error dialogs, so callers treat null as "already
        // reported".
        return null;
    }
    
    /**
     * Gets the access bridge object for the servlet access.
     * 
     * @return Returns the access bridge object.
     */
    private static SarahAccessBridge getAccessBridge() {
    	// Same privileged singleton lookup as in the other admin section models.
    	return AccessController.doPrivileged((PrivilegedAction<SarahAccessBridge>) SarahAccessBridge::getInstance);
    }

}
