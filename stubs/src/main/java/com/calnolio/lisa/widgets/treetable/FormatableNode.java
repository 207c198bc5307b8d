// Stand-in for the maker's library com.calnolio.lisa.widgets.treetable: a node that names the row format and symbol it is shown with.
package com.calnolio.lisa.widgets.treetable;

import com.calnolio.lisa.resources.SymbolOwner;

public interface FormatableNode extends SymbolOwner {

	int getRowFormatID();
}
