// Stand-in for the maker's library com.calnolio.identifiable: checks of name, symbol and parent, and the URI path of an identifiable.
package com.calnolio.identifiable.database.model;

import com.calnolio.identifiable.database.model.folder.Folder;

import ln.base_data.other.Symbol;
import ln.base_data.text.NameData;
import ln.base_data.uri.URIPath;

public final class IdentifiableUtil {

	private IdentifiableUtil() {
	}

	/** The path /imdb/<class>/<object id> under which the object is reached. */
	public static URIPath getURIPath(Identifiable identifiable) {
		return URIPath.valueOf("/" + Identifiable.IMDB_URI_PATH_SEGMENT + "/" + identifiable.getClass().getSimpleName() + "/"
				+ identifiable.getObjectID());
	}

	public static void validateNamePresence(NameData name) {
		if (name == null || name.toString().isEmpty()) {
			throw new IllegalArgumentException("a name is required");
		}
	}

	public static void validateSymbolPresence(Symbol symbol, NameData name) {
		if (symbol == null) {
			throw new IllegalArgumentException("a symbol is required for " + name);
		}
	}

	public static void validateParentPresence(Folder<?> parent, NameData name) {
		if (parent == null) {
			throw new IllegalArgumentException("a parent folder is required for " + name);
		}
	}
}
