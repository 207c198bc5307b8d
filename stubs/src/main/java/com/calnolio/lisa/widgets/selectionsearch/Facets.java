// Stand-in for the maker's library com.calnolio.lisa.widgets.selectionsearch: the facets a full text search can be narrowed by.
package com.calnolio.lisa.widgets.selectionsearch;

public enum Facets {
	TYPE, WORKSPACE
}
