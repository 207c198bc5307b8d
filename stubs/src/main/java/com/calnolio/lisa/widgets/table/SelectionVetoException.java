// Stand-in for the maker's library com.calnolio.lisa.widgets: the checked exception that refuses a change of a table's selection, which the project names; nothing here throws it.
package com.calnolio.lisa.widgets.table;

public class SelectionVetoException extends Exception {
}
