/*
 * Provides a node symbol that is passed through Symbol.createDisabledSymbol while the node is
 * marked as cut; subclasses supply the base symbol through doGetSymbol.
 */
package com.calnolio.sarah.shared.datamodel;

import com.calnolio.identifiable.shared.datamodel.CuttableNode;
import com.calnolio.lisa.widgets.treetable.FormatableNode;

import ln.base_data.other.Symbol;

import org.jetbrains.annotations.NotNull;

/**
 * Enables node definition as "cut" node.
 *
 */
public abstract class AbstractCuttableNode implements CuttableNode, FormatableNode {

    private boolean markedAsCut;

    /**
     * Final, so subclasses cannot skip the cut check. The flag is read on every call, so
     * setMarkedAsCut takes effect on the next request.
     */
    public final @NotNull Symbol getSymbol() {
        return markedAsCut ? Symbol.createDisabledSymbol(doGetSymbol()) : doGetSymbol();
    }

    public void setMarkedAsCut(boolean markedAsCut) {
        this.markedAsCut = markedAsCut;
    }

    protected abstract Symbol doGetSymbol();
}
