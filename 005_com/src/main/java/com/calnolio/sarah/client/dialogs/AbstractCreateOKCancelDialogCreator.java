/*
 * Builds the shared form for a "create element" OK/Cancel dialog. The user picks either an empty
 * element, which needs a name, or an element based on a file, which needs a file with an accepted
 * extension. Subclasses supply the texts, the accepted extensions and any extra result entries.
 * showDialog wires the form to the dialog's commit and cancel callbacks, shows it, then copies the
 * mode, file and name into a ResultMap. Commit validation keeps the dialog open until the input
 * for the selected mode is acceptable. Cancel records the cancellation, and the getters then
 * return null.
 */
package com.calnolio.sarah.client.dialogs;

import static ln.base_data.i18n.UIText.DE;

import com.calnolio.lisa.help.HelpIDHolder;
import com.calnolio.lisa.help.HelpManager;
import com.calnolio.lisa.panelwidgets.PanelLabel;
import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.util.LookAndFeel;
import com.calnolio.lisa.widgets.FormPanel;
import com.calnolio.lisa.widgets.LNFileNameEditor;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.LNOptionPane;
import com.calnolio.lisa.widgets.button.LNRadioButton;
import com.calnolio.lisa.widgets.field.StringField;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.layout.FormGap;
import com.calnolio.lisa.widgets.util.LNSwingUtilities;

import java.awt.Dimension;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.List;

