/*
 * Builds and shows a modal OK/Cancel dialog that asks for a new element's name. The name input
 * sits under a row showing the element's type, with an optional icon and a help button. The
 * constructor lays out a general form panel inside an embedded layout, and subclasses may add rows
 * to it or lazily add middle, south and east panels. The static showDialog wires the instance's
 * onCommit, onCancel, onShow and onClose hooks into the dialog builder, then shows the dialog. On
 * OK, updateResult copies the name, its string form and the attribute map into a ResultMap. The
 * name lives either in a plain name field or in a DialogLocalizableNameModel when one is given,
 * and every name accessor branches on which of the two is present.
 */
package com.calnolio.sarah.client.dialogs;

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
import com.calnolio.sarah.client.sections.attribute.DialogLocalizableNameModel;
import com.calnolio.sarah.shared.datamodel.attribute.AttributableDimensionType;

import java.awt.Component;
import java.util.Collections;
import java.util.Map;

import javax.swing.SwingUtilities;

import ln.base_data.Data;
import ln.base_data.IconService;
import ln.base_data.i18n.UIName;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Symbol;
import ln.base_data.text.Name;
import ln.base_data.text.Text;
import ln.ui_x.dialog.DialogBuilder;
import ln.ui_x.dialog.OKCancelDialogBuilder;
import ln.ui_x.dialog.XOKCancelDialog;
import ln.ui_x.dialog.result.ResultMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Dialog zum Anlegen eines neuen Elements.
 *
 */
public class AbstractNewElementOKCancelDialogCreator {

    /**
     * Builds the dialog around the creator's main panel and routes commit, cancel, show and close
     * through the overridable hooks below; okButtonUsable is a primitive read once here, so
     * changing it later does not affect this dialog.
     */
    public static ResultMap<String> showDialog(@NotNull UIContext uiContext,
                                               @NotNull AbstractNewElementOKCancelDialogCreator dialogCreator) {
        XOKCancelDialog dialog = DialogBuilder.forOKCancel(uiContext)
                .content(dialogCreator.mainPanel)
                .title(UIText.DE("Element anlegen"))
                .owner(uiContext)
                .onCommit(dialogCreator::onCommit)
                .onCancel(dialogCreator::onCancel)
                .onShow(dialogCreator::onShow)
                .onClose(dialogCreator::onClose)
                .okayButtonUsable(dialogCreator.okButtonUsable)
                .create();
        dialog.show();
        // The ResultMap records only cancellation at first; updateResult adds values only for a
        // confirmed dialog, so a canceled result carries none of its keys.
        ResultMap<String> resultMap = new ResultMap<>(dialog.isCanceled());
        if (!dialog.isCanceled()) {
            dialogCreator.updateResult(resultMap);
        }
        return resultMap;
    }

    private static final int DEFAULT_UNIT = 1;
    /**
     * Root content panel; embeddedLayout places the general panel at cell (0,0), the middle panel
     * at (0,1), the south panel at (0,2) and the east panel at (1,0).
     */
    private final LNPanel mainPanel = new LNPanel();
    /**
     * Current row of generalLayout; buildLayout leaves it at 1 (type row 0, name row 1), so the
     * first row added by a subclass goes to row 2.
     */
    private int rowIndex = 0;
    /**
     * Column within the current row, reset to 0 by each row-adding method.
     */
    private int columnIndex = 0;
    private final HelpIDHolder helpIdHolder;
    private final UIContext uiContext;
    /**
     * Used as the title of the empty-name error message; the dialog's own title in showDialog is a
     * separate fixed text.
     */
    private Data titleData = UIText.DE("Element anlegen");

    private final Data typeText;
    private final Symbol typeSymbol;

    private final FormLayout embeddedLayout = FormLayout.createEmbeddedDefault(mainPanel);

    /**
     * The east, middle and south panels and their layouts stay null until the matching ensure
     * method creates them on first use.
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

    /**
     * When null, the name is read from and written to nameField; otherwise a LocalizableNameField
     * bound to this model is shown instead.
     */
    private final DialogLocalizableNameModel nameModel;

    private final PanelDataField nameField;

    protected boolean okButtonUsable = true;

