/*
 * Deferred import step that links one identifiable to another known only by object ID. When the
 * finalizer runs, the target is fetched from the current IdentifiableManager and given, together
 * with the owner, to a FinalizerFunctionSetter. The owner's listener and vetoer notifications are
 * then fired.
 */
package com.calnolio.sarah.database.model.xml;

import com.calnolio.identifiable.database.model.Identifiable;
import com.calnolio.identifiable.database.model.IdentifiableManager;
import com.calnolio.identifiable.database.model.listener.PersistentListener;

import ln.imdb.veto.KillingVetoer;

public class ImportIdentifiableFunctionSetter<T extends Identifiable> extends XMLImportIdentifiableFinalizer<T> {
    private final long objectId;

    private final FinalizerFunctionSetter<T> setter;

    public ImportIdentifiableFunctionSetter(T identifiable, long objectId, FinalizerFunctionSetter<T> setter) {
        super(identifiable);
        this.objectId = objectId;
        this.setter = setter;
    }

    @Override
    protected void run(T identifiable) {
        // The lookup happens at run time rather than at construction, so the target may be created
        // later in the import; an unknown ID raises a runtime exception.
        setter.set(identifiable,
                IdentifiableManager.current().getIdentifiableThrowRuntimeException(objectId));
        if (identifiable instanceof PersistentListener) {
            ((PersistentListener) identifiable).fireListenerModified();
        }
        if (identifiable instanceof KillingVetoer) {
            ((KillingVetoer) identifiable).fireVetoerModified();
        }
    }
}
