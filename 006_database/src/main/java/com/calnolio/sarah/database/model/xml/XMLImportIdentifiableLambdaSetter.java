/*
 * Setter step that lets callers supply the assignment as a lambda, with the referenced value typed
 * as T instead of plain Identifiable. Unlike the function-setter variant, set itself fires no
 * notifications and leaves that to the parent's run.
 */
package com.calnolio.sarah.database.model.xml;

import com.calnolio.identifiable.database.model.Identifiable;

import ln.xml.LNElement;

public class XMLImportIdentifiableLambdaSetter<S extends Identifiable, T extends Identifiable> extends XMLImportIdentifiableSetter<S, T> {

    @FunctionalInterface
    public interface Setter<S, T> {
        void set(S target, T value);
    }

    private final Setter<S, T> setter;

    public XMLImportIdentifiableLambdaSetter(S identifiable, LNElement element, String attributeName, Setter<S, T> setter) {
        super(identifiable, element, attributeName);
        this.setter = setter;
    }

    @Override
    protected void set(S identifiable, T value) {
        setter.set(identifiable, value);
    }
}
