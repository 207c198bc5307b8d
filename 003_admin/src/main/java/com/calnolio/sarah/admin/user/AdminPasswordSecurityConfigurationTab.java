/*
 * Edits the database password rules (minimum length, required character categories, periodic
 * change, reuse of old passwords) by binding each widget to a key of an
 * AdminPasswordSecurityPanelModel, so widget edits go straight into the model's configuration
 * object. The constructor binds widgets to keys, builds the grid, applies the length floor and
 * sub-panel visibility once, and only then registers one shared listener on five keys. That
 * listener keeps dependent values consistent: it clamps or resets the required category count when
 * the list changes, recomputes the length floor, shows or hides sub-panels and repacks the window.
 * Callers read the result through getPasswordSecurityConfiguration after isCommitOK has agreed.
 */
package com.calnolio.sarah.admin.user;

import com.calnolio.lisa.help.HelpID;
import com.calnolio.lisa.help.ShowHelpTopicUserAction;
import com.calnolio.lisa.panelwidgets.PanelCheckBox;
import com.calnolio.lisa.panelwidgets.PanelComboBoxModel;
import com.calnolio.lisa.panelwidgets.PanelNaturalFormattedNumberField;
import com.calnolio.lisa.panelwidgets.PanelRadioButtonModel;
import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.util.NaturalFormattedNumber;
import com.calnolio.lisa.widgets.FormPanel;
import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.LNOptionPane;
import com.calnolio.lisa.widgets.MultiLineLabel;
import com.calnolio.lisa.widgets.button.LNRadioButton;
import com.calnolio.lisa.widgets.combobox.DefaultPopupSizeController;
import com.calnolio.lisa.widgets.combobox.ListSelectionField;
import com.calnolio.lisa.widgets.combobox.SelectionFieldValidator;
import com.calnolio.lisa.widgets.combobox.SimpleTreeSelectionField;
import com.calnolio.lisa.widgets.field.LNFormattedTextField;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.layout.FormGap;
import com.calnolio.lisa.widgets.layout.FormLayout;
import com.calnolio.lisa.widgets.listeditor.ListEditor;
import com.calnolio.lisa.widgets.listeditor.SimplePanelModelListEditorModel;
import com.calnolio.lisa.widgets.table.LNCellFormat;
import com.calnolio.lisa.widgets.table.LNCellFormatFactory;
import com.calnolio.lisa.widgets.util.LNSwingUtilities;
import com.calnolio.user.shared.datamodel.CharacterCategory;
import com.calnolio.user.shared.datamodel.PasswordSecurityConfiguration;
import com.calnolio.user.shared.datamodel.PeriodicityType;

import java.beans.PropertyChangeListener;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;

import ln.base_data.i18n.UIText;
import ln.base_data.i18n.UITextBlock;
import ln.base_util.Util;
import ln.ui_x.XWindow;

import org.jetbrains.annotations.NotNull;

/**
 * Form tab whose widgets hold no values of their own; every value is read from and written to the
 * shared panel model, so the model's configuration is the only state.
 */
public class AdminPasswordSecurityConfigurationTab extends FormPanel {

    private final AdminPasswordSecurityPanelModel panelModel;

    private final MultiLineLabel descriptionLabel =
        new MultiLineLabel(UIText.DE("Sofern die Authentifizierung via Kennwort in der Datenbank erfolgt, gelten die folgenden Anforderungen an die Kennwortsicherheit:"));

    /**
     * Accepts 3 to 100 characters; updateMinCharLimit later swaps the lower bound between 3 and 4
     * as the category rules change.
     */
    private final PanelNaturalFormattedNumberField minCharField =
        new PanelNaturalFormattedNumberField(LNFormattedTextField.WIDTH_SMALL_NUMBER_FIELD, 3.0, 100.0);

    private final ListEditor categoryEditor = new ListEditor();

    private final LNRadioButton allCategoriesRadio =
        new LNRadioButton(UIText.DE("Alle Zeichenkategorien müssen im Kennwort vertreten sein"));
    private final LNRadioButton someCategoriesRadio =
        new LNRadioButton(UIText.DE("Anzahl an Zeichenkategorien, die im Kennwort vertreten sein müssen:"));

