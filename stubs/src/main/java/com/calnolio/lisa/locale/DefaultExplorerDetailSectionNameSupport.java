// Stand-in for the maker's library com.calnolio.lisa.locale: supplies the name an explorer-detail section shows in its title.
package com.calnolio.lisa.locale;

import ln.base_data.text.NameData;

public abstract class DefaultExplorerDetailSectionNameSupport {

	public abstract NameData<?> getName();

	public void activate() {
	}

	public void deactivate() {
	}
}
