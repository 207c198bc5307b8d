/*
 * Builds the context-menu actions for the explorer tree of users and user groups, and decides
 * which edit operations each tree node allows. The folder's delegate class name picks the "new"
 * actions: new user and certified professional in a user folder, new user group in a user group
 * folder. A user folder also gets an extra UUID alias action. The nested UserTreeSelection applies
 * the cut, copy, paste, delete and rename rules, and the editing rules check the current security
 * manager's user-workspace permission. The nested actions either open dialogs or call UserServlet,
 * and any ServerAccessException is shown to the user.
 */
package com.calnolio.sarah.client.user;

import com.calnolio.identifiable.shared.datamodel.FolderTreeDataNode;
import com.calnolio.identifiable.shared.datamodel.TreeDataNode;
import com.calnolio.lisa.applicationframe.section.explorer.AbstractExplorerViewModel;
import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.useraction.UserAction;
import com.calnolio.lisa.useraction.UserActionList;
import com.calnolio.lisa.widgets.LNKeyStroke;
import com.calnolio.lisa.widgets.dialogs.LNExceptionDialogCreator;
import com.calnolio.lisa.widgets.treetable.LNTreeTableContext;
import com.calnolio.lisa.widgets.treetable.LNTreeTableSelection;
import com.calnolio.sarah.client.communication.framework.ServerAccessUIUtil;
import com.calnolio.sarah.client.communication.framework.servlet.ServletAccess;
import com.calnolio.sarah.client.dialogs.AbstractNewElementOKCancelDialogCreator;
import com.calnolio.sarah.client.misc.HierarchyFolderElementPopupController;
import com.calnolio.sarah.client.tree.IdentifiableViewArrayClipboardContent;
import com.calnolio.sarah.client.tree.TreeDataNodeSelection;
import com.calnolio.sarah.client.useraction.ClientUserAction;
import com.calnolio.sarah.shared.communication.framework.ServerAccessException;
import com.calnolio.sarah.shared.communication.servlet.imdb.AuthenticationServlet;
import com.calnolio.sarah.shared.communication.servlet.imdb.UserServlet;
import com.calnolio.sarah.shared.datamodel.attribute.AttributableDimensionType;
import com.calnolio.user.shared.datamodel.PasswordSecurityConfiguration;
import com.calnolio.user.shared.datamodel.UserType;

import java.awt.event.ActionEvent;

import ln.base_data.i18n.UIText;
import ln.base_data.locale.DisplayDataFormatContextManager;
import ln.base_data.other.Symbol;
import ln.base_data.text.Name;
import ln.base_data.text.NameData;

import org.jetbrains.annotations.NotNull;

/** User specific ui-action-context popups */
public class UserPopupController extends HierarchyFolderElementPopupController {

	public UserPopupController(UIContext uiContext, AbstractExplorerViewModel explorerViewModel) {
		super(uiContext, explorerViewModel);
	}

	
	/**
	 * Every selection handed out here is a UserTreeSelection, and the casts in the folder action
	 * helpers below depend on that.
	 */
	protected TreeDataNodeSelection getTreeDataNodeSelection(LNTreeTableContext context) {
		return new UserTreeSelection(context.getSelection());
	}
	
	/**
	 * Compares the folder's delegate class name exactly. A user folder gets the user actions, a
	 * user group folder gets the group action, and any other folder adds nothing to the list.
	 */
	protected void addUserActionsToFolderNewList(UserActionList newList, FolderTreeDataNode folder, TreeDataNodeSelection folderSelection) {
		if (folder.getDelegateClass().equals("com.calnolio.user.database.model.UserFolder")) {
			addUserFolderActions((UserTreeSelection) folderSelection, newList);
		}
		else if (folder.getDelegateClass().equals("com.calnolio.user.database.model.UserGroupFolder")) {
			addUserGroupFolderActions((UserTreeSelection) folderSelection,newList);
		}
	}
	
	/**
	 * Only the current security manager's workspace permission decides; the selection argument is
	 * not consulted.
	 */
	protected boolean isElementEditingPermitted(TreeDataNodeSelection selection) {
		return (com.calnolio.permission.SecurityManager.current().canEditUserAndUserGroupsWorkspace());
	}
	
