// Stand-in for the maker's library com.calnolio.lisa.widgets.table: a component that can edit a table cell.
package com.calnolio.lisa.widgets.table;

public interface LNCellEditor {
}
