/*
 * Binds backup settings to a PanelModel: which databases are backed up (all of them, or an
 * individual list under "modelKeys"), which directory is used (the server's standard one or a
 * custom one), and whether backups older than a given number of days are deleted. Each radio pair
 * shares one boolean model key, and a ButtonGroup keeps exactly one of the pair selected. A single
 * item listener refills the directory field and recomputes which dependent widgets are visible.
 * Usability goes through shouldSetUsable so that the directory field can only be edited when a
 * custom directory is chosen. Server calls supply the standard directory and the historical backup
 * report, which is shown in a table dialog.
 */
package com.calnolio.sarah.admin.taskmanagement.dpsections;

import com.calnolio.lisa.panelwidgets.PanelCheckBox;
import com.calnolio.lisa.panelwidgets.PanelFormattedNumberField;
import com.calnolio.lisa.panelwidgets.PanelModel;
import com.calnolio.lisa.panelwidgets.PanelRadioButtonModel;
import com.calnolio.lisa.panelwidgets.PanelStringField;
import com.calnolio.lisa.report.SimpleTableReportDialogCreator;
import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.util.FormattedNumber;
import com.calnolio.lisa.util.development.DevelopmentServiceUtil;
import com.calnolio.lisa.util.filehandling.LisaFileSupport;
import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.LNButton;
import com.calnolio.lisa.widgets.LNHyperlink;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.LNOptionPane;
import com.calnolio.lisa.widgets.Usable;
import com.calnolio.lisa.widgets.button.LNButtonFactory;
import com.calnolio.lisa.widgets.button.LNRadioButton;
import com.calnolio.lisa.widgets.field.FormattedNumberField;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.layout.FormGap;
import com.calnolio.lisa.widgets.layout.FormLayout;
import com.calnolio.lisa.widgets.layout.HorizontalFormFlowLayout;
import com.calnolio.lisa.widgets.listeditor.ListEditor;
import com.calnolio.lisa.widgets.table.LNCellFormat;
import com.calnolio.lisa.widgets.table.LNCellFormatFactory;
import com.calnolio.lisa.widgets.util.LNSwingUtilities;
import com.calnolio.sarah.client.communication.SarahAccessBridge;
import com.calnolio.sarah.client.communication.framework.ServerAccessUIUtil;
import com.calnolio.sarah.client.communication.framework.servlet.ServerAccessCall;
import com.calnolio.sarah.client.communication.framework.servlet.ServletAccess;
import com.calnolio.sarah.client.config.SarahClientConfig;
import com.calnolio.sarah.client.misc.DatabaseSelectionField;
import com.calnolio.sarah.shared.communication.framework.ServerAccessException;
import com.calnolio.sarah.shared.communication.servlet.plain.admin.TaskManagementPlainServlet;
import com.calnolio.sarah.shared.misc.BackupStatusReportContainer;
import com.calnolio.ui_scaling.dto.UIScaleContext;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemListener;
import java.io.File;
import java.security.AccessController;
import java.security.PrivilegedAction;

import javax.swing.ButtonGroup;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.i18n.UITextBlock;
import ln.base_data.text.Text;

/**
 * Backup configuration panel
 */
