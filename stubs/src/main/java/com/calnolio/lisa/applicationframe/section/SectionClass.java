// Stand-in for the maker's library com.calnolio.lisa.applicationframe.section: a kind of section: key, name, symbol and the generator that builds it.
package com.calnolio.lisa.applicationframe.section;

import com.calnolio.lisa.doc.html.MediaDocument;
import com.calnolio.lisa.widgets.LNKeyStroke;

import ln.base_data.other.Symbol;
import ln.base_data.text.NameData;

public interface SectionClass extends java.io.Serializable {

	String getKey();

	NameData<?> getName();

	Symbol getSymbol();

	String getSectionGeneratorClassName();

	default MediaDocument getDescription() {
		return null;
	}

	default boolean isLicensed() {
		return true;
	}

	default boolean isAccessable() {
		return true;
	}

	default boolean needsTreePermission() {
		return false;
	}

	default LNKeyStroke getAccelerator() {
		return null;
	}
}
