// Stand-in for the maker's library com.calnolio.lisa.applicationframe.section: a section class of the administration program.
package com.calnolio.lisa.applicationframe.section;

import ln.base_data.Data;
import ln.base_data.other.Symbol;
import ln.base_data.text.NameData;

public class AdminSectionClass extends DefaultSectionClass {

	public AdminSectionClass(String key, NameData<?> name, Data<?> description, Symbol symbol, String sectionGeneratorClassName) {
		super(key, name, description, symbol, sectionGeneratorClassName);
	}
}
