// Stand-in for the maker's library com.calnolio.lisa.widgets.selectionsearch: a plain stand-in of the UI framework.
package com.calnolio.lisa.widgets.selectionsearch;

public interface SearchEngine<T> {
}
