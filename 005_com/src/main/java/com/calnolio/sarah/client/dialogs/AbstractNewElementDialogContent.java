/*
 * Assembles the content panel for a "new element" OK/Cancel dialog. The main grid holds a general
 * form in cell (0,0), plus optional middle (0,1), south (0,2) and east (1,0) panels that are
 * created the first time they are used. The constructor fills row 0 of the general form with the
 * element type and a help button, and row 1 with the name. The name is entered either in a plain
 * data field or, when a localizable name model is given, in a localizable name field. Subclasses
 * append further rows through a row/column cursor. createBuilder connects onCommit, which keeps
 * the dialog open until a non-NIL name is entered, and onCancel to an OK/Cancel builder.
 */
package com.calnolio.sarah.client.dialogs;

import static ln.base_data.i18n.UIText.DE;

import com.calnolio.lisa.help.HelpIDHolder;
import com.calnolio.lisa.help.HelpManager;
import com.calnolio.lisa.panelwidgets.LocalizableNameField;
import com.calnolio.lisa.panelwidgets.PanelDataField;
import com.calnolio.lisa.panelwidgets.PanelLabel;
import com.calnolio.lisa.panelwidgets.PanelModel;
import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.util.LookAndFeel;
import com.calnolio.lisa.widgets.FormPanel;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.LNOptionPane;
import com.calnolio.lisa.widgets.LNPanel;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.layout.FormLayout;
import com.calnolio.lisa.widgets.util.LNSwingUtilities;
import com.calnolio.sarah.client.sections.attribute.DialogLocalizableNameModel;

import java.awt.Component;
import java.util.Map;

import ln.base_data.Data;
import ln.base_data.IconService;
import ln.base_data.i18n.UIName;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Symbol;
import ln.base_data.text.Name;
import ln.ui_x.dialog.DialogBuilder;
import ln.ui_x.dialog.OKCancelDialogBuilder;
import ln.ui_x.dialog.XDialog;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Abstract superclass for new-element dialog contents with some common OK/Cancel handling.
 */
public abstract class AbstractNewElementDialogContent {

   private static final int BASE_COLUMN = 1;
   private final Data elementType;
   private final Symbol elementIcon;
   private final UIContext uiContext;
   private final LNPanel mainPanel = new LNPanel();
   private final FormLayout mainLayout = FormLayout.createEmbeddedDefault(mainPanel);
   /**
    * The middle, south and east panels and their layouts stay null until the matching ensure
    * method creates them and adds them to the main grid.
    */
   private FormPanel eastPanel;
   private FormLayout eastLayout;
   private FormPanel middlePanel;
   private FormLayout middleLayout;
   private FormPanel southPanel;
   private FormLayout southLayout;
   private final FormPanel generalPanel = new FormPanel(true);
   private final FormLayout generalLayout = FormLayout.createDefault(generalPanel);
   private final PanelLabel typeLabel = new PanelLabel();
   private final PanelDataField nameField;
   private final DialogLocalizableNameModel localizableNameModel;
   /**
    * Grid cursor for the general form. It is at row 1 when the constructor finishes, so the first
    * appended row lands at row 2.
    */
   private int currentRow;
   private int currentColumn;
   private final HelpIDHolder helpIDHolder;

   /**
    * initLayout runs inside this constructor, so an overriding getNameLabel is called before
    * subclass fields are set.
    */
   protected AbstractNewElementDialogContent(UIContext uiContext, @NotNull Data elementType, @NotNull Symbol elementIcon,
         @Nullable DialogLocalizableNameModel localizableNameModel, HelpIDHolder helpIDHolder) {
      this.uiContext = uiContext;
      this.elementType = elementType;
      this.elementIcon = elementIcon;
      this.nameField = new PanelDataField(uiContext, Name.TYPE);
      this.helpIDHolder = helpIDHolder;
      this.localizableNameModel = localizableNameModel;
      this.initLayout();
   }

   protected AbstractNewElementDialogContent(UIContext uiContext, @NotNull Data elementType,
         @NotNull Symbol elementIcon, HelpIDHolder helpIDHolder) {
      this(uiContext, elementType, elementIcon, null, helpIDHolder);
   }

   protected final LNPanel getMainPanel() {
      return this.mainPanel;
   }

   protected final UIContext getUIContext() {
      return this.uiContext;
   }

   /**
    * The name comes from the localizable model when one was supplied and otherwise from the plain
    * name field.
    */
   protected final Name getNewElementName() {
      if (this.localizableNameModel != null) {
         return (Name) this.localizableNameModel.getElementName();
      } else {
         return (Name) this.nameField.getData();
      }
   }

   protected final void setNewElementName(Name elementName) {
      if (this.localizableNameModel != null) {
         this.localizableNameModel.setElementName(elementName);
      } else {
         this.nameField.setData(elementName);
      }
   }

   /**
    * Both attribute map methods need the localizable model and throw IllegalStateException when
    * the content was built without one.
    */
   protected final Map<String, Object> getAttributeValueMap() {
      this.checkNameModel();
      return this.localizableNameModel.getAttributeValueMap();
   }

