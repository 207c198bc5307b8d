/*
 * Builds an OK/Cancel dialog that asks for the name of a copied task project, whether all tasks
 * should be reset to open, and an optional shift of task run times in days, weeks, months or
 * years, and returns the answers in a ResultMap. showDialog creates an instance, shows the dialog,
 * and then reads the widgets once show returns. The instance's constructor wires the listeners and
 * lays out the form before the dialog exists. The date check box shows or hides the offset panel.
 * The grouped radio buttons decide which single number field is visible and which one
 * getOffsetValue reads.
 */
package com.calnolio.sarah.client.workspace;

import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.widgets.FormPanel;
import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.button.LNCheckBox;
import com.calnolio.lisa.widgets.button.LNRadioButton;
import com.calnolio.lisa.widgets.field.FormattedNumberField;
import com.calnolio.lisa.widgets.field.StringField;
import com.calnolio.lisa.widgets.layout.FormGap;
import com.calnolio.lisa.widgets.layout.FormLayout;
import com.calnolio.lisa.widgets.util.LNSwingUtilities;

import java.awt.Dimension;
import java.beans.PropertyChangeListener;
import java.util.Optional;

import javax.swing.ButtonGroup;

import ln.base_data.i18n.UIText;
import ln.ui_x.XWindow;
import ln.ui_x.dialog.DialogBuilder;
import ln.ui_x.dialog.OKCancelDialogBuilder;
import ln.ui_x.dialog.XOKCancelDialog;
import ln.ui_x.dialog.result.ResultMap;

/**
 * Creates a dialog for entering the name of a task project and offset data for the task nodes.
 *
 * <p>Used for creating copies of projects.
 *
 * <p>The resulting {@link ResultMap} contains the entries
 * <ul>
 *     <li>selectedName</li>
 *     <li>allTaskNodesToOpenedState</li>
 *     <li>offsetType</li>
 *     <li>offset</li>
 * </ul>
 */
public final class TaskProjectCopyDialogCreator {


    /**
     * Byte codes stored under "offsetType" in the result, from which a caller learns the unit of
     * "offset"; OFFSET_NONE means the date check box was left unticked.
     */
    private static final byte OFFSET_DAYS = 0;
    private static final byte OFFSET_WEEKS = 1;
    private static final byte OFFSET_MONTHS = 2;
    private static final byte OFFSET_YEARS = 3;
    private static final byte OFFSET_NONE = 4;

    private final StringField nameField = new StringField();
    private final LNCheckBox openTasksCheckBox = new LNCheckBox(UIText.DE("alle Aufgaben auf Status 'offen' setzen"));
    private final LNCheckBox adjustDatesCheckBox = new LNCheckBox(UIText.DE("Laufzeiten anpassen"));
    private final LNRadioButton daysButton = new LNRadioButton(UIText.DE("Anzahl Tage"));
    private final LNRadioButton weeksButton = new LNRadioButton(UIText.DE("Anzahl Wochen"));
    private final LNRadioButton monthsButton = new LNRadioButton(UIText.DE("Anzahl Monate"));
    private final LNRadioButton yearsButton = new LNRadioButton(UIText.DE("Anzahl Jahre"));
    /**
     * Each unit has its own field, and the limits narrow with the unit, from -400..400 for days
     * down to -10..10 for years.
     */
    private final FormattedNumberField dayOffsetField = new FormattedNumberField(
            FormattedNumberField.WIDTH_SMALL_NUMBER_FIELD,
            null,
            -400, 400);
    private final FormattedNumberField weekOffsetField = new FormattedNumberField(
            FormattedNumberField.WIDTH_SMALL_NUMBER_FIELD,
            null,
            -100, 100);
    private final FormattedNumberField monthOffsetField = new FormattedNumberField(
            FormattedNumberField.WIDTH_SMALL_NUMBER_FIELD,
            null,
            -50, 50);
    private final FormattedNumberField yearOffsetField = new FormattedNumberField(
            FormattedNumberField.WIDTH_SMALL_NUMBER_FIELD,
            null,
            -10, 10);

    private final InnerFormPanel offsetPanel = new InnerFormPanel();
    /**
     * One listener shared by all four radio buttons, so any change of the selected unit re-runs
     * the field visibility update.
     */
    private final PropertyChangeListener selectionListener = event -> updateOffsetFieldVisibility();
    private final FormPanel formPanel = new FormPanel(true);


    /**
     * Shows the dialog.
     *
     * @param parent        the parent context
     * @param initialName   The initial name for the root node
     * @return a result map indicating the status of the dialog result
     */
    public static ResultMap<String> showDialog(final UIContext parent, final String initialName) {
        final var creator = new TaskProjectCopyDialogCreator(initialName);
        XOKCancelDialog dialog = DialogBuilder
                .forOKCancel(parent)
                    .owner(parent)
                    .content(creator.formPanel)
                    .title(UIText.DE("Kopie erstellen"))
                    .create();
        dialog.show();
        // The values are stored whether or not the user canceled, so a caller must check the map's
        // canceled flag before using them.
        final var result = new ResultMap<String>(dialog.isCanceled());
        result.set("selectedName", creator.getName());
        result.set("allTaskNodesToOpenedState", creator.isOpenTasksSelected());
        result.set("offsetType", creator.getOffsetType());
        result.set("offset", creator.getOffsetValue());
        return result;
    }

    private TaskProjectCopyDialogCreator(final String initialName) {

        // create GUI and initialize fields
        initFields(initialName);
    }

