/*
 * Setter step whose target ID comes from an XML attribute, read and resolved by the parent class,
 * and whose actual assignment is done by a FinalizerFunctionSetter.
 */
package com.calnolio.sarah.database.model.xml;

import com.calnolio.identifiable.database.model.Identifiable;
import com.calnolio.identifiable.database.model.listener.PersistentListener;

import ln.imdb.veto.KillingVetoer;
import ln.xml.LNElement;

public class XMLImportIdentifiableFunctionSetter<T extends Identifiable> extends XMLImportIdentifiableSetter<T, Identifiable> {

    private final FinalizerFunctionSetter<T> setter;

    public XMLImportIdentifiableFunctionSetter(T identifiable, LNElement element, String attributeName, FinalizerFunctionSetter<T> setter) {
        super(identifiable, element, attributeName);
        this.setter = setter;
    }

    @Override
    protected final void set(T identifiable, Identifiable value) {
        setter.set(identifiable, value);
        if (identifiable instanceof PersistentListener) {
            ((PersistentListener) identifiable).fireListenerModified();
        }
        if (identifiable instanceof KillingVetoer) {
            ((KillingVetoer) identifiable).fireVetoerModified();
        }
    }
}