   /**
    * A null map is ignored. Every value is cast to Name, so a value of another type throws
    * ClassCastException.
    */
   protected final void setAttributeValueMap(Map<String, Object> newMap) {
      if (newMap != null) {
         this.checkNameModel();
         for (Map.Entry<String, Object> entry : newMap.entrySet()) {
            this.localizableNameModel.setAttributeValue(entry.getKey(), (Name) entry.getValue());
         }
      }

   }

   /**
    * Closes only when the name is valid. Otherwise the error message has already been shown and
    * the dialog stays open.
    */
   protected void onCommit(Runnable close) {
      if (this.validName()) {
         close.run();
      }

   }

   protected boolean validName() {
      // The error is shown on the enclosing dialog with that dialog's own title, so the panel must
      // already be inside an XDialog at this point.
      if (this.getNewElementName().isNIL()) {
         XDialog xDialog = LNSwingUtilities.getXDialogAncestor(this.mainPanel);
         LNOptionPane.showErrorMessage(xDialog, xDialog.getTitleData(), DE("Bitte geben Sie einen Namen ein!"));
         return false;
      } else {
         return true;
      }
   }

   protected void onCancel(Runnable close) {
      // Resets only the plain name field to NIL. With a localizable model, getNewElementName still
      // returns the model's name after cancel.
      this.nameField.setData(Name.NIL);
      close.run();
   }

   protected void setNameFieldModelAndKey(PanelModel panelModel, String key) {
      this.nameField.setModelAndKey(panelModel, key);
   }

   /**
    * The three set-component methods each replace whatever the panel held before. They clear both
    * the Swing children and the layout's constraints, then place the new component at (0,0).
    */
   protected void setComponentForEastPanel(Component component, FormAlignment formAlignment) {
      this.ensureEastPanel();
      this.eastPanel.removeAll();
      this.eastLayout.removeAllComponents();
      this.eastLayout.add(0, 0, component, formAlignment);
   }

   protected void setComponentForMiddlePanel(Component component, FormAlignment formAlignment) {
      this.ensureMiddlePanel();
      this.middlePanel.removeAll();
      this.middleLayout.removeAllComponents();
      this.middleLayout.add(0, 0, component, formAlignment);
      this.middleLayout.addColumnToFillIfSpaceAvailable(0);
      // The middle panel's column takes spare width and can shrink to 20 when space runs short.
      this.middleLayout.setColumnToCrunchIfNecessary(0, 20);
   }

   protected void setComponentForSouthPanel(Component component, FormAlignment formAlignment) {
      this.ensureSouthPanel();
      this.southPanel.removeAll();
      this.southLayout.removeAllComponents();
      this.southLayout.add(0, 0, component, formAlignment);
   }

   /**
    * Starts a new row with the caption in column 0 and the component in column 1. When combining
    * is requested and help is available, the component spans two columns so it also covers the
    * help button column. Example: the first call after construction moves the cursor from row 1 to
    * row 2, and currentColumn ends at 1.
    */
   protected void addLabelWithComponentRow(@NotNull Data label, Component component, FormAlignment formAlignment,
         boolean combineLabelAndComponentIfHelpAvailable) {
      ++this.currentRow;
      this.currentColumn = 0;
      this.generalLayout.add(this.currentColumn++, this.currentRow,
            LNLabel.createCaption(label), FormAlignment.LABEL_WEST);
      this.generalLayout.add(this.currentColumn, this.currentRow,
            combineLabelAndComponentIfHelpAvailable && this.isHelpAvailable() ? 2 : 1, 1, component, formAlignment);
   }

   /**
    * Places the component from column 0 on a new row. The given width grows by one when combining
    * is requested and help is available, so a width of 2 becomes 3.
    */
   protected void addComponentRow(int gridWidth, int gridHeight, Component component, FormAlignment formAlignment,
         boolean combineLabelAndComponentIfHelpAvailable) {
      this.currentColumn = 0;
      ++this.currentRow;
      this.generalLayout.add(this.currentColumn, this.currentRow,
            gridWidth + (combineLabelAndComponentIfHelpAvailable && this.isHelpAvailable() ? 1 : 0), gridHeight,
            component, formAlignment);
   }

   /**
    * Puts the component in the next column of the row started last. With a span of 2, a further
    * call on the same row lands in the column the span already covers.
    */
   protected void addComponentToCurrentRow(Component component, FormAlignment formAlignment,
         boolean combineLabelAndComponentIfHelpAvailable) {
      ++this.currentColumn;
      this.generalLayout.add(this.currentColumn, this.currentRow,
            combineLabelAndComponentIfHelpAvailable && this.isHelpAvailable() ? 2 : 1, 1, component, formAlignment);
   }

   protected final void showGeneralPanelTitle() {
      this.generalPanel.setTitle(UIName.DE("Allgemein"));
   }

   protected final void setMiddlePanelTitle(@NotNull Data title) {
      this.ensureMiddlePanel();
      this.middlePanel.setTitle(title);
   }

   protected final void setSouthPanelTitle(@NotNull Data title) {
      this.ensureSouthPanel();
      this.southPanel.setTitle(title);
   }

