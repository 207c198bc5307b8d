/*
 * Extends the email notification form for the revision stack type with an editable list of
 * revision-count thresholds and a second checkbox for reset notifications. Both are placed in the
 * base class's extra panel. The base layout calls buildExtraContent, which wires a threshold list
 * model to the section model, and layoutSection then binds the reset checkbox. The reset checkbox
 * shares the base change listener, so toggling it triggers the same visibility update as the
 * activation checkbox.
 */
package com.calnolio.sarah.admin.systemsettings;

import com.calnolio.lisa.applicationframe.section.detailpanel.DPSectionModel;
import com.calnolio.lisa.panelwidgets.PanelCheckBox;
import com.calnolio.lisa.util.FormattedNumber;
import com.calnolio.lisa.util.NaturalFormattedNumber;
import com.calnolio.lisa.widgets.field.NaturalFormattedNumberField;
import com.calnolio.lisa.widgets.layout.FormLayout;
import com.calnolio.lisa.widgets.listeditor.ListEditor;
import com.calnolio.lisa.widgets.listeditor.SimplePanelModelListEditorModel;
import com.calnolio.lisa.widgets.table.LNCellFormat;
import com.calnolio.lisa.widgets.table.LNCellFormatFactory;
import com.calnolio.sarah.shared.misc.EmailNotificationType;

import java.util.Collections;
import java.util.List;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;

import org.jetbrains.annotations.NotNull;

/**
 * Notification settings for revision stack event.
 */
final class RevisionStackNotificationPanel extends EmailNotificationPanel {

    private static final int defaultIndex = 0;

    private final ListEditor thresholdEditor;
    private final PanelCheckBox resetCheckBox;

    RevisionStackNotificationPanel(@NotNull UIText title, @NotNull UIText checkboxText, @NotNull UIText descriptionText) {
        super(EmailNotificationType.REVISION_STACK, title, checkboxText, descriptionText);
        thresholdEditor = new ListEditor();
        resetCheckBox = new PanelCheckBox((Data) UIText.DE("Per E-Mail benachrichtigen, wenn der Revision-Stack zurückgesetzt wurde."));
    }

    @Override
    void layoutSection(@NotNull DPSectionModel model) {
        super.layoutSection(model);
        // Bound after super.layoutSection, which has already placed this checkbox inside the extra
        // panel through buildExtraContent.
        resetCheckBox.setModelAndKey(model, notificationType.resetNotificationActivatedKey());
    }

    @Override
    void startListening() {
        super.startListening();
        resetCheckBox.getPropertyChangeFacade().addPropertyChangeListener(changeListener);
    }

    @Override
    void stopListening() {
        super.stopListening();
        resetCheckBox.getPropertyChangeFacade().removePropertyChangeListener(changeListener);
    }

    @Override
    boolean hasExtraContent() {
        // Returning true lets the extra panel appear whenever the notification is active.
        return true;
    }

    @Override
    void buildExtraContent(@NotNull DPSectionModel model) {
        thresholdEditor.setModel(new ThresholdListModel(model));
        // Moving rows is turned off because the model re-sorts the list after every insert, edit
        // or removal.
        thresholdEditor.setMoveAvailable(false);
        FormLayout layout = FormLayout.createEmbeddedDefault(extraPanel);
        layout.add(0, 0, thresholdEditor);
        layout.add(0, 1, resetCheckBox);
    }

    private static class ThresholdListModel extends SimplePanelModelListEditorModel<Integer> {

        private static final boolean DEFAULT_FLAG = false;

        ThresholdListModel(DPSectionModel model) {
            super(model, 
                  EmailNotificationType.REVISION_STACK.thresholdsKey(), 
                  (Data) UIText.DE("Anzahl der Revisionen"),
                  createValueFormat());
        }

        private static LNCellFormat createValueFormat() {
            LNCellFormat format = LNCellFormatFactory.FORMAT_TRAVERSABLE_RIGHT.cloneFormat();
            // The cell editor accepts whole numbers from 0 to Integer.MAX_VALUE.
            format.setCellEditor(new NaturalFormattedNumberField(new NaturalFormattedNumber(0L, true), 0, Integer.MAX_VALUE, DEFAULT_FLAG));
            return format;
        }

        @Override
        public boolean isMasterColumnValueInsertable(Object value) {
            // Editor values arrive as FormattedNumber and are converted to int, so the check runs
            // against the same Integer type that the list holds.
            return super.isMasterColumnValueInsertable(toInt(value));
        }

        @Override
        public void insertRow(int row, Object valueObject) {
            super.insertRow(row, toInt(valueObject));
            // Because the list is sorted afterwards, the row index only says where the value lands
            // at first. For example, inserting 10 at the end of [5, 20] gives [5, 20, 10], then
            // [5, 10, 20].
            sortAndNotify();
        }

        @Override
        public void setValue(int row, int column, Object valueObject) {
            super.setValue(row, column, toInt(valueObject));
            sortAndNotify();
        }

        @Override
        public void removeRows(List<Integer> value) {
            super.removeRows(value);
            sortAndNotify();
        }

        private int toInt(Object number) {
            // The value must be a FormattedNumber: any other type fails the cast, and null fails
            // on intValue.
            return ((FormattedNumber)number).intValue();
        }

        private void sortAndNotify() {
            // always keep the entries sorted
            //noinspection unchecked
            Collections.sort((List)getList());
            // Listeners are notified only after sorting, so the table redraws in the final order.
            fireModelChanged();
        }
    }
}
