// Stand-in for the maker's library com.calnolio.lisa.useraction: the selected nodes of a tree table, asked which user actions they allow.
package com.calnolio.lisa.useraction;

import com.calnolio.lisa.widgets.treetable.LNTreeTableCell;
import com.calnolio.lisa.widgets.treetable.LNTreeTableSelection;

public abstract class UserActionSelection extends com.calnolio.lisa.widgets.treetable.AbstractUserInteractionController.Selection {

	private final Object currentObject;
	private final Object[] selectedObjects;

	public UserActionSelection(LNTreeTableSelection selection) {
		LNTreeTableCell focused = selection == null ? null : selection.getFocusedCell();
		this.selectedObjects = selection == null ? new Object[0] : selection.getSelectedNodes();
		this.currentObject = focused != null ? focused.getNode() : selectedObjects.length > 0 ? selectedObjects[0] : null;
	}

	/** The node the user acted on (the focused one). */
	public Object getCurrentObject() {
		return currentObject;
	}

	public Object[] getSelectedObjects() {
		return selectedObjects.clone();
	}

	public boolean isMultiNodeSelection() {
		return selectedObjects.length > 1;
	}

	public boolean isNewActionEnabled() {
		return !isMultiNodeSelection() && currentObject != null && isNewActionable(currentObject);
	}

	public boolean isRenameActionEnabled() {
		return !isMultiNodeSelection() && currentObject != null && isRenamable(currentObject);
	}

	public boolean isPropertiesEnabled() {
		return !isMultiNodeSelection() && currentObject != null;
	}

	/** Sorting the children needs one node with more than one child. */
	public boolean isSortActionEnabled() {
		return !isMultiNodeSelection() && currentObject != null && getChildCount(currentObject) > 1;
	}

	public boolean isDeleteActionEnabled() {
		if (selectedObjects.length == 0) {
			return false;
		}
		for (Object o : selectedObjects) {
			if (!isDeletable(o)) {
				return false;
			}
		}
		return true;
	}

	public boolean isCutActionEnabled() {
		if (selectedObjects.length == 0) {
			return false;
		}
		for (Object o : selectedObjects) {
			if (!isCuttable(o)) {
				return false;
			}
		}
		return true;
	}

	public boolean isCopyActionEnabled() {
		if (selectedObjects.length == 0) {
			return false;
		}
		for (Object o : selectedObjects) {
			if (!isCopyable(o)) {
				return false;
			}
		}
		return true;
	}

	public boolean isCopyAsHyperlinkActionEnabled() {
		if (selectedObjects.length == 0) {
			return false;
		}
		for (Object o : selectedObjects) {
			if (!isCopyableAsHyperlink(o)) {
				return false;
			}
		}
		return true;
	}

	protected int getChildCount(Object node) {
		return 0;
	}

	protected boolean isPasteOfHyperlinksAllowed() {
		return true;
	}

	protected abstract boolean isNewActionable(Object node);

	protected abstract boolean isDeletable(Object node);

	protected abstract boolean isCuttable(Object node);

	protected abstract boolean isCopyable(Object node);

	protected abstract boolean isCopyableAsHyperlink(Object node);

	protected abstract boolean isRenamable(Object node);

	protected abstract boolean isPastable(Object target, Object source, byte pasteMode);

	protected abstract boolean isPastable(Object target, Object source, byte pasteMode, String objectClass);
}