    /**
     * Returns OFFSET_NONE before looking at the radio buttons, so an unticked date check box wins
     * over any unit; with it ticked, years is the fallback when none of the other three buttons is
     * selected.
     */
    private byte getOffsetType() {
        if (!adjustDatesCheckBox.isSelected()) {
            return OFFSET_NONE;
        } else if (daysButton.isSelected()) {
            return OFFSET_DAYS;
        } else if (weeksButton.isSelected()) {
            return OFFSET_WEEKS;
        } else if (monthsButton.isSelected()) {
            return OFFSET_MONTHS;
        }
        return OFFSET_YEARS;
    }

    /**
     * Unlike getOffsetType this ignores the date check box; with weeks selected and 3 typed it
     * returns 3 even when dates are not adjusted, so the value only has meaning together with
     * offsetType.
     */
    private int getOffsetValue() {
        if (daysButton.isSelected()) {
            return dayOffsetField.getFormattedNumber().intValue();
        } else if (weeksButton.isSelected()) {
            return weekOffsetField.getFormattedNumber().intValue();
        } else if (monthsButton.isSelected()) {
            return monthOffsetField.getFormattedNumber().intValue();
        }
        return yearOffsetField.getFormattedNumber().intValue();
    }

    private void initFields(final String initialName) {
        nameField.setValue(initialName);
        nameField.setPreferredWidth(280);
        daysButton.getPropertyChangeFacade().addPropertyChangeListener("property/selection", selectionListener);
        weeksButton.getPropertyChangeFacade().addPropertyChangeListener("property/selection", selectionListener);
        monthsButton.getPropertyChangeFacade().addPropertyChangeListener("property/selection", selectionListener);
        yearsButton.getPropertyChangeFacade().addPropertyChangeListener("property/selection", selectionListener);
        // Ticking the box toggles the offset panel and repacks the enclosing dialog so its size
        // follows the form, then refreshes which number field is visible; while no dialog ancestor
        // exists the lookup is null and the repack is skipped.
        adjustDatesCheckBox.addActionListener(e -> {
            offsetPanel.setVisible(adjustDatesCheckBox.isSelected());
            Optional
                    .ofNullable(LNSwingUtilities.getXDialogAncestorOrNull(formPanel))
                    .ifPresent(XWindow::pack);
            updateOffsetFieldVisibility();
        });
        buildLayout();
        // Days is selected last, after the listeners and the button group exist, so the group
        // starts with a unit chosen and the getters read the day field by default.
        daysButton.setSelected(true);
    }

    private void buildLayout() {
        // The group makes the four radio buttons mutually exclusive, which the if-chains in both
        // getters rely on.
        final ButtonGroup group = new ButtonGroup();
        group.add(daysButton);
        group.add(weeksButton);
        group.add(monthsButton);
        group.add(yearsButton);
        // Each radio button's minimum height equals the number field's preferred height, so a row
        // keeps its height when its field is hidden.
        final Dimension dimension = new Dimension(20, dayOffsetField.getPreferredSize().height);
        daysButton.setMinimumSize(dimension);
        weeksButton.setMinimumSize(dimension);
        monthsButton.setMinimumSize(dimension);
        yearsButton.setMinimumSize(dimension);
        FormLayout offsetLayout    =    FormLayout.createEmbeddedDefault(offsetPanel);
        // Column 0 holds the radio buttons and column 1 the matching fields, one unit per row
        // below a prompt spanning both columns; rows after days get no vertical gap.
        offsetLayout.add(0, 0, 2, 1, LNLabel.createText(UIText.DE("Wie sollen die Laufzeiten aller Aufgaben im neuen Aufgabenprojekt verschoben werden?")));
        offsetLayout.add(0, 1, daysButton);
        offsetLayout.add(1, 1, dayOffsetField);
        offsetLayout.add(0, 2, weeksButton);
        offsetLayout.add(1, 2, weekOffsetField);
        offsetLayout.add(0, 3, monthsButton);
        offsetLayout.add(1, 3, monthOffsetField);
        offsetLayout.add(0, 4, yearsButton);
        offsetLayout.add(1, 4, yearOffsetField);
        offsetLayout.setVerticalGapBefore(weeksButton, FormGap.NO_GAP);
        offsetLayout.setVerticalGapBefore(monthsButton, FormGap.NO_GAP);
        offsetLayout.setVerticalGapBefore(yearsButton, FormGap.NO_GAP);
        // Adds an empty border sized by the radio button gap, and starts the panel hidden unless
        // the date check box is already ticked.
        offsetPanel.setBorder(FormGap.GAP_BETWEEN_HORIZONTAL_RADIO_BUTTONS.createEmptyBorder(false, true, false, false));
        offsetPanel.setVisible(adjustDatesCheckBox.isSelected());
        // The outer form puts the name label and field in row 0 and the two check boxes and the
        // offset panel below them, each spanning both columns; column 1 takes any spare width.
        formPanel.add(0, 0, LNLabel.createCaption(UIText.DE("Name:")), FormPanel.LABEL_WEST);
        formPanel.add(1,0, nameField, FormPanel.HORIZONTAL_FILL);
        formPanel.add(0,1, 2,1, openTasksCheckBox);
        formPanel.add(0,2, 2,1, adjustDatesCheckBox);
        formPanel.add(0,3,  2,1, offsetPanel);
        formPanel.addColToFillIfSpaceAvailable(1);
    }

    /**
     * Shows only the number field whose unit is selected, so at most one is visible.
     */
    private void updateOffsetFieldVisibility() {
        dayOffsetField.setVisible(daysButton.isSelected());
        weekOffsetField.setVisible(weeksButton.isSelected());
        monthOffsetField.setVisible(monthsButton.isSelected());
        yearOffsetField.setVisible(yearsButton.isSelected());
    }

    private String getName() {
        return nameField.getStringValue();
    }

    private boolean isOpenTasksSelected() {
        return openTasksCheckBox.isSelected();
    }
}
