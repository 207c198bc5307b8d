// Stand-in for the maker's library com.calnolio.lisa.widgets: the type LNTableContext, which the project only names (no member of it is called).
package com.calnolio.lisa.widgets.table;

public class LNTableContext  {
}
