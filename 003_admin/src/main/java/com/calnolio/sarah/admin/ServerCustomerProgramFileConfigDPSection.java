/*
 * Shows and edits the server's list of additional program libraries (jar files) as a detail-panel
 * section. Two checkboxes bound to the model keys "enabled" and "securityAccepted" control the
 * security notice and whether the list editor is shown and usable. Property listeners registered
 * in activate and removed in deactivate keep those controls in step. The inner list model checks
 * each chosen jar for a duplicate name, a duplicate checksum and module information, uploads it
 * synchronously and stores the result in the model list "customerProgramFiles". Its third column
 * is a link that downloads a stored file and saves it where the user chooses.
 */
package com.calnolio.sarah.admin;

import com.calnolio.lisa.applicationframe.section.detailpanel.DPSectionModel;
import com.calnolio.lisa.applicationframe.section.detailpanel.DPSectionTab;
import com.calnolio.lisa.applicationframe.section.detailpanel.DPSectionTabManager;
import com.calnolio.lisa.applicationframe.section.detailpanel.DetailPanelTitleComponent;
import com.calnolio.lisa.applicationframe.section.detailpanel.NonScrollingDPSection;
import com.calnolio.lisa.help.HelpID;
import com.calnolio.lisa.panelwidgets.PanelCheckBox;
import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.ui.UIController;
import com.calnolio.lisa.util.LookAndFeel;
import com.calnolio.lisa.util.filehandling.DefaultTempFile;
import com.calnolio.lisa.util.filehandling.FileUtil;
import com.calnolio.lisa.util.filehandling.LisaFileSupport;
import com.calnolio.lisa.widgets.FormPanel;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.LNOptionPane;
import com.calnolio.lisa.widgets.MultiLineLabel;
import com.calnolio.lisa.widgets.dialogs.LNExceptionDialogCreator;
import com.calnolio.lisa.widgets.filechooser.FileSelectionMode;
import com.calnolio.lisa.widgets.filechooser.LNFileChooserCellEditor;
import com.calnolio.lisa.widgets.layout.FormLayout;
import com.calnolio.lisa.widgets.layout.VerticalFormFlowLayout;
import com.calnolio.lisa.widgets.listeditor.AbstractPanelModelListEditorModel;
import com.calnolio.lisa.widgets.listeditor.ListEditor;
import com.calnolio.lisa.widgets.table.LNCellFormat;
import com.calnolio.lisa.widgets.table.LNCellFormatFactory;
import com.calnolio.lisa.widgets.table.LNCellRenderer;
import com.calnolio.lisa.widgets.table.LNTableCellType;
import com.calnolio.sarah.admin.changeevent.AdminClientChangeEventDetailPanelTitleComponent;
import com.calnolio.sarah.client.communication.CustomerProgramFileManager;
import com.calnolio.sarah.client.communication.SarahAccessBridge;
import com.calnolio.sarah.client.misc.ChangeEventDetailPanelTitleComponent;
import com.calnolio.sarah.client.misc.DescriptionDPSectionTab;
import com.calnolio.sarah.shared.config.customerprogram.CustomerProgramFileName;
import com.calnolio.sarah.shared.datamodel.ServerCustomerProgramFileContainer;
import com.calnolio.sarah.shared.web.FileContextType;
import com.calnolio.sarah.shared.web.FileTransmissionContext;
import com.calnolio.sarah.shared.web.FileTransmissionType;

import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.module.FindException;
import java.nio.file.Path;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.List;
import java.util.jar.JarFile;
import java.util.zip.ZipFile;

