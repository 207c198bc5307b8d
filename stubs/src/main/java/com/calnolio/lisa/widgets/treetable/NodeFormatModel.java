// Stand-in for the maker's library com.calnolio.lisa.widgets.treetable: a plain stand-in of the UI framework.
package com.calnolio.lisa.widgets.treetable;

public class NodeFormatModel extends LNTreeTableFormatModel {

	public NodeFormatModel() {
	}


	public NodeFormatModel(boolean a, boolean b, boolean c, int d, double e) {
	}
}
