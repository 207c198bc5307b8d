/*
 * Checks that ComboBoxViewModel passes changes of its ListDataModel on to Swing list data
 * listeners. The constructor fills the list with one view, wraps it, and registers a listener that
 * copies every element into shown on each contentsChanged. Each test then adds a second view
 * straight to the list and compares shown with the list, once after a TOTAL_REFRESH event and once
 * after activate.
 */
package com.calnolio.sarah.client.view;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.calnolio.identifiable.shared.datamodel.IdentifiableView;
import com.calnolio.lisa.selection.DefaultSelectionModel;
import com.calnolio.sarah.shared.communication.framework.datamodel.DataModelGeneratorParameter;
import com.calnolio.sarah.shared.datamodel.DataModelEvent;
import com.calnolio.sarah.shared.datamodel.ListDataModel;

import java.util.ArrayList;
import java.util.List;

import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

import org.junit.jupiter.api.Test;

/**
 * A combo box view shows what its list data model holds when it is told of a change.
 */
class ComboBoxViewModelTest {

    private final ListDataModel<IdentifiableView> list = new ListDataModel<>(new DataModelGeneratorParameter());
    private final ComboBoxViewModel combo;
    private final List<Object> shown = new ArrayList<>();

    ComboBoxViewModelTest() {
        // The first view is in the list before the combo model wraps it, so only the second view
        // added by a test counts as a change.
        list.add(new IdentifiableView(1L));
        combo = new ComboBoxViewModel(list, new DefaultSelectionModel());
        combo.addListDataListener(new ListDataListener() {
            public void intervalAdded(ListDataEvent e) {
            }

            public void intervalRemoved(ListDataEvent e) {
            }

            public void contentsChanged(ListDataEvent e) {
                // what a combo box view reads when told of a change
                shown.clear();
                // The listener reads through the combo model, not the list, so the comparison
                // checks what the combo exposes.
                for (int i = 0; i < combo.getSize(); i++) {
                    shown.add(combo.getElementAt(i));
                }
            }
        });
    }

    @Test
    void viewsSeeTheChangedList() {
        list.add(new IdentifiableView(2L));
        // The list was changed directly, so shown matches only if this event makes the combo fire
        // contentsChanged.
        combo.dataModelChanged(new DataModelEvent(list.getDataModelGeneratorParameter(), DataModelEvent.TOTAL_REFRESH, null) {
        });
        // The expected list holds views 1 and 2; if no contentsChanged fired, shown would still be
        // empty.
        assertEquals(list.getList(), shown);
    }

    @Test
    void activationShowsWhatChangedMeanwhile() {
        list.add(new IdentifiableView(2L));
        // No event is sent here, so the change made before activation must reach the listener
        // through activate alone.
        combo.activate();
        assertEquals(list.getList(), shown);
    }
}