    /**
     * The lower bound is 1; the upper bound given here is replaced by updateVisibility with the
     * current number of selected categories.
     */
    private final PanelNaturalFormattedNumberField minCategoriesField =
        new PanelNaturalFormattedNumberField(LNFormattedTextField.WIDTH_SMALL_NUMBER_FIELD, 1.0, Integer.MAX_VALUE);

    private final PanelCheckBox changePeriodicallyBox =
        new PanelCheckBox(UIText.DE("Kennwort muss regelmäßig geändert werden"));

    private final ListSelectionField periodicityField = new ListSelectionField();
    private final PanelNaturalFormattedNumberField changeIntervalField =
        new PanelNaturalFormattedNumberField(LNFormattedTextField.WIDTH_SMALL_NUMBER_FIELD, 1.0, Integer.MAX_VALUE);

    private final PanelCheckBox reuseCheckBox = new PanelCheckBox(
        UIText.DE("Zuletzt verwendete Kennwörter dürfen nicht wiederverwendet werden"));

    /**
     * Unlike the other number fields this one accepts 0.
     */
    private final PanelNaturalFormattedNumberField oldPasswordsField =
        new PanelNaturalFormattedNumberField(LNFormattedTextField.WIDTH_SMALL_NUMBER_FIELD, 0.0, Integer.MAX_VALUE);

    /**
     * These three inner panels group dependent controls so updateVisibility can show or hide each
     * group as a whole.
     */
    private final InnerFormPanel categoryPanel = new InnerFormPanel();
    private final InnerFormPanel periodicityPanel = new InnerFormPanel();
    private final InnerFormPanel oldPasswordsPanel = new InnerFormPanel();

