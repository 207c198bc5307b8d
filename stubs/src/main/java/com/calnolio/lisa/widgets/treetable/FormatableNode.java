// Stand-in for the maker's library com.calnolio.lisa.widgets.treetable: a node that names the row format it is shown with.
package com.calnolio.lisa.widgets.treetable;

public interface FormatableNode {

	int getRowFormatID();
}
