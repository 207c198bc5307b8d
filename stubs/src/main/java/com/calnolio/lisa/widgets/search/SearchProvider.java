// Stand-in for the maker's library com.calnolio.lisa.widgets.search: a plain stand-in of the UI framework.
package com.calnolio.lisa.widgets.search;

public class SearchProvider  {

	public SearchProvider(Object a) {
	}
}