    /**
     * Konstruktor von {@code AbstractNewElementOKCancelDialogCreator}.
     */
    protected AbstractNewElementOKCancelDialogCreator(@NotNull UIContext uiContext, @NotNull Data typeText, @NotNull Symbol typeSymbol, HelpIDHolder helpIdHolder) {
        // Passes no name model, so the plain nameField holds the name and the attribute-map
        // accessors throw.
        this(uiContext, typeText, typeSymbol, null, helpIdHolder);
    }

    /**
     * Konstruktor von {@code AbstractNewElementOKCancelDialogCreator} mit LocalizableNameModel.
     */
    protected AbstractNewElementOKCancelDialogCreator(@NotNull UIContext uiContext, @NotNull Data typeText, @NotNull Symbol typeSymbol, @Nullable DialogLocalizableNameModel nameModel, HelpIDHolder helpIdHolder) {
        super();
        this.typeText = typeText;
        this.typeSymbol = typeSymbol;
        this.uiContext = uiContext;
        nameField = new PanelDataField(uiContext, Name.TYPE);
        this.helpIdHolder = helpIdHolder;
        this.nameModel = nameModel;
        // Runs last because it reads typeSymbol, typeText, helpIdHolder and nameModel, which must
        // all be assigned by then.
        buildLayout();
    }

    /**
     * Shows the dialog and returns the entered name or a NIL {@code Name} if the
     * dialog was canceled. An error message is shown when the dialog is committed without a name.
     *
     * @param typeText Text describing the kind of element.
     * @return The entered name, or NIL Name if the dialog was canceled.
     */
    public static Name showDialogForNewName(UIContext uiContext, @NotNull Data typeText) {
        return showDialogForNewName(uiContext, typeText, null);
    }

    /**
     * Goes through the Builder, which always creates a name model, so the returned name comes from
     * that model; the help delegate supplies a null help ID.
     */
    public static Name showDialogForNewName(UIContext uiContext, @NotNull Data typeText, AttributableDimensionType dimensionType) {
        AbstractNewElementOKCancelDialogCreator newAttrDialog = new AbstractNewElementOKCancelDialogCreator.Builder<>()
                .setUiContext(uiContext)
                .setTypeText(typeText)
                .setAttributableDimensionType(dimensionType)
                .setHelpIDDelegate(() -> null)
                .create();
        ResultMap<String> result = showDialog(uiContext, newAttrDialog);
        // Otherwise the name is non-NIL, because the default onCommit refuses to commit with a NIL
        // name.
        if (result.wasDialogCanceled()) {
            return Name.NIL;
        } else {
            return newAttrDialog.getNewElementName();
        }
    }

    public final Name getNewElementName() {
        // Reads from whichever store is active; the field's data is cast to Name.
        return nameModel == null ? (Name) nameField.getData() : nameModel.getElementName();
    }

    /**
     * @return map name: attribute localName -> value: attribute localValue
     */
    public final Map<String, Object> getAttributeValueMap() {
        // Throws IllegalStateException when the creator was built without a name model.
        checkNameModel();
        return nameModel.getAttributeValueMap();
    }

    public final void setAttributeValueMap(Map<String, Object> map) {
        // A null map returns before the model check, so it never throws, even without a name
        // model.
        if (map == null) {
            return;
        }

        checkNameModel();
        // Every value is cast to Name, so a value of another type fails here with a
        // ClassCastException.
        map.forEach((key, value) -> nameModel.setAttributeValue(key, (Name) value));
    }

    @NotNull
    protected final LNPanel getMainPanel() {
        return mainPanel;
    }

    @NotNull
    protected final Data getTitleData() {
        return titleData;
    }

    protected final void setTitleData(@NotNull Data titleData) {
        this.titleData = titleData;
    }

    @NotNull
    protected final UIContext getUIContext() {
        return uiContext;
    }

    protected final void pack() {
        // Queued on the Swing event thread instead of run at once, so the pack happens after
        // events already waiting there.
        SwingUtilities.invokeLater(() -> getMainPanel().getXWindow().pack());
    }

    protected String getName() {
        return getNewElementName().stringValue();
    }

    /**
     * Writes to the same store that getNewElementName reads, keeping both paths in step.
     */
    protected final void setNewElementName(Name localName) {
        if (nameModel == null) {
            nameField.setData(localName);
        } else {
            nameModel.setElementName(localName);
        }
    }

