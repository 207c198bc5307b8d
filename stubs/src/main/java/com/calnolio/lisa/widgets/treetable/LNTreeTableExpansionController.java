// Stand-in for the maker's library com.calnolio.lisa.widgets.treetable: a plain stand-in of the UI framework.
package com.calnolio.lisa.widgets.treetable;

public class LNTreeTableExpansionController {

	public static class ExpandAll extends LNTreeTableExpansionController {
	}
}
