/*
 * Builds the context menu for a tree-table hierarchy, choosing a folder menu or an element menu by
 * whether the selection's current node is a FolderTreeDataNode. Subclasses supply the selection
 * object, the entries of the "Neu" submenu and the editing permission, and may override the other
 * hooks, whose defaults are given here. Each action is created, given its access permission and
 * enabled state, then added, so the order of the calls sets the order of the menu. When run, the
 * nested actions call FolderServlet or MiscServlet through ServletAccess to create a folder, paste
 * clipboard elements into a folder, or reorder a folder's children from a sorting dialog.
 */
package com.calnolio.sarah.client.misc;

import com.calnolio.identifiable.shared.datamodel.FolderTreeDataNode;
import com.calnolio.identifiable.shared.datamodel.IdentifiableView;
import com.calnolio.identifiable.shared.datamodel.TreeDataNode;
import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.useraction.UserAction;
import com.calnolio.lisa.useraction.UserActionList;
import com.calnolio.lisa.widgets.LNKeyStroke;
import com.calnolio.lisa.widgets.LNOptionPane;
import com.calnolio.lisa.widgets.dialogs.LNExceptionDialogCreator;
import com.calnolio.lisa.widgets.dialogs.SortingDialogCreator;
import com.calnolio.lisa.widgets.treetable.AbstractLNTreeTableViewModel;
import com.calnolio.lisa.widgets.treetable.LNTreeTableContext;
import com.calnolio.sarah.client.communication.framework.ServerAccessUIUtil;
import com.calnolio.sarah.client.communication.framework.servlet.ServletAccess;
import com.calnolio.sarah.client.dialogs.AbstractNewElementOKCancelDialogCreator;
import com.calnolio.sarah.client.tree.DeleteNodeUserAction;
import com.calnolio.sarah.client.tree.IdentifiableViewArrayClipboardContent;
import com.calnolio.sarah.client.tree.TreeDataNodeSelection;
import com.calnolio.sarah.client.useraction.ClientUserAction;
import com.calnolio.sarah.shared.communication.framework.ServerAccessException;
import com.calnolio.sarah.shared.communication.servlet.imdb.FolderServlet;
import com.calnolio.sarah.shared.communication.servlet.imdb.MiscServlet;

import java.awt.event.ActionEvent;
import java.util.Arrays;
import java.util.List;

