// Stand-in for the maker's library com.calnolio.lisa.widgets.treetable: where a user interaction with a tree table happened: context, selection, cell.
package com.calnolio.lisa.widgets.treetable;

import com.calnolio.lisa.ui.UIContext;

public class LNTreeTableContext {

	private final UIContext uiContext;
	private final LNTreeTableSelection selection;
	private final LNTreeTableCell interactedCell;

	public LNTreeTableContext(UIContext uiContext, LNTreeTableSelection selection, LNTreeTableCell interactedCell) {
		this.uiContext = uiContext;
		this.selection = selection;
		this.interactedCell = interactedCell;
	}

	public UIContext getUIContext() {
		return uiContext;
	}

	public LNTreeTableSelection getSelection() {
		return selection;
	}

	public LNTreeTableCell getInteractedCell() {
		return interactedCell;
	}
}
