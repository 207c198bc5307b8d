/*
 * Shows a modal OK/Cancel dialog that creates a corporate design element, either an image or a
 * TrueType font depending on the node id, and returns the user's choices in a result map.
 * showDialog builds the creator, whose constructor picks the file editor and lays out the form.
 * The dialog's commit hook checks the file and name before letting the commit go ahead, then
 * records both. After the dialog closes, a non-PNG image is converted to PNG in the resource
 * directory, and the caller gets a runnable that deletes that copy. A listener on the file editor
 * copies the chosen file name into the name field unless the user has typed a name of their own.
 */
package com.calnolio.sarah.client.corporatedesign;

import com.calnolio.lisa.help.HelpID;
import com.calnolio.lisa.help.HelpIDHolder;
import com.calnolio.lisa.help.HelpManager;
import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.util.LookAndFeel;
import com.calnolio.lisa.util.filehandling.LisaFileSupport;
import com.calnolio.lisa.widgets.FormPanel;
import com.calnolio.lisa.widgets.LNFileNameEditor;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.LNOptionPane;
import com.calnolio.lisa.widgets.LNPanel;
import com.calnolio.lisa.widgets.LNTrueTypeFontFileNameEditor;
import com.calnolio.lisa.widgets.field.StringField;
import com.calnolio.lisa.widgets.util.LNSwingUtilities;
import com.calnolio.sarah.shared.workspace.NodeIDs;

import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;
import java.util.Set;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;

import javax.imageio.ImageIO;
import javax.imageio.ImageWriter;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.text.Name;
import ln.base_data.text.Text;
import ln.base_io_old.FileNotDeletedException;
import ln.base_io_old.util.filehandling.FileSupport;
import ln.base_log.Logger;
import ln.base_util.StringUtil;
import ln.modeling.node.NodeID;
import ln.ui_x.dialog.OKCancelDialogBuilder;
import ln.ui_x.dialog.result.ResultMap;

import org.jetbrains.annotations.Nullable;

/**
 * Implements HelpIDHolder so the help button added by both panel builders can ask for the help
 * section that matches the node type.
 */
public final class CorporateDesignResourceDialogCreator implements HelpIDHolder {

    /**
     * Keys under which showDialog stores its results; none of them is set when the dialog was
     * canceled.
     */
    public enum Key {
        FILE,
        ELEMENT_NAME,
        DELETE_TEMP_FILE,
        IS_IMAGE_RESOURCE,
        IS_TRUE_TYPE_FONT_RESOURCE
    }

    private static final Data dialogTitle = UIText.DE("Element anlegen");

    private final LNPanel contentPanel = new LNPanel();
    private final LNLabel nameLabel = LNLabel.createCaption(UIText.DE("Name:"));
    private final LNLabel typeLabel = LNLabel.createCaption(UIText.DE("Typ:"));
    private final LNLabel typeValueLabel = new LNLabel(Text.NIL);
    private final LNFileNameEditor fileEditor;
    private final UIContext uiContext;

    /**
     * Stays null until commit passes validation and records the editor's file.
     */
    private File selectedFile;
    private final StringField nameField = new StringField();
    private Name elementName = Name.NIL;
    /**
     * The file name the listener last saw, used to tell whether the name field still holds an
     * auto-filled value rather than one the user typed.
     */
    private String lastChosenFileName = "";
    private final NodeID nodeId;
    /**
     * Set by convertToPng and checked by deleteTempFile, so fonts and PNG sources never lead to a
     * delete.
     */
    private boolean tempFileCreated = false;

    private static final Set<String> imageExtensions = Set.of("bmp", "gif", "jpg", "png");

    /**
     * Assigned only in buildFontPanel, so it stays null for image nodes and is only touched after
     * isFontResource is checked.
     */
    private LNTrueTypeFontFileNameEditor fontFileEditor;

