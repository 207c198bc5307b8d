// Stand-in for the maker's library com.calnolio.lisa.widgets.treetable: a user interaction with a tree table (a click, a double click, a key) at a cell; a handler may consume it.
package com.calnolio.lisa.widgets.treetable;

public class LNTreeTableUserInteractionEvent  {

	private final LNTreeTableContext treeTableContext;
	private final int type;
	private boolean consumed;

	/** The type tells the kind of interaction, e.g. 1 single click, 4 double click, 7 the Enter key. */
	public LNTreeTableUserInteractionEvent(LNTreeTableContext treeTableContext, int type) {
		this.treeTableContext = treeTableContext;
		this.type = type;
	}

	public void consume() {
		consumed = true;
	}

	public boolean isConsumed() {
		return consumed;
	}

	public LNTreeTableContext getTreeTableContext() {
		return treeTableContext;
	}

	public int getType() {
		return type;
	}
}