	/**
	 * The alias action is added only when the parent folder is a user folder. It is enabled
	 * unconditionally, without a permission or selection check.
	 */
	protected void addAdditionalActions(UserActionList context, FolderTreeDataNode parentFolder, TreeDataNodeSelection selection) {
		if (parentFolder.getDelegateClass().equals("com.calnolio.user.database.model.UserFolder")) {
			UserAction action = new UserAliasAction(getUIContext()); 
			action.setEnabled(true);
			context.add(action);
		}
	}
	
	private void addUserFolderActions(UserTreeSelection selection, UserActionList newList) {
		// The current node is expected to be the folder itself. Both new actions create their
		// elements inside it and take their enabled state from the same isNewActionEnabled result.
		FolderTreeDataNode folder = (FolderTreeDataNode) selection.getCurrentNode();
		UserAction action = new NewUserAction(getUIContext(), folder); 
		action.setEnabled(selection.isNewActionEnabled());
		newList.add(action);		
		
		action = new CreateCertifiedProfessionalAction(getUIContext(), folder); 
		action.setEnabled(selection.isNewActionEnabled());
		newList.add(action);		
	}
	
	private void addUserGroupFolderActions(UserTreeSelection selection, UserActionList context) {
		UserAction action = new NewUserGroupAction(getUIContext(), UIText.DE("Benutzergruppe"), (FolderTreeDataNode) selection.getCurrentNode()); 
		action.setEnabled(selection.isNewActionEnabled());
		context.add(action);
	}

	/**
	 * Opens the new-user dialog for the given folder, after first reading the password rules and
	 * the external-authentication email requirement from the server.
	 */
	private static class NewUserAction extends ClientUserAction {

		private FolderTreeDataNode folderNode;

		private NewUserAction(UIContext uiContext, FolderTreeDataNode folderNode) {
			super(uiContext, UserType.USER.getDisplayName());
			this.folderNode = folderNode;
			setSymbol(Symbol.USER_MAIN);
		}

		protected void doExecute(ActionEvent actionEvent) {
			// Both values start as null. If either server read fails, the error dialog is shown,
			// then the new-user dialog still opens with whatever was read, so a failure on the
			// first call leaves both values null.
			PasswordSecurityConfiguration passwordSecurityConfig = null;
			Boolean externalAuthRequiresEmail = null;
			try {
				passwordSecurityConfig = ServletAccess.get(UserServlet.class).readPasswordSecurityConfiguration();
				externalAuthRequiresEmail = ServletAccess.get(AuthenticationServlet.class).executeReadExternalAuthenticationRequiresEmail();	
			}  catch (ServerAccessException e) {
				LNExceptionDialogCreator.newDialog(getUIContext())
				.withTitle(UIText.DE("Neuen Benutzer anlegen"))
				.withMessage(e.getMessageData())
				.withThrowable(e).show();
			}
			String path = DisplayDataFormatContextManager.toDisplayString(UIText.DE("neu"));
			NewUserDialogCreator.showDialog(getUIContext(), folderNode, externalAuthRequiresEmail, passwordSecurityConfig, path);
		}
	}

	/**
	 * Asks for a new name using the internal UI dimension type, then creates the user group on the
	 * server under the folder's object ID.
	 */
	private static class NewUserGroupAction extends ClientUserAction {
		private final AttributableDimensionType dimensionType;
		private final FolderTreeDataNode folderNode;
		private final UIText text;

		private NewUserGroupAction(UIContext uiContext, @NotNull UIText text, FolderTreeDataNode folderNode) {
			super(uiContext, text);
			setAccelerator(LNKeyStroke.NEW);
			this.text = text;
			this.dimensionType = AttributableDimensionType.UITYPE_INTERN;
			this.folderNode = folderNode;
			setSymbol(Symbol.USER_GROUP);
		}

		protected void doExecute(ActionEvent actionEvent) {
			Name name = AbstractNewElementOKCancelDialogCreator.showDialogForNewName(getUIContext(), text, dimensionType);
			// A NIL name ends the action without any server call.
			if (name.isNIL()) {
				return;
			}
			try {
				ServletAccess.get(UserServlet.class).createNewUserGroup((NameData) name, folderNode.getObjectID());
			} catch (ServerAccessException e) {
				// The failure is only reported to the user; nothing is retried and nothing changes
				// locally.
				ServerAccessUIUtil.showErrorMessage(getUIContext(), e);
			}
		}
	}
	
	private static class UserAliasAction extends ClientUserAction {
		UserAliasAction(UIContext uiContext) {
			super(uiContext, UIText.DE("UUID mit Benutzernamen abgleichen"));
		}

