/*
 * Marks a node whose row format ID can be set, beyond symbol editing.
 */
package com.calnolio.sarah.database.model.tree;

import com.calnolio.sarah.database.model.workspace.SymbolEditable;

public interface UpdatableNode extends SymbolEditable {
    void setRowFormatID(int newRowFormatID);
}
