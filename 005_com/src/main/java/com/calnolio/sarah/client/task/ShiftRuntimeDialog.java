/*
 * Builds a modal OK/Cancel dialog that asks how far to shift the runtime of one or more tasks, in
 * days, weeks, months or years. The static createDialog builds the content first. The content sets
 * its message from the target collection, joins the four radio buttons in one ButtonGroup and
 * shows only the number field of the selected unit. After show returns, the value of that field
 * and the code of its unit are put into a ResultMap under "offset" and "offsetType", next to the
 * canceled flag.
 */
package com.calnolio.sarah.client.task;

import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.widgets.FormPanel;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.button.LNRadioButton;
import com.calnolio.lisa.widgets.field.FormattedNumberField;
import com.calnolio.lisa.widgets.layout.FormGap;
import com.calnolio.lisa.widgets.util.LNSwingUtilities;

import java.awt.Dimension;
import java.beans.PropertyChangeListener;
import java.util.Collection;

import javax.swing.ButtonGroup;

import ln.base_data.i18n.UIText;
import ln.base_data.text.Text;
import ln.ui_x.XComponent;
import ln.ui_x.XWindow;
import ln.ui_x.dialog.DialogBuilder;
import ln.ui_x.dialog.XOKCancelDialog;
import ln.ui_x.dialog.result.ResultMap;

final class ShiftRuntimeDialog {
    private static final int MIN_BUTTON_WIDTH = 20;

    /**
     * These codes are stored under "offsetType". Years (3) is what getOffsetType returns when none
     * of the first three buttons is selected.
     */
    private static final byte OFFSET_TYPE_DAYS = 0;
    private static final byte OFFSET_TYPE_WEEKS = 1;
    private static final byte OFFSET_TYPE_MONTHS = 2;
    private static final byte OFFSET_TYPE_YEARS = 3;

    private final UIContext uiContext;
    private final Collection targets;
    private final LNLabel messageLabel = LNLabel.createEmptyText();
    private final LNRadioButton daysButton = new LNRadioButton(UIText.DE("Anzahl Tage"));
    private final LNRadioButton weeksButton = new LNRadioButton(UIText.DE("Anzahl Wochen"));
    private final LNRadioButton monthsButton = new LNRadioButton(UIText.DE("Anzahl Monate"));
    private final LNRadioButton yearsButton = new LNRadioButton(UIText.DE("Anzahl Jahre"));
    /**
     * Each field has its own symmetric range, from -400 to 400 for days down to -10 to 10 for
     * years, so negative offsets are accepted.
     */
    private final FormattedNumberField daysField = new FormattedNumberField(FormattedNumberField.WIDTH_SMALL_NUMBER_FIELD, null, -400.0, 400.0);
    private final FormattedNumberField weeksField = new FormattedNumberField(FormattedNumberField.WIDTH_SMALL_NUMBER_FIELD, null, -100.0, 100.0);
    private final FormattedNumberField monthsField = new FormattedNumberField(FormattedNumberField.WIDTH_SMALL_NUMBER_FIELD, null, -50.0, 50.0);
    private final FormattedNumberField yearsField = new FormattedNumberField(FormattedNumberField.WIDTH_SMALL_NUMBER_FIELD, null, -10.0, 10.0);
    private final FormPanel formPanel = new FormPanel();
    /**
     * One listener is shared by all four radio buttons, so any change of selection re-evaluates
     * which field is visible.
     */
    private final PropertyChangeListener selectionListener = event -> updateFieldVisibility();

    private ShiftRuntimeDialog(UIContext uiContext, Collection targets) {
        this.uiContext = uiContext;
        this.targets = targets;
        initContent(targets);
    }

    /**
     * Tests the buttons in the fixed order days, weeks, months and falls back to years. This is
     * sound because days is selected at start and the ButtonGroup keeps the buttons mutually
     * exclusive.
     */
    private byte getOffsetType() {
        if (daysButton.isSelected()) {
            return OFFSET_TYPE_DAYS;
        } else if (weeksButton.isSelected()) {
            return OFFSET_TYPE_WEEKS;
        } else if (monthsButton.isSelected()) {
            return OFFSET_TYPE_MONTHS;
        }
        return OFFSET_TYPE_YEARS;
    }

    /**
     * Reads only the field that belongs to the selected unit and converts it with intValue. Hidden
     * fields keep whatever they hold but are ignored.
     */
    private int getOffsetValue() {
        if (daysButton.isSelected()) {
            return daysField.getFormattedNumber().intValue();
        } else if (weeksButton.isSelected()) {
            return weeksField.getFormattedNumber().intValue();
        } else if (monthsButton.isSelected()) {
            return monthsField.getFormattedNumber().intValue();
        }
        return yearsField.getFormattedNumber().intValue();
    }

