/*
 * Lets the user choose whether the optimization job covers all databases or an individual list.
 * The choice is bound to the useAllDatabases and modelKeys entries of the given panel model. A
 * link fetches a database file report from the server and shows it in a table dialog. If the fetch
 * fails, an error dialog is shown instead. The list editor's visibility follows the individual
 * radio button: it is set once in the constructor and afterwards by item listeners. Usability is
 * kept in a flag and pushed to child components through a Swing utility, and shouldSetUsable
 * passes through any requested value.
 */
package com.calnolio.sarah.admin.taskmanagement.dpsections;

import com.calnolio.lisa.panelwidgets.PanelModel;
import com.calnolio.lisa.panelwidgets.PanelRadioButtonModel;
import com.calnolio.lisa.report.SimpleTableReportDialogCreator;
import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.LNHyperlink;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.Usable;
import com.calnolio.lisa.widgets.button.LNRadioButton;
import com.calnolio.lisa.widgets.dialogs.LNExceptionDialogCreator;
import com.calnolio.lisa.widgets.layout.FormGap;
import com.calnolio.lisa.widgets.layout.FormLayout;
import com.calnolio.lisa.widgets.listeditor.ListEditor;
import com.calnolio.lisa.widgets.table.LNCellFormat;
import com.calnolio.lisa.widgets.table.LNCellFormatFactory;
import com.calnolio.lisa.widgets.util.LNSwingUtilities;
import com.calnolio.sarah.client.communication.SarahAccessBridge;
import com.calnolio.sarah.client.communication.framework.servlet.ServerAccessCall;
import com.calnolio.sarah.client.communication.framework.servlet.ServletAccess;
import com.calnolio.sarah.client.misc.DatabaseSelectionField;
import com.calnolio.sarah.shared.communication.servlet.plain.admin.TaskManagementPlainServlet;
import com.calnolio.sarah.shared.misc.BackupStatusReportContainer;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemListener;
import java.security.AccessController;
import java.security.PrivilegedAction;

import javax.swing.ButtonGroup;

import ln.base_data.i18n.UIText;
import ln.base_data.text.Text;

/**
 * Configuration panel for the IMDB optimization job.
 * Implements Usable so that the usability of this panel and its child components can be controlled
 * by the DOM framework.
 */
public class ImdbOptimizationConfigPanel extends InnerFormPanel implements Usable, Usable.Callback {
    private final LNRadioButton allDatabasesRadio = new LNRadioButton(UIText.DE("Alle Datenbanken"));
    private final LNRadioButton individualRadio = new LNRadioButton(UIText.DE("Individuell"));
    /**
     * Used both as the link text and as the title of the error dialog when loading the report
     * fails.
     */
    private static final UIText FILES_TITLE = UIText.DE("Datenbankdateien anzeigen");
    private final LNHyperlink showFilesLink = new LNHyperlink(FILES_TITLE);

    private ListEditor databaseListEditor;
    private final PanelModel panelModel;
    private final UIContext uiContext;
    /**
     * The last value given to setUsable; it is false until setUsable is first called.
     */
    private boolean usable;