public class BackupConfigPanel extends InnerFormPanel implements Usable, Usable.Callback {
    /**
     * Interval label
     */
    private final LNLabel intervalLabel = LNLabel.createCaption(UIText.DE("nach Anzahl Tage:"));
    /**
     * Radio button option all available databases
     */
    private final LNRadioButton allDatabasesRadio = new LNRadioButton(UIText.DE("alle Datenbanken"));
    /**
     * Radio button option individual databases to backup
     */
    private final LNRadioButton individualDatabasesRadio = new LNRadioButton(UIText.DE("Individuell"));
    /**
     * Radio button option use standard backup directory
     */
    private final LNRadioButton standardDirRadio = new LNRadioButton(UIText.DE("Standardverzeichnis verwenden"));
    /**
     * Radio button option use custom backup directory
     */
    private final LNRadioButton customDirRadio = new LNRadioButton(UIText.DE("Individuell"));
    /**
     * Backup directory field
     */
    private final PanelStringField backupDirField = new PanelStringField();
    /**
     * Check box for delete old backups option
     */
    private final PanelCheckBox deleteOldBackupsCheckBox = new PanelCheckBox(UIText.DE("alte Datensicherungen löschen"));
    /**
     * Number of days a backup must at least be old to be deleted
     */
    private final PanelFormattedNumberField deleteAfterDaysField = new PanelFormattedNumberField(FormattedNumberField.WIDTH_SMALL_NUMBER_FIELD, new FormattedNumber(1L,0, false), 1.0, 9999.0);
    /**
     * Show backups hyperlink
     */
    private final LNHyperlink showBackupsLink = new LNHyperlink(UIText.DE("Datensicherungen anzeigen"));
    /**
     * Choose backup directory button
     */
    private final LNButton chooseDirButton = LNButtonFactory.createButtonSelection(UIText.DE("Verzeichnis wählen"));

    /**
     * Database list editor
     */
    private ListEditor databaseListEditor;
    /**
     * Panel model
     */
    private final PanelModel model;
    /**
     * UI context
     */
    private final UIContext uiContext;
    /**
     * Usable state
     */
    private boolean usable;

    /**
     * Field initializers, including both listeners, run before this body, so they already exist
     * when buildComponents registers them. updateVisibility must come after buildComponents
     * because it dereferences databaseListEditor, which is created there.
     */
    BackupConfigPanel(PanelModel model, UIContext uiContext) {
        this.model = model;
        this.uiContext = uiContext;
        buildComponents();
        updateVisibility();
    }

    /**
     * Item listener for the database and directory radio buttons and the delete old backups check box
     */
    private final ItemListener itemListener = e -> {
        // When either directory radio changes, selecting the standard directory shows the server's
        // path in the field. The field is usable only while the custom radio is selected.
        if (e.getSource() == standardDirRadio || e.getSource() == customDirRadio) {
            if (standardDirRadio.isSelected()) {
                backupDirField.setText(getStandardBackupDir());
            }
            backupDirField.setUsable(customDirRadio.isSelected());
        }
        // Every item event, including those from the database radios and the delete check box,
        // recomputes which widgets are visible.
        updateVisibility();
    };