    protected void onShow(@NotNull Runnable defaultOnShow) {
        defaultOnShow.run();
    }

    protected void onClose() {
        // Do nothing.
    }

    /**
     * Returning without running defaultOnCommit keeps the dialog open after the error message, so
     * OK cannot finish with a NIL name.
     */
    protected void onCommit(Runnable defaultOnCommit) {
        if (getNewElementName().isNIL()) {
            LNOptionPane.showErrorMessage(getMainPanel().getXWindow(), getTitleData(), UIText.DE("Bitte geben Sie einen Namen ein!"));
            return;
        }
        defaultOnCommit.run();
    }

    protected void onCancel(Runnable defaultOnCancel) {
        // Clears the plain name field before the default cancel handling runs; a name model keeps
        // its value.
        nameField.setData(Name.NIL);
        defaultOnCancel.run();
    }

    /**
     * Keys written: newElementName (the Name), name (its string form) and attributeValueMap.
     */
    protected void updateResult(ResultMap<String> resultMap) {
        resultMap.set("newElementName", getNewElementName());
        resultMap.set("name", getName());
        // Falls back to an empty map without a name model, so unlike getAttributeValueMap this
        // never throws.
        resultMap.set("attributeValueMap", nameModel == null ? Collections.emptyMap() : nameModel.getAttributeValueMap());
    }

    protected void setNameFieldModelAndKey(PanelModel model, String key) {
        nameField.setModelAndKey(model, key);
    }

    /**
     * Each call replaces any earlier component: both the panel and its layout are cleared before
     * the new one is placed at cell (0,0).
     */
    protected void setComponentForEastPanel(Component component, FormAlignment formAlignment) {
        ensureEastPanel();
        eastPanel.removeAll();
        eastLayout.removeAllComponents();
        eastLayout.add(0, 0, component, formAlignment);
    }

    /**
     * Same replace-at-(0,0) pattern as the east panel; column 0 is also set to take spare width
     * and to crunch with argument 20.
     */
    protected void setComponentForMiddlePanel(Component component, FormAlignment formAlignment) {
        ensureMiddlePanel();
        middlePanel.removeAll();
        middleLayout.removeAllComponents();
        middleLayout.add(0, 0, component, formAlignment);
        middleLayout.addColumnToFillIfSpaceAvailable(0);
        middleLayout.setColumnToCrunchIfNecessary(0,20);
    }


    protected void setComponentForSouthPanel(Component component, FormAlignment formAlignment) {
        ensureSouthPanel();
        southPanel.removeAll();
        southLayout.removeAllComponents();
        southLayout.add(0, 0, component, formAlignment);
    }

    /**
     * Adds a row with left-aligned label and the component filling the available space.
     *
     * @param labelText    label to be shown before the component
     * @param anyComponent the component at hand
     * @param alignment    form alignment to be applied for the component
     * @param ignoreHelp   specifies if potential help column should be ignored
     */
    public void addLabelWithComponentRow(@NotNull Data labelText, Component anyComponent, FormAlignment alignment, boolean ignoreHelp) {
        // Starts a new row; right after construction this puts the label at (0,2) and the
        // component at column 1 of row 2.
        rowIndex++;
        columnIndex = 0;

        Component label = LNLabel.createCaption(labelText);
        // Post-increment puts the label in column 0 and leaves columnIndex at 1 for the component,
        // so a later addComponentToCurrentRow lands in column 2.
        generalLayout.add(columnIndex++, rowIndex, label, FormAlignment.LABEL_WEST);
        // Spans two columns when ignoreHelp is set and help is available, covering column 2 where
        // the help button sits on the type row.
        generalLayout.add(columnIndex, rowIndex, ignoreHelp && isHelpAvailable() ? 2 : 1, 1, anyComponent, alignment);
    }

    /**
     * Adds a row containing only the given component.
     *
     * @param columns    number of columns to span for the component
     * @param rows       number of rows to span for the component
     * @param component  the component to be added
     * @param alignment  specifies which alignment is to be used
     * @param ignoreHelp set to true if the component should also span the help column
     */
    protected void addComponentRow(int columns, int rows, Component component, FormAlignment alignment, boolean ignoreHelp) {
        rowIndex++;
        columnIndex = 0;

        // Adds one extra column to the requested span only when both ignoreHelp is set and help is
        // available.
        int helpOffset = ignoreHelp && isHelpAvailable() ? 1 : 0;
        generalLayout.add(columnIndex, rowIndex, columns + helpOffset, rows, component, alignment);
    }

