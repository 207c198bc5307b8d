/*
 * Supplies the context-menu behaviour of the favorites tree. It permits element editing
 * unconditionally. On folders it offers a single "new" action, which creates an external URL
 * favorite on the server. It also wraps the tree selection in a subclass that allows rename, cut,
 * copy and delete on any node, but limits new entries to folders and pasting to favorites or
 * favorite folders dropped onto a folder.
 */
package com.calnolio.sarah.client.favorite;

import com.calnolio.identifiable.shared.datamodel.FolderTreeDataNode;
import com.calnolio.identifiable.shared.datamodel.TreeDataNode;
import com.calnolio.lisa.applicationframe.navigation.AbstractExternalNavigationPoint;
import com.calnolio.lisa.applicationframe.navigation.ExternalNavigationPointFactory;
import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.useraction.UserActionList;
import com.calnolio.lisa.widgets.dialogs.LNExceptionDialogCreator;
import com.calnolio.lisa.widgets.dialogs.LNTwoInputDialogCreator;
import com.calnolio.lisa.widgets.treetable.LNTreeTableContext;
import com.calnolio.lisa.widgets.treetable.LNTreeTableSelection;
import com.calnolio.sarah.client.communication.framework.ServerAccessUIUtil;
import com.calnolio.sarah.client.communication.framework.servlet.ServletAccess;
import com.calnolio.sarah.client.misc.HierarchyFolderElementPopupController;
import com.calnolio.sarah.client.tree.TreeDataNodeSelection;
import com.calnolio.sarah.client.useraction.ClientUserAction;
import com.calnolio.sarah.client.view.ExplorerTreeViewModel;
import com.calnolio.sarah.shared.communication.framework.ServerAccessException;
import com.calnolio.sarah.shared.communication.servlet.imdb.NavigationPointServlet;

import java.awt.event.ActionEvent;
import java.net.MalformedURLException;

import ln.base_data.exception.LNException;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Symbol;
import ln.base_data.text.Name;
import ln.base_data.text.NameData;
import ln.base_data.text.Text;

class FavoritePopupController extends HierarchyFolderElementPopupController {

	FavoritePopupController(ExplorerTreeViewModel viewModel, UIContext context) {
		super(context, viewModel);
	}

	@Override
	protected TreeDataNodeSelection getTreeDataNodeSelection(LNTreeTableContext context) {
		return new FavoriteTreeDataNodeSelection(context.getSelection());
	}

	@Override
	protected void addUserActionsToFolderNewList(UserActionList newList, FolderTreeDataNode node, TreeDataNodeSelection selection) {
		// The action keeps the selection's current node, which becomes the parent under which the
		// server creates the new favorite.
		newList.add(new NewExternalUrlAction(getUIContext(), selection.getCurrentNode()));
	}

	@Override
	protected boolean isElementEditingPermitted(TreeDataNodeSelection selection) {
		return true;
	}

	private static class NewExternalUrlAction extends ClientUserAction {
		private TreeDataNode node;

		public NewExternalUrlAction(UIContext context, TreeDataNode node) {
			super(context, UIText.DE("externe URL"), Symbol.HYPERLINK_16);
			this.node = node;
		}

		@Override
		protected void doExecute(ActionEvent actionEvent) {
			String[] input = LNTwoInputDialogCreator.showDialog(UIText.DE("Neue externe URL anlegen"),
					UIText.DE("URL:"), "http://",
					UIText.DE("Text (optional):"), null,
					getUIContext());

			try {
				if (input == null)
					return;
			} catch (ServerAccessException e) {
				throw rethrow(e);
			}

			String url = input[0];
			try {
				if (url == null)
					return;
			} catch (ServerAccessException e) {
				throw rethrow(e);
			}

			// When the optional text does not yield a name (isNIL), the favorite is named after
			// the URL string instead.
			NameData name = (NameData) Name.safeValueOf(input[1]);
			if (name.isNIL()) {
				name = (NameData) Name.safeValueOf(url);
			}

			try {
				// The factory can reject the URL text with MalformedURLException, in which case
				// nothing is sent to the server.
				AbstractExternalNavigationPoint navPoint = ExternalNavigationPointFactory.createExternalNavigationPoint(name,
						url);
				// Stores the favorite under the captured node's object ID; server errors are
				// reported to the user rather than rethrown.
				ServletAccess.get(NavigationPointServlet.class).createNavigationPointFavorite(name, navPoint,
						node.getObjectID());
			} catch (ServerAccessException e1) {
				ServerAccessUIUtil.showErrorMessage(getUIContext(), e1);
			} catch (MalformedURLException e) {
				// An invalid URL is reported in an exception dialog with no title, which carries
				// the exception's message and has the exception itself attached.
				LNExceptionDialogCreator.newDialog(getUIContext())
										.withTitle(Text.NIL)
										.withMessage(LNException.getMessageDataFrom(e))
										.withThrowable(e)
										.show();
			}
		}

		/** Returns the given exception unchanged so that it can be rethrown. */
		private static ServerAccessException rethrow(ServerAccessException e) {
			return e;
		}
	}

	private static class FavoriteTreeDataNodeSelection extends TreeDataNodeSelection {

		private FavoriteTreeDataNodeSelection(LNTreeTableSelection selection) {
			super(selection);
		}

		@Override
		protected boolean isRenamable(TreeDataNode explorerNode) {
			return true;
		}

		@Override
		protected boolean isNewActionable(TreeDataNode explorerNode) {
			// New entries can only be added under folder nodes, which matches the folder "new"
			// list above.
			return explorerNode instanceof FolderTreeDataNode;
		}

		@Override
		protected boolean isCuttable(TreeDataNode explorerNode) {
			return true;
		}

		@Override
		protected boolean isDeletable(TreeDataNode explorerNode) {
			return true;
		}

		@Override
		protected boolean isCopyable(TreeDataNode explorerNode) {
			return true;
		}

		@Override
		protected boolean isCopyableAsHyperlink(TreeDataNode explorerNode) {
			return false;
		}

		@Override
		protected boolean isPastable(TreeDataNode explorerNode, TreeDataNode clipboardNode, byte cutAndCopyMode) {
			// Pasting needs a folder as the target and a clipboard node that still has a parent;
			// cutAndCopyMode has no effect on the result.
			if (!(explorerNode instanceof FolderTreeDataNode) || clipboardNode.getParent() == null) {
				return false;
			}

			// Only favorite and favorite-folder objects are accepted, compared by their delegate
			// class name. For example, a cut favorite folder pasted onto another folder is
			// allowed, while any other tree object is refused.
			return clipboardNode.getDelegateClass().equals("com.calnolio.user.database.model.NavigationPointFavorite")
					|| clipboardNode.getDelegateClass().equals("com.calnolio.user.database.model.FavoriteFolder");
		}

	}

}
