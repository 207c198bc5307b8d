// Stand-in for the maker's library com.calnolio.lisa.widgets: the type SearchOption, which the project only names (no member of it is called).
package com.calnolio.lisa.widgets.search;

public class SearchOption  {
}