    /**
     * Any node id other than the image or font id makes the constructor throw
     * UnsupportedOperationException before a dialog is built.
     */
    public static ResultMap<Enum> showDialog(UIContext uiContext, NodeID nodeId) {
        CorporateDesignResourceDialogCreator creator = new CorporateDesignResourceDialogCreator(uiContext, nodeId);

        final var dialog = OKCancelDialogBuilder
                .forOKCancel(uiContext)
                .owner(uiContext.getXWindow())
                .title(dialogTitle)
                .content(creator.contentPanel)
                .onCommit(creator::commit)
                .focusedComponentOnShow(creator.nameField)
                .create();

        // For fonts the OK button stays usable only while the font editor reports a valid font.
        if (creator.isFontResource()) {
            creator.fontFileEditor.fontIsValidProperty().addListener(new ChangeListener<Boolean>() {
                @Override
                public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
                    dialog.getOkButton().setUsable(newValue);
                };
            });
        }

        // The property name here must match the one the listener checks, or the name field is
        // never auto-filled.
        creator.fileEditor.addPropertyChangeListener("choosenFile", creator.fileChooserListener);

        dialog.show();
        ResultMap<Enum> result = new ResultMap<>(dialog.isCanceled());
        // Results are read after show returns; on cancel no keys are set.
        if (!dialog.isCanceled()) {
            // null if the chosen image could not be converted to PNG
            result.set(Key.FILE, creator.getResultFile());
            result.set(Key.ELEMENT_NAME, creator.getElementName());
            // Handed over as a Runnable so the caller can remove the converted copy once it has
            // used the file.
            result.set(Key.DELETE_TEMP_FILE, (Runnable) creator::deleteTempFile);
            result.set(Key.IS_IMAGE_RESOURCE, creator.isImageResource());
            result.set(Key.IS_TRUE_TYPE_FONT_RESOURCE, creator.isFontResource());
        }
        return result;
    }

    /**
     * fileEditor must be assigned before the panel builders run, because both of them place it or
     * wrap it.
     */
    private CorporateDesignResourceDialogCreator(UIContext uiContext, NodeID nodeId) {
        this.uiContext = uiContext;
        this.nodeId = nodeId;
        if (this.isImageResource()) {
            this.fileEditor = LNFileNameEditor.createOpenFileNameEditorEmbedded(UIText.DE("Bild-Datei auswählen"),
                    UIText.DE("Bild-Datei auswählen"), LisaFileSupport.IMAGE_FILE_FILTER);
            buildImagePanel();
        } else if (this.isFontResource()) {
            this.fileEditor = LNFileNameEditor.createOpenFileNameEditorEmbedded(UIText.DE("TrueType-Font auswählen"),
                    UIText.DE("TrueType-Font auswählen"), LisaFileSupport.createExtensionFilter("ttf"));
            buildFontPanel();
        } else {
            // Rejecting other node ids here guarantees the final fileEditor is always assigned.
            throw new UnsupportedOperationException(String.format("snh - wrong node type %s!", nodeId));
        }
    }

    @Override
    @Nullable
    public HelpID getHelpID() {
        if (isImageResource()) {
            return HelpID.create("CorporateDesignImageDPSection");
        }
        if (isFontResource()) {
            return HelpID.create("CorporateDesignFontDPSection");
        }
        return null;
    }

    /**
     * Returning early without calling continueCommit keeps the commit from going ahead after the
     * error message. The name and file are recorded only once every check has passed.
     */
    public void commit(Runnable continueCommit) {
        if (isFontResource()) {
            // The check ignores case, so "Corp.TTF" passes while "corp.otf" is rejected.
            if (fileEditor.getFile() == null || !fileEditor.getFile().getName().toLowerCase().endsWith(".ttf")) {
                LNOptionPane.showErrorMessage(contentPanel.getXWindow(), dialogTitle,
                        UIText.DE("Bitte wählen Sie eine TrueTypeFont-Datei aus!"));
                return;
            }
        } else if (isImageResource()) {
            if (fileEditor.getFile() == null || !hasImageExtension(fileEditor.getFile())) {
                // The message lists the allowed extensions joined as bmp","gif",… inside quotes,
                // in the set's iteration order.
                LNOptionPane.showErrorMessage(contentPanel.getXWindow(), dialogTitle,
                        UIText.textGlobal("%1 ( \"%2\" )").param("%1", UIText.DE("Bitte wählen Sie eine Bild-Datei aus!"))
                                .param("%2", Text.valueOf(String.join("\",\"", imageExtensions))).build());
                return;
            }
        }

        // The name is checked last, so a missing file is reported before a missing name.
        if (StringUtil.isEmpty(nameField.getText())) {
            LNOptionPane.showErrorMessage(contentPanel.getXWindow(), dialogTitle,
                    UIText.DE("Bitte geben Sie einen Namen ein!"));
            return;
        }
        continueCommit.run();
        elementName = Name.safeValueOf(nameField.getText());
        selectedFile = fileEditor.getFile();
    }

    Name getElementName() {
        return elementName;
    }

    /**
     * PNG files and fonts come back unchanged. Any other accepted image is converted on every
     * call, and the converted path is returned, or null if the conversion failed.
     */
    private File getResultFile() {
        if (isImageResource()) {
            // For example, "photo.gif" is converted and its PNG copy returned, while "photo.png"
            // is returned as it is.
            if (hasImageExtension(selectedFile) && !selectedFile.getName().toLowerCase().endsWith(".png")) {
                // convert to png if the source file is an image but not a png
                return convertToPng(selectedFile);
            }
        }
        return selectedFile;
    }

    /**
     * Does nothing unless convertToPng has run. It deletes whatever path getResultFile returns
     * now (nothing if that is null), and a failed delete is only logged.
     */
    private void deleteTempFile() {
        if (!tempFileCreated) {
            return;
        }

        try {
            // For a converted image this calls getResultFile again, which points at the same
            // output path that was handed to the caller.
            FileSupport.deleteFile(getResultFile());
        } catch (FileNotDeletedException e) {
            Logger.fatal(Text.valueOf("Error while deleting temporary copied image-file: "), e);
        }
    }

    /**
     * The font editor wraps fileEditor, so this layout has no separate file label: the wrapper
     * fills all three columns of row 2. Column 0 holds the labels, column 1 the fields, and column
     * 2 the help button.
     */
    private void buildFontPanel() {
        FormPanel formPanel = new FormPanel(true);

        typeValueLabel.setText(UIText.DE("TrueType-Schriftart"));
        // Shows the fixed element type in bold.
        typeValueLabel.setFont(LookAndFeel.FONT_STANDARD_BOLD);

        nameField.setMinimumSize(400, 0);

        fontFileEditor = LNTrueTypeFontFileNameEditor.createLNTrueTypeFontFileNameEditorEmbedded(fileEditor);
        formPanel.add(0, 0, typeLabel, FormPanel.WEST);
        formPanel.add(1, 0, typeValueLabel, FormPanel.HORIZONTAL_FILL);
        HelpManager.addNewElementHelpButton(this, uiContext, formPanel.getFormLayout(), formPanel, 2, 0);
        formPanel.add(0, 1, nameLabel, FormPanel.LABEL_WEST);
        formPanel.add(1, 1, 2, 1, nameField, FormPanel.HORIZONTAL_FILL);

        formPanel.add(0, 2, 3, 1, fontFileEditor, FormPanel.HORIZONTAL_FILL);

        // Column 1 takes spare width and is also the column that shrinks first when space is
        // short.
        formPanel.addColToFillIfSpaceAvailable(1);
        formPanel.setColToCrunchIfNecessary(1, 0);

        contentPanel.add(formPanel);
    }

    /**
     * The same grid as the font layout, but with its own "Datei:" label in row 2 and the file
     * editor in columns 1 and 2.
     */
    private void buildImagePanel() {
        FormPanel formPanel = new FormPanel(true);

        typeValueLabel.setText(UIText.DE("Grafik"));
        typeValueLabel.setFont(LookAndFeel.FONT_STANDARD_BOLD);

        LNLabel fileLabel = LNLabel.createCaption(UIText.DE("Datei:"));

        nameField.setMinimumSize(400, 0);
        // Fixes the editor's preferred width at 400 and keeps its own preferred height.
        fileEditor.setPreferredSize(new Dimension(400, fileEditor.getPreferredSize().height));

        formPanel.add(0, 0, typeLabel, FormPanel.LABEL_WEST);
        formPanel.add(1, 0, typeValueLabel, FormPanel.HORIZONTAL_FILL);
        HelpManager.addNewElementHelpButton(this, uiContext, formPanel.getFormLayout(), formPanel, 2, 0);
        formPanel.add(0, 1, nameLabel, FormPanel.LABEL_WEST);
        formPanel.add(1, 1, 2, 1, nameField, FormPanel.HORIZONTAL_FILL);
        formPanel.add(0, 2, fileLabel, FormPanel.LABEL_WEST);
        formPanel.add(1, 2, 2, 1, fileEditor, FormPanel.HORIZONTAL_FILL);

        formPanel.addColToFillIfSpaceAvailable(1);
        formPanel.setColToCrunchIfNecessary(1, 0);

        contentPanel.add(formPanel);
    }

    /**
     * Writes a PNG copy next to the resources, keeping the old extension: "logo.jpg" becomes
     * "logo.jpg.png" in the resource directory. The flag is set before writing. If reading or
     * writing fails, null is returned instead of the path.
     */
    private File convertToPng(File file) {
        tempFileCreated = true;
        String ext = "png";
        // The copy is written into the resource manager's directory rather than next to the source
        // file.
        final File dir = CorporateDesignResourceManager.getInstance().getResourceDirectory();
        final File outFile = new File(dir, file.getName() + "." + ext);

        try {
            final BufferedImage image = LNSwingUtilities.createValidImage(file);
            // Uses the first PNG writer that ImageIO registers.
            final ImageWriter imageWriter =
                ImageIO.getImageWritersByFormatName(ext).next();
            // try-with-resources closes the output stream even when writing fails.
            try (var imageOut = ImageIO.createImageOutputStream(outFile);) {
                imageWriter.setOutput(imageOut);
                imageWriter.write(image);
            } catch (IOException e) {
                Logger.fatal(Text.valueOf("Error while writing image when converting image-format to png: "), e);
                return null;
            }
        } catch (IOException e) {
            Logger.fatal(Text.valueOf("Error while reading image when converting image-format to png: "), e);
            return null;
        }

        return outFile;
    }

    private boolean hasImageExtension(File file) {
        // Lowercasing makes the suffix match ignore case: "Logo.JPG" becomes "logo.jpg", which
        // ends with "jpg".
        String name = file.getName().toLowerCase();
        return imageExtensions.stream().anyMatch(name::endsWith);
    }

    boolean isImageResource() {
        // The node id alone decides the dialog mode; it is compared to the image id here and to
        // the font id below.
        return NodeIDs.CORPORATE_DESIGN_IMAGE.equals(nodeId);
    }

    boolean isFontResource() {
        return NodeIDs.CORPORATE_DESIGN_FONT.equals(nodeId);
    }

    /**
     * As a field initializer this runs while the object is being constructed, so it is set before
     * showDialog registers it.
     */
    private final PropertyChangeListener fileChooserListener = new PropertyChangeListener() {

        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            // Events for other properties and a cleared selection are ignored and leave
            // lastChosenFileName unchanged.
            if (!"choosenFile".equals(evt.getPropertyName())
                    || fileEditor.getFile() == null) {
                return;
            }

            String currentNewFileFileName = fileEditor.getFile().getName();
            // Choosing "a.png" with an empty name fills in "a.png". Choosing "b.png" next replaces
            // it, because the field still equals the last file name. A name the user typed, such
            // as "Logo", is kept.
            if (StringUtil.isEmpty(nameField.getText())
                    || nameField.getText().equals(lastChosenFileName)) {
                nameField.setText(currentNewFileFileName);
            }
            lastChosenFileName = currentNewFileFileName;
        }
    };

}