   protected final void setHideMode(FormLayout.HideMode hideMode) {
      this.generalLayout.setHideMode(hideMode);
   }

   protected UIText getNameLabel() {
      return DE("Name:");
   }

   /**
    * mainLayout rows are fixed by panel: the general panel at row 0, middle at row 1, south at row
    * 2, each in column 0.
    */
   private void ensureMiddlePanel() {
      if (this.middlePanel == null) {
         this.middlePanel = new FormPanel(true);
         this.middleLayout = FormLayout.createDefault(this.middlePanel);
         this.mainLayout.add(0, 1, (Component)this.middlePanel, FormAlignment.BOTH_FILL);
      }

   }

   private void ensureSouthPanel() {
      if (this.southPanel == null) {
         this.southPanel = new FormPanel(true);
         this.southLayout = FormLayout.createDefault(this.southPanel);
         this.mainLayout.add(0, 2, (Component)this.southPanel, FormAlignment.BOTH_FILL);
      }

   }

   private void ensureEastPanel() {
      if (this.eastPanel == null) {
         this.eastPanel = new FormPanel(true);
         this.eastLayout = FormLayout.createDefault(this.eastPanel);
         this.mainLayout.add(1, 0, (Component)this.eastPanel, FormAlignment.BOTH_FILL);
         // Once the east panel appears in column 1, the general column may shrink to 250.
         this.mainLayout.setColumnToCrunchIfNecessary(0, 250);
      }

   }

   private void checkNameModel() {
      if (this.localizableNameModel == null) {
         throw new IllegalStateException("LocalizableStringField-Model is null, initialize by constructor-call!");
      }
   }

   /**
    * Uses column 1 of the current row, which is row 1 during construction, and spans the help
    * column when help is available.
    */
   private void addNameFieldRow() {
      this.generalPanel.add(1, this.currentRow, this.isHelpAvailable() ? 2 : 1, 1, this.nameField,
            FormAlignment.HORIZONTAL_FILL);
   }

   private void initLayout() {
      // The icon is set only when a symbol other than NIL was given, while the type text is always
      // shown.
      if (this.elementIcon != Symbol.NIL) {
         this.typeLabel.setIcon(IconService.get().createIcon(this.elementIcon));
      }

      this.typeLabel.setText(this.elementType);
      this.typeLabel.setFont(LookAndFeel.FONT_STANDARD_BOLD);
      this.generalLayout.add(0, this.currentRow, LNLabel.createCaption(DE("Typ:")),
            FormAlignment.LABEL_WEST);
      this.generalLayout.add(1, this.currentRow, this.typeLabel);
      // The help button occupies column 2 of row 0, and isHelpAvailable decides whether later rows
      // span into that column.
      HelpManager.addNewElementHelpButton(this.helpIDHolder, this.uiContext, this.generalLayout, this.generalPanel, 2,
            this.currentRow);
      ++this.currentRow;
      this.generalLayout.add(0, this.currentRow, LNLabel.createCaption(this.getNameLabel()),
            FormAlignment.LABEL_WEST);
      if (this.localizableNameModel != null) {
         LocalizableNameField localizableNameField = new LocalizableNameField(this.localizableNameModel, this.uiContext);
         // The localizable field is activated and made usable right away, because it is built here
         // rather than by a surrounding section.
         localizableNameField.activate();
         localizableNameField.setUsable(true);
         // Row 1 is written literally here, which matches currentRow after the increment above.
         this.generalLayout.add(1, 1, this.isHelpAvailable() ? 2 : 1, 1, localizableNameField,
               FormAlignment.HORIZONTAL_FILL);
         this.generalLayout.setRowToCrunchIfNecessary(localizableNameField, 20);
      } else {
         this.addNameFieldRow();
      }

      this.generalLayout.addColumnToFillIfSpaceAvailable(1);
      this.mainLayout.add(0, 0, this.generalPanel, FormAlignment.BOTH_FILL);
      this.mainLayout.addColumnToFillIfSpaceAvailable(this.generalPanel);
      this.mainLayout.setColumnToCrunchIfNecessary(0, 40);
   }

   /**
    * Help counts as available only when the holder's help topic exists and help is enabled
    * overall. The result is read on each call, so spans can differ between rows if that changes.
    */
   private boolean isHelpAvailable() {
      return HelpManager.getInstance().isHelpTopicAvailable(this.helpIDHolder.getHelpID())
            && HelpManager.getInstance().isHelpAvailable();
   }

   /**
    * Returns the builder before create, so callers can still adjust it. Commit and cancel go to
    * the overridable onCommit and onCancel of this content.
    */
   protected static OKCancelDialogBuilder createBuilder(UIContext uiContext,
         AbstractNewElementDialogContent dialogContent) {
      return DialogBuilder.forOKCancel(uiContext).owner(uiContext.getXWindow())
            .title(DE("Element anlegen")).content(dialogContent.mainPanel)
            .onCommit(dialogContent::onCommit)
            .onCancel(dialogContent::onCancel);
   }
}