    /**
     * Adds a column with optional component starting behind the label.
     *
     * @param component   the component to be added
     * @param alignment   specifies which alignment is to be used
     * @param ignoreProps if true, the component also spans the help column when help is available
     */
    protected void addComponentToCurrentRow(Component component, FormAlignment alignment, boolean ignoreProps) {
        // Advances before adding: after addLabelWithComponentRow the component lands in column 2,
        // after addComponentRow in column 1.
        columnIndex++;
        generalLayout.add(columnIndex, rowIndex, ignoreProps && isHelpAvailable() ? 2 : 1, 1, component, alignment);
    }

    protected final void showGeneralPanelTitle() {
        generalPanel.setTitle(UIName.DE("Allgemein"));
    }

    protected final void setMiddlePanelTitle(@NotNull Data title) {
        ensureMiddlePanel();
        middlePanel.setTitle(title);
    }

    protected final void setSouthPanelTitle(@NotNull Data title) {
        ensureSouthPanel();
        southPanel.setTitle(title);
    }

    protected final void setHideMode(FormLayout.HideMode hideMode) {
        generalLayout.setHideMode(hideMode);
    }

    protected UIText getNameLabel() {
        return UIText.DE("Name:");
    }

    /**
     * Creates the middle panel once and places it under the general panel; later calls return
     * early, so it is added to the layout only once.
     */
    private void ensureMiddlePanel() {
        if (middlePanel == null) {
            middlePanel = new FormPanel(true);
            middleLayout = FormLayout.createDefault(middlePanel);
            embeddedLayout.add(0,1, middlePanel, FormAlignment.BOTH_FILL);
        }
    }

    private void ensureSouthPanel() {
        if (southPanel == null) {
            southPanel = new FormPanel(true);
            southLayout = FormLayout.createDefault(southPanel);
            embeddedLayout.add(0,2, southPanel, FormAlignment.BOTH_FILL);
        }
    }

    /**
     * Creates the east panel once beside the general panel; column 0 of the embedded layout is
     * then also set to crunch with argument 250.
     */
    private void ensureEastPanel() {
        if (eastPanel == null) {
            eastPanel = new FormPanel(true);
            eastLayout = FormLayout.createDefault(eastPanel);
            embeddedLayout.add(1,0, eastPanel, FormAlignment.BOTH_FILL);
            embeddedLayout.setColumnToCrunchIfNecessary(0,250);
        }
    }

    /**
     * Guards the attribute-map accessors, which need the model passed to the five-argument
     * constructor.
     */
    private void checkNameModel() {
        if (nameModel == null) {
            throw new IllegalStateException("LocalizableStringField-Model is null, initialize by constructor-call!");
        }
    }

    private void addNameFieldToGeneralPanel() {
        // Places the plain name field at row 1, column 1, spanning the help column too when help
        // is available.
        generalPanel.add(1, 1, isHelpAvailable() ? 2 : 1, 1, nameField, FormAlignment.HORIZONTAL_FILL);
    }