    /**
     * Picks the message by target count. Null gives a generic question, one target is named
     * through its toString, and more targets put the count into %1 (3 targets give 3). An empty
     * collection falls into the last branch with a count of 0.
     */
    private void initContent(Collection targets) {
        if (targets == null) {
            messageLabel.setText(UIText.DE("Wie soll die Laufzeit verschoben werden?"));
        } else if (targets.size() == 1) {
            messageLabel.setText(
                    UIText
                            .textDE("Wie soll die Laufzeit der Aufgabe '%1' verschoben werden?")
                            .param("%1", Text.valueOf(targets.iterator().next().toString()))
                            .build());
        } else {
            messageLabel.setText(
                    UIText
                            .textDE("Sie haben %1 Aufgaben selektiert. Wie sollen die Laufzeiten dieser Aufgaben verschoben werden?")
                            .param("%1", targets.size())
                            .build());
        }

        // Listeners are registered before days is selected, so that selection can already update
        // visibility. The explicit updateFieldVisibility call afterwards sets visibility whether
        // or not an event fires.
        daysButton.getPropertyChangeFacade().addPropertyChangeListener("property/selection", selectionListener);
        weeksButton.getPropertyChangeFacade().addPropertyChangeListener("property/selection", selectionListener);
        monthsButton.getPropertyChangeFacade().addPropertyChangeListener("property/selection", selectionListener);
        yearsButton.getPropertyChangeFacade().addPropertyChangeListener("property/selection", selectionListener);

        layoutFields();

        daysButton.setSelected(true);
        updateFieldVisibility();
    }

    private void updateFieldVisibility() {
        daysField.setVisible(daysButton.isSelected());
        weeksField.setVisible(weeksButton.isSelected());
        monthsField.setVisible(monthsButton.isSelected());
        yearsField.setVisible(yearsButton.isSelected());
    }

    private void layoutFields() {

        // Grouping makes the four buttons mutually exclusive, which both getter methods depend on.
        ButtonGroup group = new ButtonGroup();
        group.add(daysButton);
        group.add(weeksButton);
        group.add(monthsButton);
        group.add(yearsButton);

        // Each button gets a minimum height equal to the preferred height of a number field, so a
        // button and its field line up in a row.
        Dimension d = new Dimension(MIN_BUTTON_WIDTH, daysField.getPreferredSize().height);
        daysButton.setMinimumSize(d);
        weeksButton.setMinimumSize(d);
        monthsButton.setMinimumSize(d);
        yearsButton.setMinimumSize(d);

        // The message spans both columns of row 0. Rows 1 to 4 each pair a button with its field,
        // and removing the vertical gaps keeps those four rows packed together.
        formPanel.add(0, 0, 2, 1, messageLabel, FormPanel.HORIZONTAL_FILL);

        formPanel.add(0, 1, daysButton);
        formPanel.add(1, 1, daysField);

        formPanel.add(0, 2, weeksButton);
        formPanel.add(1, 2, weeksField);

        formPanel.add(0, 3, monthsButton);
        formPanel.add(1, 3, monthsField);

        formPanel.add(0, 4, yearsButton);
        formPanel.add(1, 4, yearsField);

        formPanel.setVerticalGapBefore(weeksButton, FormGap.NO_GAP);
        formPanel.setVerticalGapBefore(monthsButton, FormGap.NO_GAP);
        formPanel.setVerticalGapBefore(yearsButton, FormGap.NO_GAP);
    }

    /**
     * Walks up from the form panel to its enclosing dialog. It can only succeed once createDialog
     * has placed the panel in a dialog.
     */
    public XWindow getOwner() {
        return (XWindow) LNSwingUtilities.getXDialogAncestor(formPanel).getOwner();
    }

    /**
     * The values are read right after show returns and are stored even when the dialog was
     * canceled. The ResultMap carries the canceled flag so the two cases can be told apart.
     */
    static ResultMap<String> createDialog(XComponent component, UIContext uiContext, Collection targets) {
        final ShiftRuntimeDialog content = new ShiftRuntimeDialog(uiContext, targets);
        final XOKCancelDialog dialog = DialogBuilder
                .forOKCancel(uiContext)
                .owner(component.getXWindow())
                .content(content.formPanel)
                .title(UIText.DE("Laufzeit verschieben"))
                .create();
        dialog.show();
        final ResultMap<String> result = new ResultMap<String>(dialog.isCanceled());
        result.set("offset", Integer.valueOf(content.getOffsetValue()));
        result.set("offsetType", Byte.valueOf(content.getOffsetType()));
        return result;
    }
}
