package com.calnolio.sarah.database.apps;

import com.calnolio.identifiable.database.model.Identifiable;
import com.calnolio.identifiable.database.model.Navigatable;
import com.calnolio.lisa.resources.SymbolOwner;

import ln.imdb.Persistent;

/**
 * Owner of modules which can be notified about modifications made to an app.
 * {@link ModuleOwner#appChanged(PersistentApp)} informs the owner about modifications.
 * Default implementation is empty.
 */
@Persistent
public interface ModuleOwner extends Identifiable, Navigatable, SymbolOwner {

    /**
     * Owners that must react to app changes override this hook.
     */
    @SuppressWarnings("unused")
    default void appChanged(PersistentApp app) {
        // do nothing
    }
}
