/*
 * Tests that a ListDataModelUpdate recorded for one generator key replays its insert, edit and
 * remove operations, in order, on a ListDataModel with the same key. The update then fills a
 * DataModelUpdateResult with an event. A single operation yields its own detailed event, while
 * several operations merge into a total refresh. An update whose key belongs to another model is
 * refused before the model changes.
 */
package com.calnolio.sarah.shared.datamodel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.calnolio.identifiable.shared.datamodel.IdentifiableView;
import com.calnolio.sarah.shared.communication.framework.annotation.Generator;
import com.calnolio.sarah.shared.communication.framework.datamodel.DataModelGenerator;
import com.calnolio.sarah.shared.communication.framework.datamodel.DataModelGeneratorParameter;

import ln.base_data.text.Name;
import ln.base_data.uri.URIPath;

import org.junit.jupiter.api.Test;

/**
 * The server sends a client list model its changes as a ListDataModelUpdate; the client applies it.
 */
class ListDataModelUpdateTest
{
    /**
     * The two generators differ only in their Generator number, which gives two distinct keys;
     * OtherGenerator serves only to build a model that the update must refuse.
     */
    @Generator(1)
    interface ListGenerator extends DataModelGenerator<ListDataModel<IdentifiableView>> {}

    @Generator(2)
    interface OtherGenerator extends DataModelGenerator<ListDataModel<IdentifiableView>> {}

    /**
     * Shared by the model and the update in the first two tests, so that their keys match.
     */
    private final DataModelGeneratorParameter key = new DataModelGeneratorParameter(ListGenerator.class);

    @Test
    void appliesInsertEditAndRemoveInOrderAndMergesTheirEvents()
    {
        ListDataModel<IdentifiableView> model = new ListDataModel<>(key);
        IdentifiableView first = new IdentifiableView(1);
        model.add(first);

        // Traced on a model holding [first]: the insert at 1 gives [first, 2], the edit renames
        // index 0, and the remove at 1 drops the view just inserted, leaving [first]. The remove
        // hits the new view only because the operations are applied in the order they were
        // recorded.
        ListDataModelUpdate update = new ListDataModelUpdate(key);
        update.insert(1, new IdentifiableView(2));
        update.edit(0, new IdentifiableView(1, Name.valueOf("renamed"), URIPath.NIL));
        update.remove(1);
        DataModelUpdateResult result = new DataModelUpdateResult();
        update.update(model, result);

        assertEquals(1, model.size());
        assertSame(first, model.get(0), "an edit changes the element in place");
        assertEquals(Name.valueOf("renamed"), first.getNameData());
        // Three operations cannot be described by one element event, so the merged event is a
        // total refresh.
        assertEquals(DataModelEvent.TOTAL_REFRESH, result.getDataModelEvent().getActionType());
    }

    @Test
    void aSingleOperationPassesItsOwnEventOn()
    {
        ListDataModel<IdentifiableView> model = new ListDataModel<>(key);
        ListDataModelUpdate update = new ListDataModelUpdate(key);
        IdentifiableView added = new IdentifiableView(7);
        update.insert(0, added);
        DataModelUpdateResult result = new DataModelUpdateResult();
        update.update(model, result);

        // With only one insert, the event keeps its own type, the inserted instance itself and the
        // index it went to.
        ListDataModelEvent event = (ListDataModelEvent) result.getDataModelEvent();
        assertEquals(ListDataModelEvent.ELEMENT_INSERTED, event.getActionType());
        assertSame(added, event.getElement());
        assertEquals(0, event.getIndex());
    }

    @Test
    void refusesAnUpdateForAnotherModel()
    {
        ListDataModel<IdentifiableView> model = new ListDataModel<>(new DataModelGeneratorParameter(OtherGenerator.class));
        ListDataModelUpdate update = new ListDataModelUpdate(key);
        update.insert(0, new IdentifiableView(3));

        // The key mismatch must throw even though the result is null, and the model must stay
        // empty afterwards, so nothing from the update is applied before the refusal.
        assertThrows(IllegalArgumentException.class, () -> update.update(model, null));
        assertEquals(0, model.size());
    }
}