    /** ActionListener for show files link. Displays a dialog with the list of database files */
    private final ActionListener showFilesListener = new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent e) {
            // Ignores events from any source other than the link; in this class the listener is
            // added only to the link.
            if (e.getSource() == showFilesLink) {
                // The server call returns the report directly, so the event dispatch thread waits
                // until it arrives.
                BackupStatusReportContainer reportContainer = loadBackupStatusReport();
                // A null result means loading failed and an error dialog was already shown, so no
                // report dialog opens.
                if (reportContainer != null) {
                    // Opens a table dialog titled with the report's headline and rows. A single
                    // row may be selected but none is required, and the cancel button is hidden.
                    SimpleTableReportDialogCreator
                            .create(uiContext.getXWindow(),
                                    uiContext,
                                    UIText.DE("Datenbankdateien"),
                                    reportContainer.getHeadline(),
                                    reportContainer.getReport(),
                                    SimpleTableReportDialogCreator.SelectionConfig.SINGLE_SELECTION_WITH_NO_SELECTION_REQUIRED)
                            .withHiddenCancelButton()
                            .show();
                }
            }
        }
    };

    ImdbOptimizationConfigPanel(PanelModel panelModel, UIContext uiContext) {
        this.panelModel = panelModel;
        this.uiContext = uiContext;
        buildLayout();
        // Runs after buildLayout has bound the radio buttons to the model, so the editor's first
        // visibility matches the stored choice.
        databaseListEditor.setVisible(individualRadio.isSelected());
    }

    // override Usable methods
    // get usability handled by DOM framework
    @Override
    public boolean shouldSetUsable(Usable usable, boolean b) {
        // Accepts any requested usability unchanged.
        return b;
    }

    /** Sets usability of all child components */
    @Override
    public void setUsable(boolean b) {
        this.usable = b;
        // This panel is passed both as the component whose children are updated and as the
        // Usable.Callback.
        LNSwingUtilities.updateUsability(this, this, b);
    }

    /** returns true, if usability of "this panel" is true */
    @Override
    public boolean isUsable() {
        return this.usable;
    }

    /** Builds the layout of this panel */
    private void buildLayout() {
        // Both buttons share the useAllDatabases key, one with true and one with false, so the
        // stored boolean selects exactly one of them.
        allDatabasesRadio.setModel(new PanelRadioButtonModel(panelModel, "useAllDatabases", true));
        individualRadio.setModel(new PanelRadioButtonModel(panelModel, "useAllDatabases", false));

        final ButtonGroup databasesButtonGroup = new ButtonGroup();
        databasesButtonGroup.add(allDatabasesRadio);
        databasesButtonGroup.add(individualRadio);

        registerItemListeners();

        LNCellFormat masterColumnFormat = LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT.cloneFormat();
        // The database list column edits its values with a database selection field; moving
        // entries is turned off below.
        masterColumnFormat.setCellEditor(new DatabaseSelectionField(null));
        DatabaseListEditorModel listEditorModel
                = new DatabaseListEditorModel(panelModel, "modelKeys", masterColumnFormat);
        databaseListEditor = new ListEditor(listEditorModel);
        databaseListEditor.setMoveAvailable(false);

        showFilesLink.addActionListener(showFilesListener);

        // Captions go in column 0 and controls in column 1, rows 0 to 3, and column 1 takes any
        // spare width.
        final FormLayout formLayout = FormLayout.createEmbeddedDefault(this);
        formLayout.add(0, 0, LNLabel.createCaption(UIText.DE("Datenbanken:")));
        formLayout.add(1, 0, allDatabasesRadio);
        formLayout.add(1, 1, individualRadio);
        formLayout.add(1, 2, databaseListEditor);
        formLayout.add(1, 3, showFilesLink);

        formLayout.setVerticalGapBefore(individualRadio, FormGap.MINOR_GAP);
        formLayout.addColumnToFillIfSpaceAvailable(1);
    }

    private static SarahAccessBridge getAccessBridge() {
        // Fetches the bridge singleton inside doPrivileged, so the lookup runs with this code's
        // own permissions when a security manager is active.
        return AccessController.doPrivileged((PrivilegedAction<SarahAccessBridge>) SarahAccessBridge::getInstance);
    }

    /** Adds a listener to both radio buttons that shows the databaseListEditor only while individualRadio is selected */
    private void registerItemListeners() {
        ItemListener myItemListener = event -> databaseListEditor.setVisible(individualRadio.isSelected());
        allDatabasesRadio.addItemListener(myItemListener);
        individualRadio.addItemListener(myItemListener);
    }

    /**
     * Retrieve report with information about database files from server side.
     *
     * @return Container with report headline and report.
     */
    private BackupStatusReportContainer loadBackupStatusReport() {
        BackupStatusReportContainer reportContainer;
        try {
            // Runs the servlet request through the bridge's virtual socket and casts the returned
            // object to the report container.
            reportContainer = (BackupStatusReportContainer) getAccessBridge().getVirtualSocket()
                    .callServletQuitOnException((ServerAccessCall) () -> {
                TaskManagementPlainServlet plainServlet = ServletAccess.get(TaskManagementPlainServlet.class);
                return plainServlet.executeGetIntermediateSnapshotReport();
            });
        } catch (Exception e) {
            // getMessage may be null; in that case the dialog gets Text.NIL as its message.
            String message = e.getMessage();
            LNExceptionDialogCreator.newDialog(uiContext)
                    .withTitle(FILES_TITLE)
                    .withMessage(message == null ? Text.NIL : Text.valueOf(message))
                    .withThrowable(e)
                    .show();
            // Returning null tells the link listener to skip the report dialog.
            reportContainer = null;
        }
        return reportContainer;
    }
}
