// Stand-in for the maker's library com.calnolio.lisa.resources: the interface of an object that has a symbol.
package com.calnolio.lisa.resources;

public interface SymbolOwner  {

	ln.base_data.other.Symbol getSymbol();
}
