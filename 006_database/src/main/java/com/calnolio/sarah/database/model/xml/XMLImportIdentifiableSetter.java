/*
 * Import step that reads a referenced object ID from an XML attribute at construction and, when
 * executed, looks that object up and passes it to the subclass's set. A failed lookup falls back
 * to a pluggable resolver, except for one attribute name where the reference simply becomes null.
 */
package com.calnolio.sarah.database.model.xml;

import com.calnolio.identifiable.database.model.Identifiable;
import com.calnolio.identifiable.database.model.IdentifiableManager;
import com.calnolio.identifiable.database.model.listener.PersistentListener;
import com.calnolio.identifiable.server.modelaccess.IdentifiableNotFoundException;

import java.util.function.Function;

import ln.imdb.veto.KillingVetoer;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

import org.jetbrains.annotations.NotNull;

public abstract class XMLImportIdentifiableSetter<T extends Identifiable, T2 extends Identifiable> extends XMLImportIdentifiableFinalizer<T> {
    private final long objectId;
    private final String attributeName;
    /**
     * The default resolver yields null, so without setResolveOIDFunction an unresolved ID ends in
     * the lookup's runtime exception.
     */
    private Function<Long, T2> resolveOID = (l) -> null;
    public XMLImportIdentifiableSetter(T identifiable, LNElement element, String attributeName) {
        super(identifiable);
        this.objectId = XMLUtil.getLong(element, attributeName);
        this.attributeName = attributeName;
    }

    public void setResolveOIDFunction(@NotNull  Function<Long, T2> resolveOID) {
        this.resolveOID = resolveOID;
    }

    @Override
    public final void run(T identifiable) {
        T2 valueToBeSet;
        // Case-insensitive match; for this attribute a missing object is tolerated, set receives
        // null, and resolveOID is never consulted.
        if (attributeName.equalsIgnoreCase("interCompanyCreditBE")) {
            try {
                valueToBeSet = IdentifiableManager.current().getIdentifiable(objectId);
            } catch (IdentifiableNotFoundException e) {
                valueToBeSet = null;
            }
        } else {
            try {
                valueToBeSet = IdentifiableManager.current().getIdentifiable(objectId);
            } catch (IdentifiableNotFoundException e) {
                // Used only after the manager lookup fails; a null result rethrows the lookup
                // failure as its runtime exception.
                valueToBeSet = resolveOID.apply(objectId);
                if (valueToBeSet == null){
                    throw e.getRuntimeException();
                }
            }
        }
        set(identifiable, valueToBeSet);
        if (identifiable instanceof PersistentListener) {
            ((PersistentListener) identifiable).fireListenerModified();
        }
        if (identifiable instanceof KillingVetoer) {
            ((KillingVetoer) identifiable).fireVetoerModified();
        }
    }

    protected abstract void set(T identifiable, T2 value);
}
