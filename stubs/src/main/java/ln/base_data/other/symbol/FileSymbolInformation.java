// Stand-in for the maker's library ln.base_data: a symbol that shows the type of a file (by its name), maybe as locked.
package ln.base_data.other.symbol;

import java.util.Objects;

import ln.base_data.other.Symbol;

public final class FileSymbolInformation implements Symbol.SymbolInformation {

	private final String fileName;
	private final boolean locked;

	public FileSymbolInformation(String fileName, boolean locked) {
		this.fileName = fileName;
		this.locked = locked;
	}

	public String getFileName() {
		return fileName;
	}

	public boolean isLocked() {
		return locked;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof FileSymbolInformation && Objects.equals(((FileSymbolInformation) o).fileName, fileName)
				&& ((FileSymbolInformation) o).locked == locked;
	}

	@Override
	public int hashCode() {
		return Objects.hashCode(fileName);
	}
}
