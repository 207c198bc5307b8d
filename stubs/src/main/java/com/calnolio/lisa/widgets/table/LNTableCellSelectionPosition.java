// Stand-in for the maker's library com.calnolio.lisa.widgets: where a selected cell is scrolled to: the constant CENTER.
package com.calnolio.lisa.widgets.table;

public class LNTableCellSelectionPosition  {

	public static final com.calnolio.lisa.widgets.layout.FormAlignment CENTER = com.calnolio.lisa.widgets.layout.FormAlignment.CENTER;
}