    // constructor
    public AdminPasswordSecurityConfigurationTab(
        final AdminPasswordSecurityPanelModel panelModel,
        @NotNull final UIContext context) {
        super(UIText.NIL, true);
        this.descriptionLabel.setFakePreferredSize(true, false);

        this.panelModel = panelModel;

        this.minCharField.setModelAndKey(this.panelModel,
            AdminPasswordSecurityPanelModel.MIN_CHAR_KEY);

        // The cell editor is set on a clone, so the factory's shared format keeps its own editor.
        final LNCellFormat cellFormat = LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT.cloneFormat();
        // Every CharacterCategory value is offered as a choice in each list row.
        final SimpleTreeSelectionField categoryEditorField =
            new CharacterCategoryTreeField(Arrays.asList(CharacterCategory.values()));
        categoryEditorField.setPopupSizeController(new DefaultPopupSizeController(300, 150));
        cellFormat.setCellEditor(categoryEditorField);
        this.categoryEditor.setModel(new SimplePanelModelListEditorModel(this.panelModel,
            AdminPasswordSecurityPanelModel.CATEGORY_LIST_KEY, UIText.DE("Zeichenkategorien"), cellFormat));
        // Adding or removing a row changes the editor's height, so the enclosing window is
        // repacked; when the tab is not yet inside a window there is nothing to pack.
        this.categoryEditor.addListViewModelEditorListener(() -> {
            Optional.ofNullable(getXWindowOrNull()).ifPresent(XWindow::pack);
        });

        // Both radio buttons are bound to the same boolean key, one selected when it is true and
        // the other when it is false, so selecting either one writes that key.
        final PanelRadioButtonModel allCategoriesModel =
            new PanelRadioButtonModel(this.panelModel, AdminPasswordSecurityPanelModel.USE_ALL_CATEGORIES_KEY, true);
        this.allCategoriesRadio.setModel(allCategoriesModel);
        final PanelRadioButtonModel someCategoriesModel =
            new PanelRadioButtonModel(this.panelModel, AdminPasswordSecurityPanelModel.USE_ALL_CATEGORIES_KEY, false);
        this.someCategoriesRadio.setModel(someCategoriesModel);
        LNSwingUtilities.groupRadioButtons(this.allCategoriesRadio, this.someCategoriesRadio);

        this.minCategoriesField.setModelAndKey(this.panelModel,
            AdminPasswordSecurityPanelModel.MIN_CATEGORIES_KEY);

        this.changePeriodicallyBox.setModelAndKey(this.panelModel,
            AdminPasswordSecurityPanelModel.CHANGE_PASSWORD_PERIODICALLY_KEY);
        final PanelComboBoxModel periodicityModel =
            new PanelComboBoxModel(this.panelModel, AdminPasswordSecurityPanelModel.PERIODICITY_BASE_KEY);
        // The combo box offers every PeriodicityType value.
        periodicityModel.setItemList(PeriodicityType.values());
        this.periodicityField.setModel(periodicityModel);
        this.periodicityField.activate();
        this.changeIntervalField.setModelAndKey(this.panelModel,
            AdminPasswordSecurityPanelModel.CHANGE_INTERVAL_KEY);

        this.reuseCheckBox.setModelAndKey(this.panelModel,
            AdminPasswordSecurityPanelModel.PASSWORD_REUSE_NOT_ALLOWED_KEY);
        this.oldPasswordsField.setModelAndKey(this.panelModel,
            AdminPasswordSecurityPanelModel.NUMBER_OF_OLD_PASSWORDS_KEY);

        // The layout must exist before the visibility calls; the listener is added only
        // afterwards, so a minimum length raised here by updateMinCharLimit does not trigger it.
        buildLayout(context);
        updateMinCharLimit();
        updateVisibility();

        // Runs for each of the five keys registered below; model.set calls made inside it fire
        // further events that re-enter this listener before the outer call finishes.
        final PropertyChangeListener propertyChangeListener = propertyChangeEvent -> {
            if (Util.equals(propertyChangeEvent.getPropertyName(),
                AdminPasswordSecurityPanelModel.CATEGORY_LIST_KEY)) {
                final int categoriesCount = getCurrentCategoriesSize();
                // With several categories, the required count is clamped only in "some categories"
                // mode, e.g. 4 categories with 4 required, then one removed, leaves 3 and 3
                // required. With zero or one category the mode is forced to "all" and the count to
                // 1.
                if (categoriesCount > 1) {
                    if (!hasToUseAllCategories() && getMinCategories() > categoriesCount) {
                        this.panelModel.set(AdminPasswordSecurityPanelModel.MIN_CATEGORIES_KEY,
                            new NaturalFormattedNumber(categoriesCount, false));
                    }
                } else {
                    this.panelModel.set(AdminPasswordSecurityPanelModel.USE_ALL_CATEGORIES_KEY, true);
                    this.panelModel.set(AdminPasswordSecurityPanelModel.MIN_CATEGORIES_KEY,
                        new NaturalFormattedNumber(1L, false));
                }
            }

            // Only these three keys change the inputs of updateMinCharLimit, so only they
            // recompute the length floor.
            if (Util.equals(propertyChangeEvent.getPropertyName(),
                AdminPasswordSecurityPanelModel.CATEGORY_LIST_KEY)
                || Util.equals(propertyChangeEvent.getPropertyName(),
                AdminPasswordSecurityPanelModel.MIN_CATEGORIES_KEY)
                || Util.equals(propertyChangeEvent.getPropertyName(),
                AdminPasswordSecurityPanelModel.USE_ALL_CATEGORIES_KEY)) {
                updateMinCharLimit();
            }

            // Every registered key feeds into updateVisibility, so it runs for all events.
            updateVisibility();

            // the sub panels may have been shown or hidden, so the window size changes
            if (Util.equals(propertyChangeEvent.getPropertyName(),
                AdminPasswordSecurityPanelModel.CHANGE_PASSWORD_PERIODICALLY_KEY)
                || Util.equals(propertyChangeEvent.getPropertyName(),
                AdminPasswordSecurityPanelModel.PASSWORD_REUSE_NOT_ALLOWED_KEY)) {
                Optional.ofNullable(getXWindowOrNull()).ifPresent(XWindow::pack);
            }
        };

        // Registered per key, so changes to periodicity base, interval or number of old passwords
        // never reach the listener.
        this.panelModel.getPropertyChangeFacade().addPropertyChangeListener(
            AdminPasswordSecurityPanelModel.CATEGORY_LIST_KEY, propertyChangeListener);
        this.panelModel.getPropertyChangeFacade().addPropertyChangeListener(
            AdminPasswordSecurityPanelModel.CHANGE_PASSWORD_PERIODICALLY_KEY, propertyChangeListener);
        this.panelModel.getPropertyChangeFacade().addPropertyChangeListener(
            AdminPasswordSecurityPanelModel.PASSWORD_REUSE_NOT_ALLOWED_KEY, propertyChangeListener);
        this.panelModel.getPropertyChangeFacade().addPropertyChangeListener(
            AdminPasswordSecurityPanelModel.USE_ALL_CATEGORIES_KEY, propertyChangeListener);
        this.panelModel.getPropertyChangeFacade().addPropertyChangeListener(
            AdminPasswordSecurityPanelModel.MIN_CATEGORIES_KEY, propertyChangeListener);
    }

