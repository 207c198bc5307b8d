// Stand-in for the maker's library com.calnolio.lisa.widgets: the type SearchEngine, which the project only names (no member of it is called).
package com.calnolio.lisa.widgets.selectionsearch;

public interface SearchEngine<T> {
}
