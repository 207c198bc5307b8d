// Stand-in for the maker's library com.calnolio.lisa.locale: supplies the name an explorer-detail section shows in its title.
package com.calnolio.lisa.locale;

import ln.base_data.text.NameData;

public abstract class DefaultExplorerDetailSectionNameSupport {

	/** The section whose name this gives; set by the section. */
	protected com.calnolio.lisa.applicationframe.section.DefaultExplorerDetailSection section;

	public void setSection(com.calnolio.lisa.applicationframe.section.DefaultExplorerDetailSection section) {
		this.section = section;
	}

	/** The name changed: the section hears of it. */
	protected void fireNameChange() {
		if (section != null) {
			section.nameChanged();
		}
	}

	public abstract NameData<?> getName();

	public void activate() {
	}

	public void deactivate() {
	}
}