		protected void doExecute(ActionEvent actionEvent) {
			UserAliasDialogCreator.showDialog(getUIContext(), UIText.DE("UUID mit Benutzernamen abgleichen"));
		}
	}

	/**
	 * Applies the user workspace rules for each tree operation. Delete, rename and new are
	 * additionally gated by the edit permission, while copy is always allowed.
	 */
	private final static class UserTreeSelection extends TreeDataNodeSelection {

		public UserTreeSelection(LNTreeTableSelection treeSelection) {
			super(treeSelection);
		}
		
		/**
		 * User nodes can never receive new elements. Folders and groups can, but only while the
		 * edit permission holds.
		 */
		protected boolean isNewActionable(TreeDataNode nodeData) {
			return !isUser(nodeData) && com.calnolio.permission.SecurityManager.current().canEditUserAndUserGroupsWorkspace();
		}
		
		protected boolean isCuttable(TreeDataNode nodeData) {
			TreeDataNode parent = nodeData.getParent();
			if (parent == null || parent.isRoot()) { // do not cut the UserFolder, or the UserGroupFolder
				return false;
			}
			return true;
		}
		
		/**
		 * Users and user groups are deletable, and so are folders with no children. For example, a
		 * folder holding one user is refused until that user has been removed.
		 */
		protected boolean isDeletable(TreeDataNode nodeData) {
			return com.calnolio.permission.SecurityManager.current().canEditUserAndUserGroupsWorkspace() && (isUser(nodeData) || isUserGroup(nodeData) || (nodeData instanceof FolderTreeDataNode && nodeData.getChildren().isEmpty()));
		}
		
		protected boolean isCopyable(TreeDataNode nodeData) {
			return true;
		}
		
		/**
		 * Only nodes with a positive object ID can be copied as a hyperlink; an ID of zero or
		 * below is refused.
		 */
		protected boolean isCopyableAsHyperlink(TreeDataNode nodeData) {
			return ((nodeData.getObjectID() > 0));
		}
		
		protected boolean isRenamable(TreeDataNode nodeData) {
			// Refuses both the node with object ID 200 and its direct children, even when the edit
			// permission holds.
			return com.calnolio.permission.SecurityManager.current().canEditUserAndUserGroupsWorkspace()
				&& (nodeData.getObjectID() != 200L) && (nodeData.getParent().getObjectID() != 200L);
		}
		
		/**
		 * Only folder nodes can be pasted. Targets with object ID 201 or 202 are refused, as is an
		 * empty clipboard and a copy onto a non-folder target.
		 */
		protected boolean isPastable(TreeDataNode nodeData, TreeDataNode targetNode, byte operatedByte) {
			if (!(nodeData instanceof FolderTreeDataNode)   
					|| (targetNode.getObjectID() == 201L)
					|| (targetNode.getObjectID() == 202L)) {
				return false;
			}

			IdentifiableViewArrayClipboardContent content = IdentifiableViewArrayClipboardContent.fromClipboard();
			if (content == null) {
				return false;
			}
			if (content.isCopy() && !(targetNode instanceof FolderTreeDataNode)) {
				return false;
			}
			// Both nodes climb to their ancestor directly below the node with ID 200, or to their
			// topmost node if there is none. Paste is allowed only when these ancestors match, so
			// a folder stays within its own branch. For example, a folder under 202 pasted into a
			// folder under 201 ends with 202 against 201, and the paste is refused.
			while (targetNode.getParent() != null && targetNode.getParent().getObjectID() != 200L) {
				targetNode = targetNode.getParent();
			}
			while (nodeData.getParent() != null && nodeData.getParent().getObjectID() != 200L) {
				nodeData = nodeData.getParent();
			}
			return nodeData.getObjectID() == targetNode.getObjectID();
		}

		/**
		 * Delegate class names are compared exactly, and a null class counts as neither user nor
		 * group.
		 */
		private boolean isUser(TreeDataNode nodeData) {
			return (nodeData.getDelegateClass() != null && nodeData.getDelegateClass().equals("com.calnolio.user.database.model.User"));
		}

		private boolean isUserGroup(TreeDataNode nodeData) {
			return (nodeData.getDelegateClass() != null && nodeData.getDelegateClass().equals("com.calnolio.user.database.model.UserGroup"));
		}

	}
}
