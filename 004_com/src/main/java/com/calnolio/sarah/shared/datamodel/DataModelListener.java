package com.calnolio.sarah.shared.datamodel;

import java.util.EventListener;
import java.util.function.Function;

public interface DataModelListener extends EventListener {

    /**
     * Called when a {@link DataModelEvent} is received.
     *
     * @param event
     */
    void dataModelChanged(DataModelEvent event);

    /**
     * Applies the given function to the event and forwards the result to {@link #dataModelChanged(DataModelEvent)}.
     *
     * @param eventInput current modelEvent
     * @param dataModelEventSupplier function that supplies the event to forward
     */
    default void dataModelChanged(DataModelEvent eventInput, Function<DataModelEvent, DataModelEvent> dataModelEventSupplier) {
        // The function can rewrite or replace the event. Whatever it returns, including null, is
        // what gets delivered.
        dataModelChanged(dataModelEventSupplier.apply(eventInput));
    }
}
