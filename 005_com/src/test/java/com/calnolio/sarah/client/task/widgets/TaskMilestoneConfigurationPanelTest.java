/*
 * Puts one milestone and a May 2030 interval into a panel model, opens the panel's editor on that
 * model, clears the due day through the sheet's table model and checks that the model's milestone
 * set has not changed.
 */
package com.calnolio.sarah.client.task.widgets;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.calnolio.lisa.panelwidgets.PanelModelSupport;
import com.calnolio.lisa.widgets.sheet.SheetTable;
import com.calnolio.sarah.shared.datamodel.task.TaskMilestoneContainer;

import java.awt.Component;
import java.awt.Container;
import java.util.HashSet;
import java.util.Set;

import ln.base_data.text.Text;
import ln.base_data.time.interval.DateInterval;
import ln.base_data.time.point.Date;

import org.junit.jupiter.api.Test;

/**
 * The milestones of a task are edited in a sheet: a due day that the user clears is refused, and
 * the milestone stays as it was.
 */
class TaskMilestoneConfigurationPanelTest {

    @Test
    void aClearedDueDayKeepsTheMilestone() {
        TaskMilestoneContainer milestone = new TaskMilestoneContainer(1, Date.valueOf(2030, 5, 10), Text.valueOf("Abnahme"), false);
        Set<TaskMilestoneContainer> milestones = new HashSet<>();
        milestones.add(milestone);
        // The model holds the named values that the panel edits; the keys set here are the ones
        // passed to initForEditor below.
        PanelModelSupport model = new PanelModelSupport(this);
        model.set("milestones", milestones);
        model.set("interval", DateInterval.valueOf(Date.valueOf(2030, 5, 1), Date.valueOf(2030, 5, 31)));
        TaskMilestoneConfigurationPanel panel = new TaskMilestoneConfigurationPanel();
        panel.initForEditor(model, "milestones", "interval", "adjustInterval", null);

        // column 2 holds the due day
        findSheetTable(panel).getModel().setValueAt(null, 0, 2);

        // Set equality compares contents, so this passes whether the panel kept the original set
        // or stored an equal one holding the same milestone.
        assertEquals(Set.of(milestone), model.get("milestones"));
    }

    /**
     * Depth-first search of the Swing component tree that returns the first SheetTable found, or
     * null if there is none, in which case the setValueAt call above fails with a
     * NullPointerException.
     */
    private static SheetTable findSheetTable(Container container) {
        for (Component component : container.getComponents()) {
            if (component instanceof SheetTable) {
                return (SheetTable) component;
            }
            // Nested containers are searched too, because the table may sit inside scroll panes or
            // sub-panels.
            if (component instanceof Container) {
                SheetTable table = findSheetTable((Container) component);
                if (table != null) {
                    return table;
                }
            }
        }
        return null;
    }
}