    private void buildLayout() {
        // The icon is set only for a non-NIL symbol; the Builder defaults to Symbol.NIL, so
        // without setTypeSymbol only the type text is shown.
        if (typeSymbol != Symbol.NIL) {
            typeLabel.setIcon(IconService.get().createIcon(typeSymbol));
        }
        typeLabel.setText(typeText);
        typeLabel.setFont(LookAndFeel.FONT_STANDARD_BOLD);

        // Row 0 holds the type caption, the bold type label and the help button in column 2.
        generalLayout.add(0, rowIndex, LNLabel.createCaption(UIText.DE("Typ:")), FormAlignment.LABEL_WEST);
        generalLayout.add(1, rowIndex, typeLabel);
        HelpManager.addNewElementHelpButton(helpIdHolder, getUIContext(), generalLayout, generalPanel, 2, rowIndex);

        // Moves to row 1 for the name input; rowIndex stays there until a subclass adds rows.
        rowIndex++;

        generalLayout.add(0, rowIndex, LNLabel.createCaption(getNameLabel()), FormAlignment.LABEL_WEST);

        if (nameModel == null) {
            addNameFieldToGeneralPanel();
        } else {
            // get translated names from name model:
            LocalizableNameField lnf = new LocalizableNameField(nameModel, getUIContext());
            // Activated and made usable before being added, so it is editable when the dialog
            // first appears.
            lnf.activate();
            lnf.setUsable(true);
            generalLayout.add(1, 1, isHelpAvailable() ? 2 : 1, 1, lnf, FormAlignment.HORIZONTAL_FILL);
            generalLayout.setRowToCrunchIfNecessary(lnf, 20);
        }
        // Column 1, which holds the name input and the type label, takes any extra width.
        generalLayout.addColumnToFillIfSpaceAvailable(1);
        embeddedLayout.add(0,0, generalPanel, FormAlignment.BOTH_FILL);
        embeddedLayout.addColumnToFillIfSpaceAvailable(generalPanel);
        embeddedLayout.addRowToFillIfSpaceAvailable(0);
        embeddedLayout.setColumnToCrunchIfNecessary(0,40);
    }

    private boolean isHelpAvailable() {
        // Both the topic for the holder's help ID and help in general must be available; this
        // decides whether inputs span the help column.
        return HelpManager.getInstance().isHelpTopicAvailable(helpIdHolder.getHelpID()) &&
                HelpManager.getInstance().isHelpAvailable();
    }

    /**
     * Self-typed builder; its setters return Builder<T>, and create always yields the base creator
     * type.
     */
    public static class Builder<T extends Builder<T>> {
        @NotNull private Data typeText = Text.NIL;
        @NotNull private Symbol typeSymbol = Symbol.NIL;
        private UIContext uiContext;
        private HelpIDHolder helpIdDelegate;
        private DialogLocalizableNameModel nameModel;
        private AttributableDimensionType dimensionType;
        /**
         * Defaults to NIL instead of null, so create always applies it to the dialog.
         */
        private Name newElementName = Name.NIL;
        private Map<String, Object> attributeValueMap;

        public Builder<T> setTypeText(@NotNull Data typeText) {
            this.typeText = typeText;
            return this;
        }

        public Builder<T> setTypeSymbol(@NotNull Symbol typeSymbol) {
            this.typeSymbol = typeSymbol;
            return this;
        }

        public Builder<T> setUiContext(UIContext uiContext) {
            this.uiContext = uiContext;
            return this;
        }

        public Builder<T> setHelpIDDelegate(HelpIDHolder helpIDDelegate) {
            this.helpIdDelegate = helpIDDelegate;
            return this;
        }

        public Builder<T> setNewElementName(@NotNull Name newElementName) {
            this.newElementName = newElementName;
            return this;
        }

        public Builder<T> setAttributeValueMap(Map<String, Object> attributeValueMap) {
            this.attributeValueMap = attributeValueMap;
            return this;
        }

        public Builder<T> setAttributableDimensionType(AttributableDimensionType attributableDimensionType) {
            this.dimensionType = attributableDimensionType;
            return this;
        }

        /**
         * Uses the builder's uiContext both to build and to own the shown dialog.
         */
        public ResultMap<String> createAndShow() {
            AbstractNewElementOKCancelDialogCreator dialog = create();
            return showDialog(uiContext, dialog);
        }

        /**
         * Creates the dialog creator with a new LocalizableStringField model for the set dimension type,
         * then applies the new element name and the attribute values, if set.
         */
        @NotNull
        @SuppressWarnings("WeakerAccess")
        public AbstractNewElementOKCancelDialogCreator create() {
            // Always builds a fresh model from dimensionType, which may be null, so builder-made
            // dialogs always use the localizable name field and support the attribute map.
            nameModel = new DialogLocalizableNameModel(dimensionType);

            AbstractNewElementOKCancelDialogCreator dialog = new AbstractNewElementOKCancelDialogCreator(uiContext, typeText, typeSymbol, nameModel, helpIdDelegate);

            if (newElementName != null) {
                dialog.setNewElementName(newElementName);
            }

            // Attribute values are applied after the name and only when a map was set.
            if (attributeValueMap != null) {
                dialog.setAttributeValueMap(attributeValueMap);
            }

            return dialog;
        }
    }
}
