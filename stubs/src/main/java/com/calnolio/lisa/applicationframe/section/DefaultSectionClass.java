// Stand-in for the maker's library com.calnolio.lisa.applicationframe.section: a section class holding its values.
package com.calnolio.lisa.applicationframe.section;

import com.calnolio.lisa.doc.html.MediaDocument;

import ln.base_data.Data;
import ln.base_data.other.Symbol;
import ln.base_data.text.NameData;

public class DefaultSectionClass implements SectionClass {

	private final String key;
	private final NameData<?> name;
	private final Data<?> description;
	private final Symbol symbol;
	private final String sectionGeneratorClassName;

	public DefaultSectionClass(String key, NameData<?> name, Data<?> description, Symbol symbol, String sectionGeneratorClassName) {
		this.key = key;
		this.name = name;
		this.description = description;
		this.symbol = symbol;
		this.sectionGeneratorClassName = sectionGeneratorClassName;
	}

	@Override
	public String getKey() {
		return key;
	}

	@Override
	public NameData<?> getName() {
		return name;
	}

	@Override
	public Symbol getSymbol() {
		return symbol;
	}

	@Override
	public String getSectionGeneratorClassName() {
		return sectionGeneratorClassName;
	}

	@Override
	public MediaDocument getDescription() {
		return description == null ? null : MediaDocument.fromData(description, false);
	}

	@Override
	public String toString() {
		return key;
	}
}