    /**
     * Action listener to show the backups and to choose the backup directory
     */
    private ActionListener actionListener = new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent e) {
            // A null report opens no dialog.
            if (e.getSource() == showBackupsLink) {
                final BackupStatusReportContainer container = getBackupStatusReport();
                if (container != null) {
                    SimpleTableReportDialogCreator.create(uiContext.getXWindow(), uiContext, UIText.DE("Datensicherungen"), container.getHeadline(), container.getReport(), SimpleTableReportDialogCreator.SelectionConfig.SINGLE_SELECTION_WITH_NO_SELECTION_REQUIRED).withHiddenCancelButton().show();
                }
            } else if (e.getSource() == chooseDirButton) {
                // Outside a development environment, when the server runs remotely, a local
                // directory chooser would return a client-side path. The user is therefore only
                // told to type a directory that the server can reach.
                if (!DevelopmentServiceUtil.isDevelopmentEnvironment() && SarahClientConfig.getSarahClientConfigInstance().isServerRunningRemotely()) {
                    LNOptionPane.showInformationMessage(BackupConfigPanel.this, UIText.DE("Hinweis"), UITextBlock.textDE("Der Server (" + "%1" + ") läuft nicht auf diesem Computer.\n" +
                            "Sie können daher das Verzeichnis nicht über den Dateiauswahl-Dialog wählen, sondern müssen es manuell eingeben.\n" +
                            "Bitte stellen Sie dabei sicher, dass dieses Verzeichnis auch vom Server aus angesprochen werden kann!").param("%1", Text.safeValueOf(SarahClientConfig.getSarahClientConfigInstance().getHttpHost().getHost())).build());
                } else {
                    final File dir = LisaFileSupport.displayOpenDirectoryChooser(UIText.DE("Datensicherungen-Verzeichnis wählen"), BackupConfigPanel.this.getXWindow());
                    if (dir != null) {
                        // The chosen absolute path is written to "backupDir", the key
                        // backupDirField is bound to; a cancelled chooser returns null and leaves
                        // the model unchanged.
                        model.set("backupDir", dir.getAbsolutePath());
                    }
                }
            }
        }
    };

    @Override
    public boolean shouldSetUsable(final Usable component, final boolean newValue) {
        // backupDirField becomes usable only when the panel becomes usable and the custom
        // directory is selected; every other component just follows newValue.
        if (component == backupDirField) {
            return newValue && customDirRadio.isSelected();
        }
        return newValue;
    }

    @Override
    public void setUsable(final boolean newValue) {
        this.usable = newValue;
        // Passing this as the callback routes each child through shouldSetUsable.
        LNSwingUtilities.updateUsability(this, this, newValue);
    }

    @Override
    public boolean isUsable() {
        return usable;
    }

    /**
     * Build components and layout
     */
    private void buildComponents() {
        // Both radios write the same key: true means all databases and false means an individual
        // list.
        allDatabasesRadio.setModel(new PanelRadioButtonModel(model, "useAllDatabases", true));
        individualDatabasesRadio.setModel(new PanelRadioButtonModel(model, "useAllDatabases", false));

        //register item listener
        allDatabasesRadio.addItemListener(itemListener);
        individualDatabasesRadio.addItemListener(itemListener);

        final ButtonGroup databaseGroup = new ButtonGroup();
        databaseGroup.add(allDatabasesRadio);
        databaseGroup.add(individualDatabasesRadio);

        // A private format copy carries the database selection editor for the list cells.
        final LNCellFormat databaseCellFormat = LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT.cloneFormat();
        databaseCellFormat.setCellEditor(new DatabaseSelectionField(null));
        final DatabaseListEditorModel databaseModel = new DatabaseListEditorModel(model, "modelKeys", databaseCellFormat);
        databaseListEditor = new ListEditor(databaseModel);
        // Moving is disabled, so the list editor offers no reordering of the selected databases.
        databaseListEditor.setMoveAvailable(false);

        standardDirRadio.setModel(new PanelRadioButtonModel(model, "useStandardBackupDir", true));
        customDirRadio.setModel(new PanelRadioButtonModel(model, "useStandardBackupDir", false));

        //register item listener
        standardDirRadio.addItemListener(itemListener);
        customDirRadio.addItemListener(itemListener);

        final ButtonGroup dirGroup = new ButtonGroup();
        dirGroup.add(standardDirRadio);
        dirGroup.add(customDirRadio);

        backupDirField.setModelAndKey(model, "backupDir");
        // At build time, the radio models reflect the current model value; if the standard
        // directory applies, the field is filled from the server at once.
        if(standardDirRadio.isSelected()) {
            backupDirField.setText(getStandardBackupDir());
        }
        deleteOldBackupsCheckBox.setModelAndKey(model, "deleteOldBackups");
        // The check box also notifies the shared listener so the days field and its label appear
        // or disappear with it.
        deleteOldBackupsCheckBox.addItemListener(itemListener);

        // The days field accepts 1 to 9999 and starts at 1.
        deleteAfterDaysField.setModelAndKey(model, "deleteBackupAfterInDays");

        // register buttons
        chooseDirButton.addActionListener(actionListener);

        final InnerFormPanel backupConfigPanel = new InnerFormPanel();
        // The check box, label and days field sit together in one horizontal row inside a nested
        // panel.
        HorizontalFormFlowLayout layout = HorizontalFormFlowLayout.createEmbeddedDefault(backupConfigPanel);
        layout.addColumn(deleteOldBackupsCheckBox);
        layout.addColumn(intervalLabel);
        layout.addColumn(deleteAfterDaysField);

        showBackupsLink.addActionListener(actionListener);

        // Grid rows 0 to 7 give the databases, the directory and the backup options; column 0
        // holds captions, column 1 the controls, and column 2 only the choose button.
        final FormLayout formLayout = FormLayout.createEmbeddedDefault(this);

        formLayout.add(0, 0, LNLabel.createCaption(UIText.DE("Datenbanken:")));
        formLayout.add(1, 0, allDatabasesRadio);

        formLayout.add(1, 1, individualDatabasesRadio);

        formLayout.add(1, 2, databaseListEditor);

        formLayout.add(0, 3, LNLabel.createCaption(UIText.DE("Verzeichnis:")));
        formLayout.add(1, 3, standardDirRadio);

        formLayout.add(1, 4, customDirRadio);

        formLayout.add(1, 5, backupDirField, FormAlignment.HORIZONTAL_FILL);

        formLayout.add(2, 5, chooseDirButton);

        formLayout.add(0, 6, LNLabel.createCaption(UIText.DE("Datensicherung:")));

        formLayout.add(1, 6, backupConfigPanel);

        formLayout.add(1, 7, showBackupsLink);

        formLayout.setVerticalGapBefore(individualDatabasesRadio, FormGap.MINOR_GAP);
        formLayout.setVerticalGapBefore(customDirRadio, FormGap.MINOR_GAP);
        formLayout.addColumnToFillIfSpaceAvailable(1);
    }

    @Override
    public void uiScaleContextChanged(UIScaleContext uiScaleContext) {
        super.uiScaleContextChanged(uiScaleContext);
        // After rescaling, the check box is given the days field's minimum height so that the row
        // stays aligned.
        deleteOldBackupsCheckBox.setMinimumHeightLike(deleteAfterDaysField);
    }

    /**
     * Fetches and returns the backup status report from TaskManagementPlainServlet
     *
     * @return BackupStatusReportContainer   container object
     */
    private BackupStatusReportContainer getBackupStatusReport() {
        // The directory follows the radio choice: the standard one is fetched from the server
        // again, otherwise the field text is used. Any failure, including server errors, comes out
        // as an IllegalArgumentException.
        try {
            String backupDir = "";
            if (standardDirRadio.isSelected()) {
                backupDir = getStandardBackupDir();
            }else {
                backupDir = backupDirField.getText();
            }
            // The lambda can only capture an effectively final variable, so the chosen directory
            // is copied here.
            final String finalBackupDir = backupDir;
            ServerAccessCall call = () -> ServletAccess.get(TaskManagementPlainServlet.class).executeGetHistoricalBackupStatusReport(finalBackupDir);
            // The servlet call is run through the access bridge's virtual socket, and its result
            // is cast to the report container.
            return (BackupStatusReportContainer) getSarahAccessBridge().getVirtualSocket().callServletQuitOnException(call);
        } catch (Exception e) {
            throw new IllegalArgumentException("cannot load backup report");
        }
    }

    /**
     * Retrieve standard backup directory from server
     *
     * @return String standard backup directory
     */
    private String getStandardBackupDir() {
        // Returns an empty string after showing an error dialog when the server call throws
        // ServerAccessException.
        String backupDir = "";
        try {
            backupDir = ServletAccess.get(TaskManagementPlainServlet.class).executeRetrievingStandardBackupDir();
        } catch (ServerAccessException e) {
            ServerAccessUIUtil.showErrorMessage(uiContext, e);
        }
        return backupDir;
    }

    /**
     * Update visibility for UI components
     */
    private void updateVisibility() {
        // Visibility rules: the database list shows only for individual selection, the choose
        // button only for a custom directory, and the days label and field only while deletion is
        // checked.
        databaseListEditor.setVisible(individualDatabasesRadio.isSelected());
        chooseDirButton.setVisible(customDirRadio.isSelected());
        deleteAfterDaysField.setVisible(deleteOldBackupsCheckBox.isSelected());
        intervalLabel.setVisible(deleteOldBackupsCheckBox.isSelected());
    }

    /**
     * Get access bridge instance
     *
     * @return SarahAccessBridge   access bridge
     */
    private static SarahAccessBridge getSarahAccessBridge() {
        // The bridge instance is obtained inside doPrivileged, so the lookup runs with this code's
        // own permissions.
        return AccessController.doPrivileged((PrivilegedAction<SarahAccessBridge>) SarahAccessBridge::getInstance);
    }

}
