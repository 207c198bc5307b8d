/*
 * Asks the user for a name and then creates a node of the configured node ID under the parent
 * through the node servlet.
 */
package com.calnolio.sarah.client.tree;

import com.calnolio.lisa.ui.UIContext;
import com.calnolio.sarah.client.communication.framework.ServerAccessUIUtil;
import com.calnolio.sarah.client.communication.framework.servlet.ServletAccess;
import com.calnolio.sarah.client.dialogs.AbstractNewElementOKCancelDialogCreator;
import com.calnolio.sarah.client.misc.AbstractCreateNodeUserAction;
import com.calnolio.sarah.shared.communication.framework.ServerAccessException;
import com.calnolio.sarah.shared.communication.servlet.imdb.NodeServlet;
import com.calnolio.sarah.shared.misc.NodeCreationConfig;

import java.awt.event.ActionEvent;

import ln.base_data.text.Name;

public class CreateNodeUserAction extends AbstractCreateNodeUserAction {

	public CreateNodeUserAction(UIContext uiContext, NodeCreationConfig creationConfig) {
		super(uiContext, creationConfig);
	}

	@Override
	protected void doExecute(ActionEvent e) {
		Name name = AbstractNewElementOKCancelDialogCreator.showDialogForNewName(getUIContext(), getName());
		try {
			// A NIL name means the dialog was canceled, and nothing is created.
			if (name.isNIL()) {
				return;
			}
		} catch (ServerAccessException ex) {
			throw passThrough(ex);
		}

		try {
			NodeServlet nodeServlet = ServletAccess.get(NodeServlet.class);
			// Server errors are shown to the user instead of being propagated out of the action.
			nodeServlet.createNode(getNodeIDToCreate(), getParentNode().getObjectID(), name);
		} catch (ServerAccessException ex) {
			ServerAccessUIUtil.showErrorMessage(getUIContext(), ex);
		}
	}

	private static ServerAccessException passThrough(ServerAccessException ex) {
		return ex;
	}
}
