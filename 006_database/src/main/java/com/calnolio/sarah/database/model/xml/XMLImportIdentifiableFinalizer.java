/*
 * Base for import steps that run after objects are restored. The constructor keeps only the
 * identifiable's object ID. execute() re-fetches the object through the current
 * IdentifiableManager, passes it to the subclass's run, then fires its vetoer and listener
 * notifications.
 */
package com.calnolio.sarah.database.model.xml;

import com.calnolio.identifiable.database.model.Identifiable;
import com.calnolio.identifiable.database.model.IdentifiableManager;
import com.calnolio.identifiable.database.model.listener.PersistentListener;
import com.calnolio.identifiable.server.model.XMLImportFinalizer;

import ln.imdb.veto.KillingVetoer;

public abstract class XMLImportIdentifiableFinalizer<T extends Identifiable> implements XMLImportFinalizer.Finalizer {
    private long identifiableObjectId;

    public XMLImportIdentifiableFinalizer(T identifiable) {
        // Only the ID is stored, so execute works on whatever instance the manager holds at that
        // time, not on the object passed here.
        this.identifiableObjectId = identifiable.getObjectID();
    }

    public final void execute() {
        //noinspection unchecked
        Identifiable identifiableThrowRuntimeException = IdentifiableManager.current().getIdentifiableThrowRuntimeException(identifiableObjectId);
        run((T) identifiableThrowRuntimeException);
        if (identifiableThrowRuntimeException instanceof KillingVetoer) {
            ((KillingVetoer) identifiableThrowRuntimeException).fireVetoerModified();
        }
        if (identifiableThrowRuntimeException instanceof PersistentListener) {
            ((PersistentListener) identifiableThrowRuntimeException).fireListenerModified();
        }
    }

    protected abstract void run(T identifiable);
}
