package com.calnolio.sarah.admin.taskmanagement.dpsections.configpanel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.taskmanagement.elements.JobExecutionTrigger;
import com.calnolio.lisa.widgets.layout.FormLayout;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JTable;
import javax.swing.JTextField;

import ln.base_data.time.point.TimeOfDay;

import org.junit.jupiter.api.Test;

/**
 * The start times of a daily job: a time typed into the empty row of the panel's list editor is added to the section
 * model's list, and a time edited in place replaces it there; a blank row adds nothing.
 */
class DailyExecutionConfigPanelTest {

    @Test
    void aTimeAddedAndEditedInTheListEditorReachesTheSectionModel() {
        DOMDPSectionModel model = new DOMDPSectionModel();
        model.set("trigger", JobExecutionTrigger.DAILY);
        model.set("times", new ArrayList<>());
        JTable table = find(new DailyExecutionConfigPanel(model, new FormLayout.ColumnWidthController()));

        type(table, 0, "");
        assertEquals(List.of(), model.get("times"));
        type(table, 0, "07:30");
        assertEquals(List.of(TimeOfDay.valueOf(7, 30, 0)), model.get("times"));
        type(table, 0, "08:15");
        assertEquals(List.of(TimeOfDay.valueOf(8, 15, 0)), model.get("times"));
        assertEquals(2, table.getRowCount(), "the row and the empty row for the next time");
    }

    /** Types the text into the cell's editor and ends the edit, as the user's Enter does. */
    private static void type(JTable table, int row, String text) {
        assertTrue(table.editCellAt(row, 0));
        ((JTextField) table.getEditorComponent()).setText(text);
        table.getCellEditor().stopCellEditing();
    }

    private static JTable find(Component component) {
        if (component instanceof JTable) {
            return (JTable) component;
        }
        if (component instanceof Container) {
            for (Component child : ((Container) component).getComponents()) {
                JTable table = find(child);
                if (table != null) {
                    return table;
                }
            }
        }
        return null;
    }
}
