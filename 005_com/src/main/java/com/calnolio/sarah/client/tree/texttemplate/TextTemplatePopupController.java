/*
 * Supplies the context-menu rules and the "new text template" action for the text template tree.
 * The node selection decides per node what may be renamed, cut, deleted, copied or pasted, and
 * where new elements can be created. Creating elements is allowed only when the current security
 * manager grants the text template permission for the key given to the constructor.
 * NewTextTemplateAction asks for a name and creates the template on the server below a node. It
 * either holds the node from the popup or follows the explorer's selected node when it is built
 * from a section.
 */
package com.calnolio.sarah.client.tree.texttemplate;

import com.calnolio.identifiable.shared.datamodel.FolderTreeDataNode;
import com.calnolio.identifiable.shared.datamodel.TreeDataNode;
import com.calnolio.lisa.applicationframe.section.DefaultExplorerDetailSection;
import com.calnolio.lisa.applicationframe.section.explorer.Explorer;
import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.useraction.UserAction;
import com.calnolio.lisa.useraction.UserActionList;
import com.calnolio.lisa.widgets.treetable.LNTreeTableContext;
import com.calnolio.lisa.widgets.treetable.LNTreeTableSelection;
import com.calnolio.sarah.client.communication.framework.ServerAccessUIUtil;
import com.calnolio.sarah.client.communication.framework.servlet.ServletAccess;
import com.calnolio.sarah.client.dialogs.AbstractNewElementOKCancelDialogCreator;
import com.calnolio.sarah.client.misc.HierarchyFolderElementPopupController;
import com.calnolio.sarah.client.tree.TreeDataNodeSelection;
import com.calnolio.sarah.client.useraction.ClientUserAction;
import com.calnolio.sarah.client.view.ExplorerTreeViewModel;
import com.calnolio.sarah.shared.communication.framework.ServerAccessException;
import com.calnolio.sarah.shared.communication.servlet.imdb.HTMLEditorServlet;
import com.calnolio.sarah.shared.misc.SarahPermissions;

import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Symbol;
import ln.base_data.text.Name;
import ln.base_util.Util;

/**
 * A popup controller for folders
 * of text templates.
 */
class TextTemplatePopupController extends HierarchyFolderElementPopupController {

	private String textTemplateKey;

	TextTemplatePopupController(ExplorerTreeViewModel treeViewModel, UIContext containingUIContext,
			String textTemplateKey) {
		super(containingUIContext, treeViewModel);

        this.textTemplateKey = textTemplateKey;
    }

	@Override
	protected TreeDataNodeSelection getTreeDataNodeSelection(LNTreeTableContext treeContext) {
		// Wraps the tree table's selection in the text-template-specific rules below.
		return new TextTemplateNodeSelection(treeContext.getSelection());
	}

	@Override
	protected void addUserActionsToFolderNewList(UserActionList result, FolderTreeDataNode currentNode,
            TreeDataNodeSelection selection) {
        // The selection's current node becomes the parent whose object ID is sent to the server
        // when the template is created.
        UserAction createAction = new NewTextTemplateAction(getUIContext(), selection.getCurrentNode());

        // The action is always added to the list but is marked as not permitted when the user
        // lacks the text template permission.
        createAction.setAccessPermitted(isElementEditingPermitted(selection));

        result.add(createAction);
    }

    @Override
	protected boolean isElementEditingPermitted(TreeDataNodeSelection selection) {
		return com.calnolio.permission.SecurityManager.current()
				.hasPermission(SarahPermissions.TextTemplatePermissions.create(textTemplateKey, true));
    }

	/**
	 * Two constructors serve two callers: the popup one fixes the node, while the section one
	 * registers for selection changes so the node follows the explorer, as the toolbar uses it.
	 */
	static final class NewTextTemplateAction extends ClientUserAction {

    	private TreeDataNode node;

    	NewTextTemplateAction(UIContext uiContext, TreeDataNode node) {
			super(uiContext, (Data)UIText.DE("Textbaustein"), Symbol.STAR_YELLOW_16);

    		this.node = node;
    	}

