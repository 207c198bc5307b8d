// Stand-in for the maker's library ln.base_data: a symbol made of several symbols drawn over each other.
package ln.base_data.other.symbol;

import java.util.Collections;
import java.util.List;

import ln.base_data.other.Symbol;

public final class MultiSymbolInformation implements Symbol.SymbolInformation {

	private final List<Symbol> symbols;

	public MultiSymbolInformation(List<Symbol> symbols) {
		this.symbols = Collections.unmodifiableList(symbols);
	}

	public List<Symbol> getSymbolList() {
		return symbols;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof MultiSymbolInformation && ((MultiSymbolInformation) o).symbols.equals(symbols);
	}

	@Override
	public int hashCode() {
		return symbols.hashCode();
	}
}
