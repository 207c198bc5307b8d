// Stand-in for the maker's library com.calnolio.lisa.widgets: base of a result of a selection search: a type the project's results extend.
package com.calnolio.lisa.widgets.selectionsearch;

public class SearchResult  {
}
