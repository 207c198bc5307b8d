// Stand-in for the maker's library com.calnolio.lisa.locale: a section name given once (a fixed, UI-translated name).
package com.calnolio.lisa.locale;

import ln.base_data.text.Name;
import ln.base_data.text.NameData;

public class UILocaleNameSupport extends DefaultExplorerDetailSectionNameSupport {

	private final Object name;

	public UILocaleNameSupport(Object name) {
		this.name = name;
	}

	@Override
	public NameData<?> getName() {
		return name instanceof NameData ? (NameData<?>) name : Name.safeValueOf(String.valueOf(name));
	}
}
