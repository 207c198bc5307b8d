// Stand-in for the maker's library com.calnolio.lisa.resources: a plain stand-in of the UI framework.
package com.calnolio.lisa.resources;

public interface SymbolOwner  {

	ln.base_data.other.Symbol getSymbol();
}