import ln.base_data.Data;
import ln.base_util.StringUtil;
import ln.ui_x.dialog.DialogBuilder;
import ln.ui_x.dialog.OKCancelDialogBuilder;
import ln.ui_x.dialog.XOKCancelDialog;
import ln.ui_x.dialog.result.ResultMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class AbstractCreateOKCancelDialogCreator implements HelpIDHolder {

   /**
    * Minimum width for both the name field and the file editor. The height is given as 0, so
    * height comes from the layout.
    */
   private static final int MIN_FIELD_WIDTH = 300;

   private final FormPanel formPanel = new FormPanel(true);
   private final LNLabel typeLabel = LNLabel.createCaption(DE("Typ:"));
   private final PanelLabel iconLabel = new PanelLabel();
   private final LNLabel nameLabel = LNLabel.createCaption(DE("Name:"));
   private final LNLabel fileLabel = LNLabel.createCaption(DE("Datei:"));

   private final StringField nameField = new StringField();

   private final LNRadioButton emptyRadioButton;
   private final LNRadioButton basedOnFileRadioButton;

   private final UIContext uiContext;
   private final LNFileNameEditor fileNameEditor;
   private final Data dialogTitle = DE("Element anlegen");
   /**
    * Recorded only by a commit that passes validation. It stays null after cancel or when no
    * commit happened.
    */
   private File fileToUpload;
   /**
    * Set only by the cancel callback. Once true, getNewElementName and getFileToUpload return
    * null.
    */
   private boolean canceled;

   /**
    * Builds the dialog with this creator's form as content and its commit/cancel methods as
    * callbacks. It then shows the dialog and gathers the results. The three shared keys are always
    * set, even on cancel, where the name and file values are null. The subclass hook runs last and
    * sees those keys already present.
    */
   public static ResultMap<String> showDialog(UIContext ctx, AbstractCreateOKCancelDialogCreator dialogCreator) {
      XOKCancelDialog okCancelDialog = DialogBuilder.forOKCancel(ctx)
            .owner(ctx)
            .content(dialogCreator.formPanel)
            .focusedComponentOnShow(dialogCreator.nameField)
            .title(dialogCreator.dialogTitle)
            .onCancel(dialogCreator::cancel)
            .onCommit(dialogCreator::commit)
            .create();
      okCancelDialog.show();
      ResultMap<String> retVal = new ResultMap<>(okCancelDialog.isCanceled());
      retVal.set("isEmptyScriptMode", dialogCreator.isEmptyScriptMode());
      retVal.set("fileToUpload", dialogCreator.getFileToUpload());
      retVal.set("newElementName", dialogCreator.getNewElementName());
      dialogCreator.updateResultMap(retVal);
      return retVal;
   }

   protected AbstractCreateOKCancelDialogCreator(UIContext uiContext, LNFileNameEditor fileNameEditor) {
      this.uiContext = uiContext;
      this.fileNameEditor = fileNameEditor;
      // One listener serves both radio buttons, so a selection change on either swaps between the
      // name row and the file row. The abstract text getters are called from this constructor, so
      // subclass overrides run before subclass fields are initialised and must not depend on them.
      PropertyChangeListener radioButtonSelectionListener = event -> updateFieldVisibility();
      this.emptyRadioButton = new LNRadioButton(getEmptyRBText());
      this.emptyRadioButton.getPropertyChangeFacade().addPropertyChangeListener("property/selection", radioButtonSelectionListener);
      this.basedOnFileRadioButton = new LNRadioButton(getBasedOnFileRBText());
      this.basedOnFileRadioButton.getPropertyChangeFacade().addPropertyChangeListener("property/selection", radioButtonSelectionListener);
      this.buildLayout();
   }

   @Nullable
   public String getNewElementName() {
      // Leading and trailing blanks are trimmed, and a name that is empty after trimming comes
      // back as null.
      return isCanceled() ? null : StringUtil.trimToNull(nameField.getText());
   }

   @Nullable
   protected File getFileToUpload() {
      return isCanceled() ? null : fileToUpload;
   }

   public boolean isCanceled() {
      return canceled;
   }

   protected boolean isEmptyScriptMode() {
      return emptyRadioButton.isSelected();
   }

   protected abstract @NotNull Data getEmptyRBText();

   protected abstract @NotNull Data getBasedOnFileRBText();

   /**
    * Each entry is tested with endsWith against the lower-cased file name. An entry containing
    * upper-case letters therefore never matches.
    */
   protected abstract @NotNull List<String> getFileExtensions();

   protected abstract @NotNull Data getFileErrorMessage();

   protected abstract @NotNull Data getIconTextLabel();

   /**
    * Called by showDialog after the shared keys are set, whether or not the dialog was cancelled.
    */
   protected abstract void updateResultMap(@NotNull ResultMap<String> resultMap);

   private void buildLayout() {
      this.iconLabel.setText(this.getIconTextLabel());
      this.iconLabel.setFont(LookAndFeel.FONT_STANDARD_BOLD);
      LNSwingUtilities.groupRadioButtons(this.emptyRadioButton, this.basedOnFileRadioButton);
      // The empty mode is the default, so the dialog opens showing the name field.
      this.emptyRadioButton.setSelected(true);
      this.nameField.setMinimumSize(new Dimension(MIN_FIELD_WIDTH, 0));

      // The file label takes the name label's preferred size, so the label column keeps its width
      // when the two labels swap.
      this.fileLabel.setPreferredSize(this.nameLabel.getPreferredSize());
      this.fileNameEditor.setMinimumSize(new Dimension(MIN_FIELD_WIDTH, 0));

      this.formPanel.add(0, 0, this.typeLabel, FormAlignment.LABEL_WEST);
      this.formPanel.add(1, 0, this.iconLabel, FormAlignment.HORIZONTAL_FILL);
      HelpManager.addNewElementHelpButton(this, this.uiContext, this.formPanel.getFormLayout(), this.formPanel, 2, 0);
      // Rows 1 and 2 hold the radio buttons across all three columns, which include the help
      // button column 2 of row 0.
      this.formPanel.add(0, 1, 3, 1, this.emptyRadioButton);
      this.formPanel.add(0, 2, 3, 1, this.basedOnFileRadioButton);
      this.formPanel.add(0, 3, this.nameLabel, FormAlignment.LABEL_WEST);
      this.formPanel.add(1, 3, 2, 1, this.nameField, FormAlignment.HORIZONTAL_FILL);
      // The file label and editor share row 3's cells with the name label and field.
      // updateFieldVisibility keeps only one pair visible at a time.
      this.formPanel.add(0, 3, this.fileLabel, FormAlignment.LABEL_WEST);
      this.formPanel.add(1, 3, 2, 1, this.fileNameEditor, FormAlignment.HORIZONTAL_FILL);
      this.formPanel.setVerticalGapBefore(this.basedOnFileRadioButton, FormGap.MINOR_GAP);
      this.updateFieldVisibility();
   }

   /**
    * The extension check runs first but only matters in file mode. For example, "Logo.PNG" is
    * lower-cased to "logo.png" and passes if one entry is ".png".
    */
   private void commit(Runnable close) {
      boolean extensionOk = false;

      if (this.fileNameEditor.getFile() != null) {
         String selectedFileName = this.fileNameEditor.getFile().getName().toLowerCase();

         for (String validExtension : this.getFileExtensions()) {
            if (selectedFileName.endsWith(validExtension)) {
               extensionOk = true;
               break;
            }
         }
      }

      // In file mode, a missing file or a rejected extension shows the subclass error, clears the
      // editor and returns without calling close, so the dialog stays open.
      if (this.basedOnFileRadioButton.isSelected() && (this.fileNameEditor.getFile() == null || !extensionOk)) {
         LNOptionPane.showErrorMessage(this.formPanel.getXWindow(), this.dialogTitle, this.getFileErrorMessage());
         this.fileNameEditor.setFileName("");
         return;
      }

      // In empty mode, only an empty name text is rejected, and the dialog also stays open.
      if (this.emptyRadioButton.isSelected() && this.nameField.getText().isEmpty()) {
         LNOptionPane.showErrorMessage(this.formPanel.getXWindow(), this.dialogTitle, DE("Bitte geben Sie einen Namen ein!"));
         return;
      }

      close.run();
      // The selected file is stored in either mode once validation passes, so it can be non-null
      // even for the empty mode.
      this.fileToUpload = this.fileNameEditor.getFile();
   }

   /**
    * Marks the dialog cancelled before closing, so anything read after the dialog returns already
    * sees the cancellation.
    */
   private void cancel(Runnable close) {
      this.canceled = true;
      close.run();
   }

   private void updateFieldVisibility() {
      boolean isEmptyRadioButtonSelected = this.emptyRadioButton.isSelected();
      this.nameLabel.setVisible(isEmptyRadioButtonSelected);
      this.nameField.setVisible(isEmptyRadioButtonSelected);
      this.fileLabel.setVisible(!isEmptyRadioButtonSelected);
      this.fileNameEditor.setVisible(!isEmptyRadioButtonSelected);
   }
}
