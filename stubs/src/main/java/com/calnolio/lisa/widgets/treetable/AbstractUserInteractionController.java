// Stand-in for the maker's library com.calnolio.lisa.widgets.treetable: makes the actions of a tree table popup from a selection the subclass builds.
package com.calnolio.lisa.widgets.treetable;

public abstract class AbstractUserInteractionController<T extends AbstractUserInteractionController.Selection>  {

	/** What a user interaction is about. */
	public static class Selection {
	}

	/** The selection the actions are about, made from where the user interacted; null if none. */
	protected abstract T createUserActionSelection(LNTreeTableContext context);

	protected abstract void fillUserActionList(com.calnolio.lisa.useraction.UserActionList list, LNTreeTableContext context, T selection);

	/** A click, double click or key at a cell of the tree table; a controller that handles it consumes it. */
	public void userInteracted(LNTreeTableUserInteractionEvent event) {
	}

	/** The actions the user may start in the context. */
	public com.calnolio.lisa.useraction.UserActionList getUserActionList(LNTreeTableContext context) {
		com.calnolio.lisa.useraction.UserActionList list = new com.calnolio.lisa.useraction.UserActionList();
		fillUserActionList(list, context, createUserActionSelection(context));
		return list;
	}
}
