/*
 * Tests SetMapDataModelUpdate and ListMapDataModelUpdate on models that keep a set or a list of
 * views for each string key. In a set, an edit or a removal finds the stored element by its object
 * ID, not by its name, and the edit changes that stored instance. In a list, operations address
 * elements by index within the list of their key. An update with a single operation reports that
 * element in its event, while a batch reports the set of keys it touched.
 */
package com.calnolio.sarah.shared.datamodel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.calnolio.identifiable.shared.datamodel.IdentifiableView;
import com.calnolio.sarah.shared.communication.framework.annotation.Generator;
import com.calnolio.sarah.shared.communication.framework.datamodel.DataModelGenerator;
import com.calnolio.sarah.shared.communication.framework.datamodel.DataModelGeneratorParameter;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import ln.base_data.text.Name;
import ln.base_data.uri.URIPath;

import org.junit.jupiter.api.Test;

/**
 * Updates of models that keep a set or a list per key: elements are found again by object ID or index, the
 * client's instances are kept, and a batch reports the keys it touched.
 */
class SetAndListMapDataModelUpdateTest
{
    /**
     * Generator numbers 4 and 5 give the set model and the list model separate keys.
     */
    @Generator(4)
    interface SetMapGenerator extends DataModelGenerator<SetMapDataModel> {}

    @Generator(5)
    interface ListMapGenerator extends DataModelGenerator<ListMapDataModel> {}

    private final DataModelGeneratorParameter setKey = new DataModelGeneratorParameter(SetMapGenerator.class);
    private final DataModelGeneratorParameter listKey = new DataModelGeneratorParameter(ListMapGenerator.class);

    /**
     * Views made here differ only in object ID and name, which lets the tests check whether
     * matching goes by ID or by name.
     */
    private static IdentifiableView view(long oid, String name)
    {
        return new IdentifiableView(oid, Name.valueOf(name), URIPath.NIL);
    }

    @Test
    void setElementsAreEditedAndRemovedAsTheStoredInstances()
    {
        SetMapDataModel model = new SetMapDataModel(setKey);
        IdentifiableView stored = view(1, "old");
        IdentifiableView gone = view(2, "gone");
        // Key "a" starts out holding the views with object IDs 1 and 2.
        model.putSet("a", new HashSet<>(List.of(stored, gone)));

        SetMapDataModelUpdate edit = new SetMapDataModelUpdate(setKey);
        // The edit carries a new instance with ID 1; the assertions show that the event names the
        // stored instance and that the stored instance took the new name, so the client keeps its
        // own object.
        edit.edit("a", view(1, "new"));
        DataModelUpdateResult result = new DataModelUpdateResult();
        edit.update(model, result);
        assertSame(stored, ((SetMapDataModelEvent) result.getDataModelEvent()).getElement());
        assertEquals("new", stored.getName());

        SetMapDataModelUpdate remove = new SetMapDataModelUpdate(setKey);
        // The removal matches ID 2 even though the name differs, the add creates key "b", and
        // removing the unknown ID 7 is expected to leave the set as it is without throwing.
        remove.remove("a", view(2, "other name"));
        remove.add("b", view(3, "three"));
        remove.remove("a", view(7, "unknown"));
        result = new DataModelUpdateResult();
        remove.update(model, result);

        assertEquals(Set.of(stored), model.getSet("a"));
        assertEquals(Set.of(view(3, "three")), model.getSet("b"));
        // "a" was touched twice but appears once, since the keys are collected as a set.
        assertEquals(Set.of("a", "b"), ((SetMapDataModelEvent) result.getDataModelEvent()).getKeySet());
    }

    @Test
    void listElementsAreInsertedRemovedAndSortedPerKey()
    {
        ListMapDataModel model = new ListMapDataModel(listKey);
        IdentifiableView first = view(1, "first");
        IdentifiableView second = view(2, "second");
        // Key "a" starts as [first, second].
        model.putList("a", new ArrayList<>(List.of(first, second)));

        ListMapDataModelUpdate single = new ListMapDataModelUpdate(listKey);
        // Removing index 0 leaves [second]; the event carries the removed instance and the index
        // it had.
        single.remove("a", 0);
        DataModelUpdateResult result = new DataModelUpdateResult();
        single.update(model, result);
        ListMapDataModelEvent event = (ListMapDataModelEvent) result.getDataModelEvent();
        assertSame(first, event.getElement());
        assertEquals(0, event.getIndex());

        IdentifiableView third = view(3, "third");
        ListMapDataModelUpdate batch = new ListMapDataModelUpdate(listKey);
        // Traced on [second]: inserting third at 1 gives [second, third], and the sort then orders
        // the list as [third, second]. Clearing the caller's list after the sort call must not
        // change the recorded order, as the assertion on key "a" shows.
        batch.insert("a", 1, third);
        List<IdentifiableView> order = new ArrayList<>(List.of(third, second));
        batch.sort("a", order);
        order.clear();
        // Key "b" has no list yet, and the insert at 0 creates it with the first view.
        batch.insert("b", 0, first);
        result = new DataModelUpdateResult();
        batch.update(model, result);

        assertEquals(List.of(third, second), model.getList("a"));
        assertEquals(List.of(first), model.getList("b"));
        assertEquals(Set.of("a", "b"), ((ListMapDataModelEvent) result.getDataModelEvent()).getKeySet());
    }
}