    // public methods
    public PasswordSecurityConfiguration getPasswordSecurityConfiguration() {
        return this.panelModel.getConfiguration();
    }

    /**
     * Returns the user's yes/no answer when the model's change flag is set, and true without
     * asking otherwise.
     */
    public boolean isCommitOK() {
        if (this.panelModel.isCategoryListChanged()) {
            // Blocks until the user answers the confirmation dialog.
            return LNOptionPane.showYesNoDialog(this, UIText.DE("Kennwortrichtlinien ändern"),
                UITextBlock.DE("Durch die vorgenommenen Änderungen an den Kennwortrichtlinien laufen die Kennwörter aller Benutzer automatisch ab.\nWollen Sie fortfahren?"));
        }
        return true;
    }

    // private methods
    private void buildLayout(@NotNull final UIContext context) {

        // Column 0 holds captions and column 1 the inputs; the description spans two columns and
        // the help button sits in column 3 of the first row.
        add(0, 0, 2, 1, this.descriptionLabel, FormAlignment.HORIZONTAL_FILL);

        // Context Help Topic
        add(3, 0,
            new ShowHelpTopicUserAction(context, HelpID.create("ServerPasswordSecurityConfigurationTab"), false).createToolbarButton());

        add(0, 1, LNLabel.createCaption(UIText.DE("Mindestanzahl Zeichen:")), FormAlignment.LABEL_WEST);
        add(1, 1, this.minCharField);

        add(0, 2, LNLabel.createCaption(UIText.DE("Kennwortkomplexität:")), FormAlignment.LABEL_WEST);
        add(1, 2, this.categoryEditor);

        // Each sub-panel gets its own embedded layout and is then placed in column 1 beneath the
        // control that governs it.
        final FormLayout categoryPanelBuilder = FormLayout.createEmbeddedDefault(this.categoryPanel);
        categoryPanelBuilder.add(0, 0, 2, 1, this.allCategoriesRadio);
        categoryPanelBuilder.add(0, 1, this.someCategoriesRadio);
        categoryPanelBuilder.add(1, 1, this.minCategoriesField);
        categoryPanelBuilder.setVerticalGapBefore(this.minCategoriesField, FormGap.MINOR_GAP);
        add(1, 3, this.categoryPanel);

        add(0, 5, LNLabel.createCaption(UIText.DE("Maximales Kennwortalter:")), FormAlignment.LABEL_WEST);
        add(1, 5, this.changePeriodicallyBox);

        final FormLayout periodicityBuilder = FormLayout.createEmbeddedDefault(this.periodicityPanel);
        periodicityBuilder.add(0, 0, new LNLabel(UIText.DE("Basis:")), FormAlignment.LABEL_WEST);
        periodicityBuilder.add(1, 0, this.periodicityField);
        periodicityBuilder.add(0, 1, new LNLabel(UIText.DE("Intervall:")), FormAlignment.LABEL_WEST);
        periodicityBuilder.add(1, 1, this.changeIntervalField);
        add(1, 6, this.periodicityPanel);

        add(0, 7, LNLabel.createCaption(UIText.DE("Kennwortwiederverwendung:")), FormAlignment.LABEL_WEST);
        add(1, 7, this.reuseCheckBox);

        final FormLayout oldPasswordsBuilder = FormLayout.createEmbeddedDefault(this.oldPasswordsPanel);
        oldPasswordsBuilder.add(0, 0, new LNLabel(UIText.DE("Anzahl Kennwörter:")), FormAlignment.LABEL_WEST);
        oldPasswordsBuilder.add(1, 0, this.oldPasswordsField);
        add(1, 8, this.oldPasswordsPanel);
    }

