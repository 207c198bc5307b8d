// Stand-in for the maker's library ln.base_data: helpers on what a symbol is made of.
package ln.base_data.other.symbol;

import ln.base_data.other.Symbol;

public final class SymbolInformationUtil {

	private SymbolInformationUtil() {
	}

	/** The extension, dot included (".txt"), of the file a file symbol stands for (or of the first such part of a composed symbol), else null. */
	public static String getFileExtension(Symbol symbol) {
		if (symbol == null) {
			return null;
		}
		Symbol.SymbolInformation info = symbol.getSymbolInformation();
		if (info instanceof FileSymbolInformation) {
			String name = ((FileSymbolInformation) info).getFileName();
			int dot = name == null ? -1 : name.lastIndexOf('.');
			return dot < 0 ? null : name.substring(dot);
		}
		if (info instanceof MultiSymbolInformation) {
			for (Symbol child : ((MultiSymbolInformation) info).getSymbolList()) {
				String ext = getFileExtension(child);
				if (ext != null) {
					return ext;
				}
			}
		}
		return null;
	}
}
