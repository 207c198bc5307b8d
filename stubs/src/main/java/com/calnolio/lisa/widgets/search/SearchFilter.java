// Stand-in for the maker's library com.calnolio.lisa.widgets.search: a filter the user switches on for a search; it is applied before the search runs.
package com.calnolio.lisa.widgets.search;

import ln.base_data.i18n.UIText;

public abstract class SearchFilter  {

	private final UIText name;
	private boolean enabled;

	public SearchFilter(UIText name) {
		this.name = name;
	}

	public UIText getName() {
		return name;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	/** Changes the view so that the search sees what the filter lets through. */
	public abstract void applyFilter();
}
