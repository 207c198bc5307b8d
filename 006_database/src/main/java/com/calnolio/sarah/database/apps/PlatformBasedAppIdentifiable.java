package com.calnolio.sarah.database.apps;

import com.calnolio.actor.async.Promise;
import com.calnolio.identifiable.database.model.Identifiable;

import java.util.function.Supplier;

public interface PlatformBasedAppIdentifiable extends Identifiable {

    /**
     * Prepares the execution of a script object.
     *
     * @return A {@link Supplier} which when invoked returns a {@link Promise} which must be joined before executing the
     * actual script.
     */
    default Supplier<Promise<Void>> prepareScript() {
        // The default has no preparation step. Each call of the supplier just invokes
        // Promise.okVoid.
        return Promise::okVoid;
    }

    /**
     * Runs finalization code defined on the object.
     */
    default void runFinalization() {
        // Overrides that do not call this default lose the scheduled model edit event.
        scheduleModelEditEvent();
    }
}
