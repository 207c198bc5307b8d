/*
 * Lets an element be given a new symbol through one setter.
 */
package com.calnolio.sarah.database.model.workspace;

import ln.base_data.other.Symbol;

public interface SymbolEditable {

    void setSymbol(Symbol symbol);
}