import ln.base_data.Data;
import ln.base_data.exception.LNException;
import ln.base_data.i18n.NameAndAttributes;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Symbol;
import ln.base_data.text.Name;
import ln.base_data.text.NameData;
import ln.ui_x.dialog.result.ResultMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class HierarchyFolderElementPopupController<T extends TreeDataNodeSelection> extends HierarchyElementPopupController<T> {

	/**
	 * Context given to the constructor, kept here and passed to the paste and properties actions;
	 * the other actions take getUIContext() from the superclass instead.
	 */
	private final UIContext uiContext2;

	protected HierarchyFolderElementPopupController(UIContext uiContext, AbstractLNTreeTableViewModel model) {
		super(uiContext, model);
		uiContext2 = uiContext;
	}

	@Override
	protected T createUserActionSelection(LNTreeTableContext context) {
		// The selection type is left to subclasses through getTreeDataNodeSelection.
		return getTreeDataNodeSelection(context);
	}

	@Override
	protected final void fillUserActionList(UserActionList list, LNTreeTableContext context, T selection) {
		TreeDataNode treeDataNode = selection.getCurrentNode();
		// Folder nodes get the folder menu with its "Neu" submenu; every other node type gets the
		// element menu.
		if (treeDataNode instanceof FolderTreeDataNode) {
			fillUserActionListForFolder(list, selection, (FolderTreeDataNode) treeDataNode);
		}
		else {
			fillUserActionListForNode(list, context, selection, treeDataNode);
		}
	}

	/**
	 * Overridable factory; by default the action pastes every element on the clipboard into the
	 * given folder.
	 */
	protected SarahUserActions.PasteAllUserAction createPasteUserAction(UIContext context, FolderTreeDataNode folderTreeDataNode) {
		return new PasteAllElementsUserAction(context, folderTreeDataNode);
	}

	protected SarahUserActions.SortChildrenUserAction<?> createSortChildrenUserAction(UIContext uiContext, FolderTreeDataNode folderTreeDataNode, boolean sortActive, boolean sortInfoVisible) {
		// sortActive goes to the sortChildrenFromServer parameter and sortInfoVisible to
		// isFolderAlphabeticallySorted.
		return new SortFolderChildrenUserAction( uiContext, folderTreeDataNode,sortActive,sortInfoVisible);}

	protected abstract T getTreeDataNodeSelection(LNTreeTableContext context);

	protected abstract void addUserActionsToFolderNewList(UserActionList listToFill, FolderTreeDataNode folderTreeDataNode, T selection);

	/**
	 * Empty hook, called after the delete entry and before the separator and rename entry of the
	 * element menu.
	 */
	protected void addUserActionsToElementList(UserActionList listToFill, TreeDataNode treeDataNode, T selection) { }

	protected abstract boolean isElementEditingPermitted(T selection);

	protected UserAction getDeleteUserActionForElement(T selection, LNTreeTableContext context) {
		return createDeleteUserAction(selection, true, context);
	}

	/**
	 * The returned class name is what NewFolderUserAction turns into a FolderServlet.FolderType,
	 * so an override changes the kind of folder created.
	 */
	protected String getInstantiationClassName(FolderTreeDataNode folderTreeDataNode) {
		return folderTreeDataNode.getDelegateClass();
	}

	/**
	 * Returning false leaves the separator and the default folder entry out of the "Neu" submenu.
	 */
	protected boolean createDefaultNewFolderUserAction(T selection) {
		return true;
	}

	protected void fillUserActionListForNode(UserActionList list, LNTreeTableContext context, T selection, TreeDataNode node) {
		// The permission is read once and applied to cut, delete and rename, and it gates the
		// add-taskable entry; copy and copy-as-hyperlink stay unrestricted.
		boolean editingPermitted = isElementEditingPermitted(selection);

		UserAction cutAction = createCutUserAction(selection, true);
		cutAction.setAccessPermitted(editingPermitted);
		list.add(cutAction);

		list.add(createCopyUserAction(selection));
		list.add(createCopyAsHyperlinkAction(selection));
		// The add-taskable entry appears only if editing is permitted and every non-null selected
		// node is taskable.
		if (editingPermitted && allNodesTaskable(selection.getSelectedNodes())) {
			list.add(createAddTaskableUserAction(Arrays.asList(selection.getSelectedNodes()), true));
		}

		UserAction deleteElementAction = getDeleteUserActionForElement(selection, context);
		deleteElementAction.setAccessPermitted(editingPermitted);
		// Access permission and enabled state are set separately: permission from the subclass,
		// enablement from the selection.
		deleteElementAction.setEnabled(selection.isDeleteActionEnabled());
		list.add(deleteElementAction);

		addUserActionsToElementList(list, node, selection);

		list.addSeparator();
		UserAction renameAction = createRenameUserAction(selection, true);
		renameAction.setAccessPermitted(editingPermitted);
		list.add(renameAction);
	}

	protected void addAdditionalActions(UserActionList list, FolderTreeDataNode folderTreeDataNode, T selection) { }

	protected void fillUserActionListForFolder(UserActionList list, T selection, FolderTreeDataNode folderTreeDataNode) {
		// The subclass fills the submenu first, so its entries come before the default folder
		// entry.
		UserActionList newList = new UserActionList(UIText.DE("Neu"), LNKeyStroke.NEW);

		boolean editingPermitted = isElementEditingPermitted(selection);
		addUserActionsToFolderNewList(newList, folderTreeDataNode, selection);

		if (createDefaultNewFolderUserAction(selection)) {
			newList.addSeparator();
			newList.add(createNewFolderUserAction(selection, folderTreeDataNode, editingPermitted));
		}

		list.addChildren(newList);

		list.addSeparator();
		addAdditionalActions(list, folderTreeDataNode, selection);

		// Unlike the element menu, which passes true, cutting a folder passes whether its general
		// properties may be edited.
		UserAction cutAction = createCutUserAction(selection, folderTreeDataNode.isGeneralPropertiesEditEnabled());
		cutAction.setAccessPermitted(editingPermitted);
		list.add(cutAction);

		list.add(createCopyUserAction(selection));
		list.add(createCopyAsHyperlinkAction(selection));

		UserAction pasteAction = createPasteUserAction(uiContext2, folderTreeDataNode);
		pasteAction.setAccessPermitted(editingPermitted);
		pasteAction.setEnabled(selection.isPasteActionEnabled());
		list.add(pasteAction);

		// The folder's current sortChildren() setting is passed as sortActive, with
		// sortInfoVisible fixed to true.
		UserAction sortAction = createSortChildrenUserAction(getUIContext(), folderTreeDataNode, folderTreeDataNode.sortChildren(), true);
		sortAction.setAccessPermitted(editingPermitted);
		sortAction.setEnabled(selection.isSortActionEnabled());
		list.add(sortAction);

		// Delete covers every selected node and is enabled only when the folder's general
		// properties are editable and the selection allows deletion.
		UserAction deleteAction = new DeleteNodeUserAction(getUIContext(), Arrays.asList(selection.getSelectedNodes()));
		deleteAction.setAccessPermitted(editingPermitted);
		deleteAction.setEnabled(folderTreeDataNode.isGeneralPropertiesEditEnabled() && selection.isDeleteActionEnabled());
		list.add(deleteAction);

		list.addSeparator();
		String delegateClass = folderTreeDataNode.getDelegateClass();
		// The default workspace folder is recognised by its delegate class name and gets false as
		// the fourth argument; a null delegate class counts as not being that folder.
		boolean isDefaultWorkspaceFolder = delegateClass != null && delegateClass.equals("com.calnolio.sarah.database.model.workspace.DefaultWorkspaceFolder");
		UserAction propertiesAction = new SarahUserActions.ShowBasicPropertiesUserAction(uiContext2, folderTreeDataNode, true, !isDefaultWorkspaceFolder, UIText.DE("Ordner"));
		// Keeps any disabled state the action set itself and also requires editable general
		// properties.
		propertiesAction.setEnabled(propertiesAction.isEnabled() && folderTreeDataNode.isGeneralPropertiesEditEnabled());
		propertiesAction.setAccessPermitted(editingPermitted);
		list.add(propertiesAction);
	}

	@NotNull
	protected UserAction createNewFolderUserAction(TreeDataNodeSelection selection, FolderTreeDataNode folderTreeDataNode, boolean editingPermitted) {
		UserAction newFolderUserAction = new NewFolderUserAction(getUIContext(), folderTreeDataNode);
		newFolderUserAction.setEnabled(selection.isNewActionEnabled());
		newFolderUserAction.setAccessPermitted(editingPermitted);
		return newFolderUserAction;
	}

	/**
	 * Null entries are skipped, so [taskable, null] and an empty array both give true, while
	 * [taskable, not taskable] gives false; a null array gives false.
	 */
	private static boolean allNodesTaskable(@Nullable TreeDataNode[] nodes) {
		if (nodes == null) {
			return false;
		}
		for (TreeDataNode node : nodes) {
			if (node != null && !node.isTaskable()) {
				return false;
			}
		}
		return true;
	}

	/**
	 * UserAction to handle new folders.
	 */
	protected final class NewFolderUserAction extends ClientUserAction {

		/**
		 * Parent folder whose object ID the new folder is created under.
		 */
		private final FolderTreeDataNode folderNode;

		/**
		 * Creates a new action for creating a folder on the specified {@code folderNode}.
		 */
		public NewFolderUserAction(UIContext c, FolderTreeDataNode folderNode) {
			super(c, UIText.DE("Ordner"), Symbol.FOLDER_16);
			this.folderNode = folderNode;
		}

		@Override
		protected void doExecute(ActionEvent e) {
			Name name = AbstractNewElementOKCancelDialogCreator.showDialogForNewName(getUIContext(), UIText.DE("Ordner"));

			// A NIL name ends the action without any server call.
			if (name.isNIL())
				return;

			FolderServlet.FolderType type = FolderServlet.FolderType.fromClassName(getInstantiationClassName(folderNode));

			try {
				// Server errors are shown to the user here and not passed on.
				ServletAccess.get(FolderServlet.class).createFolder(type, (NameData) NameAndAttributes.valueOf(name), folderNode.getObjectID());
			}
			catch (ServerAccessException ex) {
				ServerAccessUIUtil.showErrorMessage(getUIContext(), ex);
			}
		}
	}

	private static final class PasteAllElementsUserAction extends SarahUserActions.PasteAllUserAction {
		private final FolderTreeDataNode folderNode;

		private PasteAllElementsUserAction(UIContext context, FolderTreeDataNode folderNode) {
			super(context, folderNode);
			this.folderNode = folderNode;
		}

		@Override
		protected void doExecute(ActionEvent e) {
			// Without clipboard content nothing happens; the first attempt never forces a copy.
			IdentifiableViewArrayClipboardContent content = IdentifiableViewArrayClipboardContent.fromClipboard();
			if (content != null) {
				pasteElements(false, content);
			}
		}

		@NotNull
		private Data<?> buildProgressTitle(IdentifiableView[] array, boolean copy) {
			if (copy) {
				return array.length == 1
					? UIText.textDE("Kopieren von Element '%1'...").param("%1", array[0].getNameData()).build()
					: UIText.textDE("Kopieren von %1 gew\u00e4hlten Elementen...").param("%1", array.length).build();
			}
			else {
				return array.length == 1
					? UIText.textDE("Verschieben von Element '%1'...").param("%1", array[0].getNameData()).build()
					: UIText.textDE("Verschieben von %1 gew\u00e4hlten Elemente...").param("%1", array.length).build();
			}
		}

		private void pasteElements(boolean forceCopy, @NotNull IdentifiableViewArrayClipboardContent clipBoard) {
			try {
				// The paste runs while a please-wait dialog titled by buildProgressTitle is shown;
				// forceCopy and the clipboard's copy flag go to the server.
				ServerAccessUIUtil.executeServerAccessLambdaDisplayingPleaseWaitDialog(getUIContext(), buildProgressTitle(clipBoard.getArray(), clipBoard.isCopy()), () -> {
					ServletAccess.get(MiscServlet.class).executeWritingPasteFolderElements(clipBoard.getArray(), folderNode.getObjectID(), forceCopy, clipBoard.isCopy());
				});
				// Only a move, not a copy, calls stringToClipboard on the content, and only after
				// the server call returned.
				if (!clipBoard.isCopy()) {
					clipBoard.stringToClipboard();
				}
			}
			catch (ServerAccessException e) {
				// For this error code the user is asked to confirm; on yes the paste is retried
				// once more with forceCopy true, which can ask again if the server reports the
				// same code.
				if ("FolderElementCopyAskForChange".equals(e.getErrorCode())) {
					boolean userConfirmed = LNOptionPane.showYesNoDialog(getUIContext().getUiContainer(), UIText.DE("Bitte best\u00e4tigen"), LNException.getMessageDataFrom(e));
					if (userConfirmed) {
						pasteElements(true, clipBoard);
					}
				}
				else {
					// Any other server error is shown with the same title as the progress dialog.
					LNOptionPane.showErrorMessage(getUIContext().getXWindow(), buildProgressTitle(clipBoard.getArray(), clipBoard.isCopy()), LNException.getMessageDataFrom(e));
				}
			}
			catch (Exception e) {
				// Unexpected exceptions are shown in an exception dialog and then rethrown to the
				// caller.
				LNExceptionDialogCreator.newDialog(getUIContext())
					.withTitle(getName())
					.withMessage(LNException.getMessageDataFrom(e))
					.withThrowable(e)
					.show();
				throw e;
			}
		}
	}

	/**
	 * UserAction to handle the sorting of folder children.
	 */
	private static final class SortFolderChildrenUserAction extends SarahUserActions.SortChildrenUserAction<IdentifiableView> {

		private final FolderTreeDataNode folderNode;

		/**
		 * Creates a new action for sorting the children of the specified {@code folderNode}.
		 */
		public SortFolderChildrenUserAction(UIContext c, FolderTreeDataNode folderNode, boolean sortChildrenFromServer, boolean isFolderAlphabeticallySorted) {
			super(c, folderNode, sortChildrenFromServer, isFolderAlphabeticallySorted);
			this.folderNode = folderNode;
			// Set here from the child count, so an empty or one-child folder starts disabled.
			this.setEnabled(folderNode.getChildCount() > 1);
		}

		@Override
		protected void doExecute(ActionEvent e) {
			try {
				// The child list is read fresh from the server, not from the local tree.
				List<IdentifiableView> nodes = (List<IdentifiableView>) ServletAccess.get(MiscServlet.class).readChildrenList(folderNode.getObjectID());

				// The always-alphabetical option is not offered, though the inherited sortChildren
				// and comparator are still passed to the dialog.
				ResultMap result = new SortingDialogCreator.Builder()
					.setUiContext(getUIContext())
					.setAlwaysAlphabeticallySortingAvailable(false)
					.setTitle(getName())
					.setAlwaysAlphabeticallySortingActive(sortChildren, comparator)
					.setElements(nodes)
					.show();
				if (!result.wasDialogCanceled()) {
					// Because the option is not offered, the result is expected to be false; then
					// the new order, stripped, is sent with sort type NOT_SUPPORTED, and true
					// raises IllegalStateException.
					Boolean sortAlwaysAlphabetically = (Boolean) result.get("isAlwaysAlphabeticallySortingActive");
					if (!sortAlwaysAlphabetically)
						{SortActionUtil.createAndExecuteActionServletSortAction(getUIContext(), FolderServlet.AlphabeticallySortType.NOT_SUPPORTED, folderNode, stripAll((List<? extends TreeDataNode>) result.get("sortedChildren")));}
					else
						throw new IllegalStateException("Alphabetic-sorting-checkbox not supported here, should always be false!");
				}
			}
			catch (ServerAccessException ex) {
				ServerAccessUIUtil.showErrorMessage(getUIContext(), ex);
			}
		}
	}
}
