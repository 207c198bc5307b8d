// Stand-in for the maker's library com.calnolio.lisa.widgets: says which nodes of a tree table to expand; ExpandAll: all (the explorer expands all rows for any controller).
package com.calnolio.lisa.widgets.treetable;

public class LNTreeTableExpansionController {

	public static class ExpandAll extends LNTreeTableExpansionController {
	}
}
