package com.calnolio.sarah.client.tree;

import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.useraction.UserActionList;
import com.calnolio.sarah.shared.misc.NodeInfoContainer;

/** Supplements a standard {@link TreeDataNodeSelection} user action list with additional user actions. */
public interface AdditionalUserActionListController {
	/**
	 * Creates a user action list for the supplied selection.
	 * 
	 * @param selection
	 *            the current node selection (available for more complex cases)
	 * @param nodeInfo
	 *            information about selected nodes, including the current node
	 * @return the user action list
	 */
	UserActionList createUserActionList(TreeDataNodeSelection selection, NodeInfoContainer nodeInfo, UIContext uiContext);
}
