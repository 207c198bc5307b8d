/*
 * Decides whether the clipboard's IdentifiableView array may be pasted into the single current
 * object, reading the clipboard afresh on each call. Both paste checks reject multi-node
 * selections. Each clipboard item must pass isPastable against getCurrentObject, and items that
 * are taskable folder nodes also have their children checked recursively. The verifier variant
 * adds a target check and a class name for isPastable, plus a shortcut that accepts the whole
 * content once one item matches the defaults.
 */
package com.calnolio.sarah.client.misc;

import com.calnolio.identifiable.shared.datamodel.IdentifiableView;
import com.calnolio.identifiable.shared.datamodel.TreeDataNode;
import com.calnolio.lisa.useraction.UserActionSelection;
import com.calnolio.lisa.widgets.treetable.LNTreeTableSelection;
import com.calnolio.sarah.client.tree.IdentifiableViewArrayClipboardContent;

/**
 * Provides additional methods for the support of node paste operations.
 */
public abstract class IdentifiableViewSelection extends UserActionSelection {

	/**
	 * Interface for client-specific checks for paste enablement
	 */
	public interface PasteVerifier {
		String getAllowedClassName();

		boolean isValidPasteTarget();

		boolean sourceAndTargetClassesMatchDefaults(TreeDataNode sourceNode, TreeDataNode destinationNode);
	}

	protected IdentifiableViewSelection(LNTreeTableSelection select) {
		super(select);
	}

	/**
	 * Determines whether the clipboard content can be pasted in this selection.
	 */
	public boolean isPasteActionEnabled() {
		if (isMultiNodeSelection()) {
			return false;
		}

		IdentifiableViewArrayClipboardContent clipboardContent = IdentifiableViewArrayClipboardContent.fromClipboard();
		// No clipboard content means nothing to paste, so false.
		return clipboardContent != null && canPasteAll(clipboardContent.getArray(), clipboardContent.getType());
	}

	/**
	 * Determines whether the clipboard content can be pasted in this selection,
	 * using the given PasteVerifier for additional checks.
	 */
	public boolean isPasteActionEnabled(PasteVerifier verifier) {
		if (!isMultiNodeSelection() && verifier.isValidPasteTarget()) {
			IdentifiableViewArrayClipboardContent clipboardContent = IdentifiableViewArrayClipboardContent.fromClipboard();
			return clipboardContent != null && canPasteAllWithVerifier(clipboardContent.getArray(), clipboardContent.getType(), verifier);
		}
		return false;
	}

	public IdentifiableView[] getPasteObjects() {
		IdentifiableViewArrayClipboardContent clipboardContent = IdentifiableViewArrayClipboardContent.fromClipboard();
		if (clipboardContent != null) {
			return clipboardContent.getArray();
		}
		else {
			return new IdentifiableView[0];
		}
	}

	/**
	 * 0 is returned when the clipboard holds no content.
	 */
	public byte getPastetype() {
		IdentifiableViewArrayClipboardContent clipboardContent = IdentifiableViewArrayClipboardContent.fromClipboard();
		if (clipboardContent != null) {
			return clipboardContent.getType();
		}
		else {
			return 0;
		}
	}

	private static boolean isTaskableFolderNode(Object oneTocheck) {
		// Recognised only by delegate class name; anything that is not a TreeDataNode gives false.
		return (oneTocheck instanceof TreeDataNode &&
			"com.calnolio.sarah.database.model.tree.TaskableFolderNode".equals(((TreeDataNode) oneTocheck).getDelegateClass()));
	}

	/**
	 * An empty array gives true; the recursion keeps the same paste type.
	 */
	private boolean canPasteAll(Object[] content, byte type) {
		for (Object oneTocheck : content) {
			if (!isPastable(getCurrentObject(), oneTocheck, type)) {
				return false;
			}
			if (isTaskableFolderNode(oneTocheck) && !canPasteAll(((TreeDataNode) oneTocheck).getChildren().toArray(), type)) {
				return false;
			}
		}

		return true;
	}

	private boolean canPasteAllWithVerifier(Object[] content, byte type, PasteVerifier verifier) {
		for (Object oneTocheck : content) {
			// The first item, in array order, that matches the defaults returns true for the whole
			// content without checking later items, so [match, unpastable] passes while
			// [unpastable, match] fails.
			if (verifier.sourceAndTargetClassesMatchDefaults((TreeDataNode) oneTocheck, (TreeDataNode) getCurrentObject()))
				return true;

			if (!isPastable(getCurrentObject(), oneTocheck, type, verifier.getAllowedClassName()))
				return false;

			// Children of a taskable folder are checked without the verifier.
			if (isTaskableFolderNode(oneTocheck) && !canPasteAll(((TreeDataNode) oneTocheck).getChildren().toArray(), type))
				return false;
		}
		return true;
	}
}
