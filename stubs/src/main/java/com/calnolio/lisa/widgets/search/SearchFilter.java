// Stand-in for the maker's library com.calnolio.lisa.widgets.search: a plain stand-in of the UI framework.
package com.calnolio.lisa.widgets.search;

public class SearchFilter  {

	public SearchFilter(ln.base_data.i18n.UIText a) {
	}
}