		NewTextTemplateAction(DefaultExplorerDetailSection section) {
			super(section.getUIContext(), (Data)UIText.DE("Textbaustein"), Symbol.STAR_YELLOW_16);

			// Registered for Explorer.SELECTED_NODE, so propertyChange below keeps node and the
			// enabled state in step with the explorer.
			section.getExplorer().getPropertyChangeFacade().addPropertyChangeListener(Explorer.SELECTED_NODE, this);

			node = (TreeDataNode)section.getExplorer().getCurrentExplorerNode();
		}

        @Override
        protected void doExecute(ActionEvent e) {
			// A NIL name is treated as a canceled dialog and nothing is created.
			Name folderName = AbstractNewElementOKCancelDialogCreator.showDialogForNewName(getUIContext(), (Data)UIText.DE("Textbaustein"));

			try {
                if (folderName.isNIL()) {
                    return;
                }
            }
            catch (ServerAccessException serverAccessException) {
				throw passThrough(serverAccessException);
            }

            try {
				// Creates the template on the server under the node's object ID; a
				// ServerAccessException is shown to the user as an error message instead of being
				// thrown.
				ServletAccess.get(HTMLEditorServlet.class).createTextTemplate(folderName, node.getObjectID());
			}
			catch (ServerAccessException serverAccessException) {
				ServerAccessUIUtil.showErrorMessage(getUIContext(), serverAccessException);
            }
        }

		@Override
		public void propertyChange(PropertyChangeEvent evt) {
			if (evt.getPropertyName().equals(Explorer.SELECTED_NODE)) {
				node = (TreeDataNode)evt.getNewValue();
				// Enabled only when a node is selected and it has no "defaultUserObject"; nodes
				// holding a TextTemplate there, which is how the view model reads template nodes,
				// disable creation.
				setEnabled(node != null && node.getUserObject("defaultUserObject") == null);
			}
			else {
				// Events for other property names keep the superclass handling.
				super.propertyChange(evt);
			}
		}

		private static ServerAccessException passThrough(ServerAccessException e) {
			return e;
		}
	}

	private static class TextTemplateNodeSelection extends TreeDataNodeSelection {

		private TextTemplateNodeSelection(LNTreeTableSelection selection) {
			super(selection);
		}

		@Override
		protected boolean isRenamable(TreeDataNode node) {
			// The node with object ID 3803 cannot be renamed, cut or deleted, but it can still be
			// copied.
			return node.getObjectID() != 3803L;
		}

		@Override
		protected boolean isNewActionable(TreeDataNode node) {
			// New elements can only be created inside folder nodes.
			return node instanceof FolderTreeDataNode;
		}

		@Override
		protected boolean isCopyable(TreeDataNode node) {
			return true;
		}

		@Override
		protected boolean isCopyableAsHyperlink(TreeDataNode node) {
			// Copying is allowed for every node, but only as a copy, never as a hyperlink.
			return false;
		}

		@Override
		protected boolean isCuttable(TreeDataNode node) {
			return node.getObjectID() != 3803L;
		}

		@Override
		protected boolean isDeletable(TreeDataNode node) {
			return node.getObjectID() != 3803L;
		}

		@Override
		protected boolean isPastable(TreeDataNode targetDataNode, TreeDataNode pastedDataNode, byte pasteMode) {
			// A paste succeeds only onto a folder, with a pasted node that has a parent and whose
			// delegate class is the text template type or the text template folder type; pasting
			// anything onto a template node returns false.
			if (targetDataNode instanceof FolderTreeDataNode && pastedDataNode.getParent() != null) {
				return Util.equals(pastedDataNode.getDelegateClass(), "com.calnolio.sarah.database.model.tree.doc.PersistentTextTemplate")  ||
						Util.equals(pastedDataNode.getDelegateClass(), "com.calnolio.sarah.database.model.tree.doc.PersistentTextTemplateFolder" );
			}
			else {
				return false;
			}
		}
	}
}