import javax.swing.JFileChooser;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.i18n.UITextBlock;
import ln.base_data.text.Text;
import ln.base_data.text.TextBlock;
import ln.base_data.text.VarChar;
import ln.base_io_old.IOService;
import ln.base_io_old.util.filehandling.ClassFileUtil;
import ln.base_io_old.util.filehandling.FileSupport;
import ln.base_util.StringUtil;
import ln.ui_x.frame.XFrame;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ServerCustomerProgramFileConfigDPSection extends NonScrollingDPSection {
    /**
     * Entry looked up by hasModuleInfo to decide whether a chosen jar already carries a module
     * descriptor.
     */
    private static final String MODULE_INFO_ENTRY = "module-info.class";
    /**
     * Prefix and suffix of the temporary copy made by copyToTempJar, giving names of the form
     * "Module<current millis>.jar".
     */
    private static final String MODULE_NAME_PREFIX = "Module";
    private static final String JAR_EXTENSION = ".jar";
    /**
     * Column headers returned by getColumnLabel; the link column has an empty header.
     */
    private static final UIText NAME_LABEL = UIText.DE("Name");
    private static final UIText CHECKSUM_LABEL = UIText.DE("Prüfsumme");
    private static final UIText EMPTY_LABEL = UIText.NIL;

    private final FormPanel formPanel = new FormPanel(UIText.DE("Zusätzliche Programmbibliotheken"), true);
    private final PanelCheckBox enabledCheckBox = new PanelCheckBox(UIText.DE("Zusätzliche Programmbibliotheken bereitstellen"));
    private final MultiLineLabel securityWarningLabel = new MultiLineLabel(UIText.DE("Das Einbinden von zusätzlichen Programmbibliotheken in die Nordstern-Software stellt ein Sicherheitsrisiko dar. Sie sollten daher nur Programmbibliotheken von vertrauenswürdigen Herausgebern bereitstellen."));
    private final PanelCheckBox securityAcceptedCheckBox = new PanelCheckBox(UIText.DE("Ja, ich habe diesen Sicherheitshinweis zur Kenntnis genommen und übernehme die Verantwortung für dieses Sicherheitsrisiko."));
    private final ListEditor listEditor = new ListEditor();
    private final LNLabel notesLabel = LNLabel.createMenuLabel(UIText.DE("Notizen"), true);

    /**
     * Assigned in initComponents; setUsableComponents still checks it for null.
     */
    private DPSectionTabManager tabManager;

    public ServerCustomerProgramFileConfigDPSection() {
        initComponents();
    }

    private void initComponents() {
        // One description tab bound to the model key "notesMediaDocument" and no further tabs; the
        // supplier always answers true.
        tabManager = new DPSectionTabManager(
                new DescriptionDPSectionTab(UIText.DE("Notizen"),"notesMediaDocument", "name", () -> true), new DPSectionTab[0]);

        tabManager.initUI();

        // Rows 0 to 5 from top to bottom; the notes tabs in row 5 are the only part filled in both
        // directions.
        formPanel.add(0, 0, enabledCheckBox, FormLayout.HORIZONTAL_FILL);
        formPanel.add(0, 1, securityWarningLabel, FormLayout.HORIZONTAL_FILL);
        formPanel.add(0, 2, securityAcceptedCheckBox, FormLayout.HORIZONTAL_FILL);
        formPanel.add(0, 3, listEditor, FormLayout.HORIZONTAL_FILL);
        formPanel.add(0, 4, notesLabel, FormLayout.HORIZONTAL_FILL);
        formPanel.add(0, 5, tabManager.getUIComponent(), FormLayout.BOTH_FILL);

        // Row 5 and column 0 take any spare space, so the notes area grows with the panel.
        formPanel.addRowToFillIfSpaceAvailable(5);
        formPanel.addColToFillIfSpaceAvailable(0);

        VerticalFormFlowLayout.createForDetailPanel(this).addRow(formPanel);
    }

    @Override
    public void setUsableComponents(final boolean enabled) {
        // Must run before updateListEditorState, which reads formPanel.isUsable() to decide
        // whether the list editor is usable.
        formPanel.setUsable(enabled);

        // Covers a call that arrives before initComponents has assigned the tab manager.
        if (tabManager != null) {
            tabManager.setUsable(enabled);
        }

        // Reapplies the checkbox rules, so enabling the panel never makes the list editor usable
        // on its own.
        updateListEditorState();
    }

    @Override
    public DetailPanelTitleComponent[] getTitleComponents() {
        final ChangeEventDetailPanelTitleComponent cedtpc =
                new AdminClientChangeEventDetailPanelTitleComponent(context);

        // Turns on the change-event protocol for the tree node behind the title component.
        cedtpc.getTreeDataNode().setShowChangeEventProtocolEnabled();

        return new DetailPanelTitleComponent[] { cedtpc };
    }

    @Override
    public void activate() {
        super.activate();

        tabManager.activate();

        // The listener fields are passed here and in deactivate, so the same instances are added
        // and later removed.
        model.getPropertyChangeFacade().addPropertyChangeListener("securityAccepted", securityAcceptedListener);
        model.getPropertyChangeFacade().addPropertyChangeListener("enabled", enabledListener);

        // Syncs the controls with the model values already present, since the listeners only react
        // to later changes.
        updateListEditorState();
        updateSecurityControls();
    }

    @Override
    public void deactivate() {
        super.deactivate();

        tabManager.deactivate();

        // Unregisters the same listener instances so a deactivated section no longer reacts to
        // model changes.
        model.getPropertyChangeFacade().removePropertyChangeListener("securityAccepted", securityAcceptedListener);
        model.getPropertyChangeFacade().removePropertyChangeListener("enabled", enabledListener);
    }

    @Override
    public Class getDPSectionModelClass() {
        return ServerCustomerProgramFileConfigDPSectionModel.class;
    }

    @Override
    public void initDPSection() {
        // Binds the tabs, checkboxes and list editor to the section model; activate relies on this
        // binding being in place.
        final DPSectionModel dpsModel = getDPSectionModel();

        tabManager.initDPSection(this);

        enabledCheckBox.setModelAndKey(dpsModel, "enabled");
        securityAcceptedCheckBox.setModelAndKey(dpsModel, "securityAccepted");

        // This local model shadows the inherited field model; the hyperlink handler below uses the
        // local list model.
        final CustomerProgramFileListEditorModel model = new CustomerProgramFileListEditorModel(dpsModel);
        listEditor.setModel(model);
        // The handler receives the reference string produced by getReference for column 2, which
        // is the row index as text.
        listEditor.setHyperlinkHandler(v -> model.downloadFile(v, UIController.getInstance().getCurrentUIContainer().getUIContext()));
    }

    @Override
    @Nullable
    public HelpID getHelpID() {
        return HelpID.create("ServerCustomerProgramFileConfigDPSection");
    }


    private static SarahAccessBridge getSarahAccessBridge() {
        // Fetches the bridge inside a privileged block so the lookup runs with this code's own
        // permissions.
        return AccessController.doPrivileged((PrivilegedAction<SarahAccessBridge>) SarahAccessBridge::getInstance);
    }

    /**
     * The list can be edited only when the panel is usable and both boxes are checked. It stays
     * visible while it holds files, so with enabled unchecked and two stored files the list shows
     * but cannot be edited. With no files it shows only when both boxes are checked.
     */
    private void updateListEditorState() {
        listEditor.setUsable(formPanel.isUsable() && securityAcceptedCheckBox.isSelected() && enabledCheckBox.isSelected());

        if (!((List<?>) model.get("customerProgramFiles")).isEmpty() || securityAcceptedCheckBox.isSelected() && enabledCheckBox.isSelected()) {
            listEditor.setVisible(true);
        } else {
            listEditor.setVisible(false);
        }
    }

    private void updateSecurityControls() {
        // Unchecking "enabled" also clears the acceptance, so enabling again requires accepting
        // the notice again.
        if (!enabledCheckBox.isSelected()) {
            securityAcceptedCheckBox.setSelected(false);
        }

        // The notice and its acceptance box appear only while the feature is enabled.
        securityAcceptedCheckBox.setVisible(enabledCheckBox.isSelected());
        securityWarningLabel.setVisible(enabledCheckBox.isSelected());
    }

    private final PropertyChangeListener securityAcceptedListener = event -> updateListEditorState();
    /**
     * Security controls are updated first because they may clear the acceptance that the list
     * editor state depends on.
     */
    private final PropertyChangeListener enabledListener = event -> {
        updateSecurityControls();
        updateListEditorState();
    };


    /**
     * Table model over the section's "customerProgramFiles" list with three columns: short file
     * name, checksum and a save link.
     */
    private class CustomerProgramFileListEditorModel extends AbstractPanelModelListEditorModel<ServerCustomerProgramFileContainer> {
        private final LNCellFormat plainCellFormat = LNCellFormatFactory.FORMAT_NONE_TRAVERSABLE_RIGHT.cloneFormat();
        private final LNCellFormat hyperlinkCellFormat = LNCellFormatFactory.FORMAT_TRAVERSABLE_HYPERLINK.cloneFormat();

        private CustomerProgramFileListEditorModel(DPSectionModel dpsm) {
            super(dpsm, 0, 3, LNTableCellType.STRING_CELL_TYPE, "customerProgramFiles", new String[0]);

            // Checksums use a monospaced font; the link format is underlined and drawn by its own
            // renderer.
            plainCellFormat.setFont(LookAndFeel.FONT_MONOSPACED_EDITOR);
            hyperlinkCellFormat.setHorizontalAlignment(1);
            hyperlinkCellFormat.setUnderlined(true);
            hyperlinkCellFormat.setCellRenderer(new LNCellRenderer());
        }

        @Override
        public void insertRow(int row, Object value) {
            // The value is the path chosen in the column 0 file editor. createContainer returns
            // null when it rejects the file, having shown a message except for a duplicate name.
            // The upload result becomes the entry's upload key, and the entry is inserted at the
            // requested row only when that result is not null. Read and upload failures surface as
            // an exception dialog.
            try {
                final String fileName = ((String) value);

                final ServerCustomerProgramFileContainer entry = createContainer(fileName);

                if (entry == null) {
                    return;
                }

                // Blocks until the upload finishes.
                final String checkSum = getSarahAccessBridge().getFileUploadService().uploadSynchronously(
                                               new FileTransmissionContext(new File(fileName).toPath(), FileTransmissionType.Upload, FileContextType.LNProgramLibary),
                                               ServerCustomerProgramFileConfigDPSection.this.model.getContext());

                if (checkSum != null) {
                    entry.setUploadKey(checkSum);

                    getList().add(row, entry);
                    fireModelChanged();
                }
            }
            catch (final IOException e) {
                LNExceptionDialogCreator.newDialog(ServerCustomerProgramFileConfigDPSection.this.model.getContext())
                        .withTitle(VarChar.NIL)
                        .withMessage(VarChar.valueOf(e.getMessage()))
                        .withThrowable(e)
                        .show();
            }
        }

        @Override
        public Object getValue(int row, int col) {
            final ServerCustomerProgramFileContainer entry = getList().get(row);

            return switch (col) {
                // Column 0 shows the short view name, not the full path the user picked.
                case 0 -> entry.getFileName().getViewFileName();
                case 1 ->  entry.getCheckSum();
                // Constant link text; getReference and getCellFormat turn this cell into the
                // download link.
                case 2 ->  UIText.DE("Speichern");
                default -> throw new IllegalStateException("unknown column: " + col);
            };
        }

        @Override
        public void setValue(final int row, final int col, @Nullable final Object value) {
            final ServerCustomerProgramFileContainer entry = getList().get(row);

            // Only column 0 is editable; choosing a new file replaces the row's entry with a
            // freshly checked and uploaded container.
            switch (col) {
                case 0 -> {
                    final String fileName = ((String) value);

                    if (StringUtil.isEmpty(fileName)) {
                        throw new IllegalStateException("Empty view name not allowed!");
                    }

                    // Compares the stored short name with the incoming value, which is usually a
                    // full path, so a new path normally goes on to createContainer.
                    if (entry.getFileName().getViewFileName().equals(fileName)) {
                        return;
                    }

                    try {
                        // A path whose short name matches any entry, this row's included, makes
                        // createContainer return null, and the row keeps its old entry without a
                        // message.
                        final ServerCustomerProgramFileContainer container = createContainer(fileName);
                        if (container == null) {
                            return;
                        }

                        final String checkSum = getSarahAccessBridge().getFileUploadService().uploadSynchronously(
                                new FileTransmissionContext(new File(fileName).toPath(), FileTransmissionType.Upload, FileContextType.LNProgramLibary),
                                ServerCustomerProgramFileConfigDPSection.this.model.getContext());

                        if (checkSum != null) {
                            container.setUploadKey(checkSum);
                            getList().set(row, container);

                            fireModelChanged();
                        }
                    } catch (final FileNotFoundException e) {
                        LNExceptionDialogCreator.newDialog(UIController.getInstance().getCurrentUIContainer().getUIContext())
                                .withTitle(Text.NIL)
                                .withMessage(UITextBlock.textDE("Die Datei '%1' konnte nicht gefunden werden!")
                                        .param("%1", TextBlock.safeValueOf(fileName))
                                        .build()
                                )
                                .withThrowable(e)
                                .show();
                    } catch (final IOException e) {
                        LNExceptionDialogCreator.newDialog(ServerCustomerProgramFileConfigDPSection.this.model.getContext())
                                .withTitle(VarChar.NIL)
                                .withMessage(VarChar.valueOf(e.getMessage()))
                                .withThrowable(e)
                                .show();
                    }
                }
                case 1, 2 -> throw new IllegalStateException("column not editable: " + col);
                default -> throw new IllegalStateException("unknown column: " + col);
            }
        }

        @Override
        public String getReference(final int row, final int col) {
            // For row 1 this yields "1", which downloadFile parses back to find the entry; other
            // columns have no reference.
            return (col == 2) ? Integer.toString(row) : null;
        }

        @Override
        public LNCellFormat getCellFormat(final int row, final int col) {
            return switch (col) {
                // Each call builds a new format with a file chooser editor restricted to "jar"
                // files and single-file selection.
                case 0 -> createFileCellFormat(ServerCustomerProgramFileConfigDPSection.this.model.getContext());
                case 1 ->  plainCellFormat;
                case 2 ->  hyperlinkCellFormat;
                default -> throw new IllegalStateException("unknown column: " + col);
            };
        }

        @Override
        public LNCellFormat getCellFormatForMasterColumnInEmptyRow() {
            return createFileCellFormat(ServerCustomerProgramFileConfigDPSection.this.model.getContext());
        }

        @Override
        @NotNull
        public Data getColumnLabel(final int row, final int col) {
            // The row argument selects the header here: 0 name, 1 checksum, 2 empty.
            return switch (row) {
                case 0 ->  NAME_LABEL;
                case 1 ->  CHECKSUM_LABEL;
                case 2 ->  EMPTY_LABEL;
                default -> throw new IllegalStateException("unknown column: " + row);
            };
        }

        private LNCellFormat createFileCellFormat(final UIContext context) {
            final LNCellFormat cellFormat = LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT.cloneFormat();
            final LNFileChooserCellEditor editor = new LNFileChooserCellEditor(context, new String[]{ "jar" }, JFileChooser.OPEN_DIALOG,
                    UIText.DE("OK"), FileSelectionMode.FILE);

            cellFormat.setCellEditor(editor);

            return cellFormat;
        }

        private void downloadFile(final String row, final UIContext uiContext) {
            // An empty reference means no row was linked, so nothing is downloaded.
            if (StringUtil.isEmpty(row)) {
                return;
            }

            final int r = Integer.parseInt(row);
            final ServerCustomerProgramFileContainer fileContainer = getList().get(r);

            // Gets a local copy identified by file name and checksum; a null result ends the
            // method without a save dialog.
            final File tmpFile =
                    CustomerProgramFileManager.synchronouslyDownloadOneFileIfNecessary(
                            uiContext, fileContainer.getFileName(), fileContainer.getCheckSum(), true);

            File selectedFile = null;
            if (tmpFile != null) {
                final XFrame parent = uiContext.getUiContainer().getXWindow();

                // Suggests the entry's short view name as the target; cancelling the dialog leaves
                // selectedFile null and the method returns.
                selectedFile = LisaFileSupport.displaySaveFileChooser(fileContainer.getFileName().getViewFileName(), UIText.DE("Datei speichern"), parent);
            }

            if (selectedFile == null) {
                return;
            }

            try {
                // A failed copy is reported with the target's absolute path.
                FileSupport.copyFile(tmpFile, selectedFile);

                LNOptionPane.showInformationMessage(
                        uiContext.getXWindow(),
                        Text.NIL,
                        UIText.textDE("Die Datei '%1' wurde erfolgreich gespeichert!")
                                .param("%1", Text.safeValueOf(selectedFile.getName()))
                                .build()
                );
            } catch (final IOException e) {
                LNExceptionDialogCreator.newDialog(uiContext)
                        .withTitle(Text.NIL)
                        .withMessage(UITextBlock.textDE("Die Datei '%1' konnte nicht gespeichert werden!")
                                .param("%1", Text.safeValueOf(selectedFile.getAbsolutePath()))
                                .build()
                        )
                        .withThrowable(e)
                        .show();
            }
        }

        @Nullable
        private ServerCustomerProgramFileContainer createContainer(@NotNull String logicalName) throws IOException {
            final String shortName = FileUtil.getShortName(logicalName);

            for (final ServerCustomerProgramFileContainer entry : getList()) {
                if (shortName.equals(entry.getFileName().getViewFileName())) {
                    return null;
                }
            }

            final String checkSum = FileUtil.calculateCheckSumAsBinaryFile(new File(logicalName));
            final ServerCustomerProgramFileContainer container =
                    new ServerCustomerProgramFileContainer(new CustomerProgramFileName(shortName,
                            CustomerProgramFileName.uniqueFileNameFromDigest(shortName, checkSum)), checkSum);

            // Two different file names with identical content are rejected here by their checksum.
            final String existingFile = findFileNameByChecksum(checkSum);
            if (existingFile != null) {
                LNOptionPane.showInformationMessage(UIController.getInstance().getCurrentUIContainer(),
                        Text.NIL,
                        UITextBlock.textDE("Die Programmbibliothek '%1' mit der gleichen Prüfsumme ist bereits vorhanden!")
                                .param("%1", TextBlock.safeValueOf(existingFile))
                                .build());

                return null;
            }

            try {
                String checkFile = logicalName;
                if (!hasModuleInfo(checkFile)) {
                    // files without a module-info entry are read from a temporary .jar copy
                    checkFile = copyToTempJar(checkFile);
                }

                if (ClassFileUtil.getModuleNames(checkFile).isEmpty()) {
                    // no module names found: the file cannot be used as a module
                    showInvalidModuleError(shortName, null);
                    return null;
                }
            } catch (final FindException e) {
                showInvalidModuleError(shortName, e);
                return null;
            }

            return container;
        }


        private String copyToTempJar(final String filename) throws IOException {
            // Uses the current time in milliseconds to make the temporary name distinct between
            // calls.
            final File file = DefaultTempFile.getOrCreateTempFile(MODULE_NAME_PREFIX + System.currentTimeMillis() + JAR_EXTENSION);
            IOService.get().copyAndCloseStreams(new FileInputStream(new File(filename)), new FileOutputStream(file));
            return file.getPath();
        }

        private boolean hasModuleInfo(final String filename) throws IOException {
            final Path path = Path.of(filename);
            // Opens the file with verification and the runtime version, so a multi-release jar
            // resolves versioned entries; a file that is not a valid zip throws an IOException to
            // the caller. The try-with-resources block closes the jar.
            try (JarFile jar = new JarFile(path.toFile(), true, ZipFile.OPEN_READ, JarFile.runtimeVersion())) {
                return jar.getJarEntry(MODULE_INFO_ENTRY) != null;
            }
        }


        private String findFileNameByChecksum(final String checkSum) {
            // Returns the view name of the first entry with the same checksum, or null when none
            // matches.
            return getList().stream()
                    .filter(e -> e.getCheckSum().equals(checkSum))
                    .findFirst()
                    .map(ServerCustomerProgramFileContainer::getFileName)
                    .map(CustomerProgramFileName::getViewFileName)
                    .orElse(null);
        }

        private void showInvalidModuleError(@NotNull final String fileName, @Nullable final FindException e) {
            final UIText message = UIText.textDE("Die Datei %1 enthält keine gültigen Modulinformationen und kann nicht als zusätzliche Programmbibliothek verwendet werden.")
                    .param("%1", VarChar.valueOf(fileName))
                    .build();

            final UIText title = UIText.DE("Zusätzliche Programmbibliotheken");
            // Without an exception a plain error message is shown over this section; otherwise an
            // exception dialog also carries the FindException.
            if (e == null) {
                LNOptionPane.showErrorMessage(ServerCustomerProgramFileConfigDPSection.this, title, message);
            } else {
                LNExceptionDialogCreator.newDialog(ServerCustomerProgramFileConfigDPSection.this.context)
                        .withTitle(title)
                        .withMessage(message)
                        .withThrowable(e)
                        .show();
            }
        }
    }
}