    /**
     * Shows the category options only when more than one category is selected and caps the
     * required count at the list size, e.g. 3 categories allow at most 3. The count field is
     * usable only in "some categories" mode.
     */
    private void updateVisibility() {
        @SuppressWarnings("unchecked") final List<CharacterCategory> currentCategories =
            (List<CharacterCategory>) this.panelModel.get(AdminPasswordSecurityPanelModel.CATEGORY_LIST_KEY);
        this.categoryPanel.setVisible(currentCategories.size() > 1);
        this.minCategoriesField.setMaxValue(currentCategories.size());
        this.periodicityPanel.setVisible(getChangePasswordPeriodically());
        this.oldPasswordsPanel.setVisible(getPasswordReuseNotAllowed());
        this.minCategoriesField.setUsable(!hasToUseAllCategories());
    }

    /**
     * The length floor rises to 4 only when more than 3 categories are selected and either all, or
     * more than 3, are required. The current minimum is then raised to the category count if
     * lower: 5 categories, all required, minimum 4 becomes 5. Otherwise the floor drops to 3
     * without lowering the value.
     */
    private void updateMinCharLimit() {
        final int categoriesCount = getCurrentCategoriesSize();
        final int currentMinChar = ((Number) this.panelModel.get(
            AdminPasswordSecurityPanelModel.MIN_CHAR_KEY)).intValue();

        if ((hasToUseAllCategories() || getMinCategories() > 3) && categoriesCount > 3) {
            this.minCharField.setMinValue(4.0);
            if (currentMinChar < categoriesCount) {
                this.panelModel.set(AdminPasswordSecurityPanelModel.MIN_CHAR_KEY,
                    new NaturalFormattedNumber(categoriesCount, false));
            }
        } else {
            this.minCharField.setMinValue(3.0);
        }
    }

    /**
     * Relies on the model returning a non-null list for the category key.
     */
    private int getCurrentCategoriesSize() {
        @SuppressWarnings("unchecked") final List<CharacterCategory> currentCategories =
            (List<CharacterCategory>) this.panelModel.get(AdminPasswordSecurityPanelModel.CATEGORY_LIST_KEY);
        return currentCategories.size();
    }

    /**
     * Unboxes the model value directly, so a null value there would throw NullPointerException.
     */
    private boolean hasToUseAllCategories() {
        return ((Boolean) this.panelModel.get(AdminPasswordSecurityPanelModel.USE_ALL_CATEGORIES_KEY)).booleanValue();
    }

    private int getMinCategories() {
        return ((Number) this.panelModel.get(AdminPasswordSecurityPanelModel.MIN_CATEGORIES_KEY)).intValue();
    }

    private boolean getChangePasswordPeriodically() {
        return ((Boolean) this.panelModel.get(AdminPasswordSecurityPanelModel.CHANGE_PASSWORD_PERIODICALLY_KEY)).booleanValue();
    }

    private boolean getPasswordReuseNotAllowed() {
        return ((Boolean) this.panelModel.get(AdminPasswordSecurityPanelModel.PASSWORD_REUSE_NOT_ALLOWED_KEY)).booleanValue();
    }

    // nested classes
    private static final class CharacterCategoryTreeField extends SimpleTreeSelectionField {

        // constructor
        private CharacterCategoryTreeField(final List<CharacterCategory> list) {
            // initSelectionField runs after the superclass is set up and fills the tree with the
            // given categories.
            super(new SelectionFieldValidator.EmptyValidator(), "root", false);
            initSelectionField(list);
        }
    }
}
