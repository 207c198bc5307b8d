/*
 * Builds the context menus of the administration user tree: one for user element nodes and one for
 * folder nodes, each filled with UserTreeActions tied to the current selection. Each action's
 * enabled state comes from the selection's flags, which rest on UserTreeSelection's per-node
 * checks for cutting, deleting, renaming and pasting. Access comes from isElementEditingPermitted,
 * which here allows everything. The cast in addUserActionsToFolderNewList assumes the selection
 * came from getTreeDataNodeSelection.
 */
package com.calnolio.sarah.admin.user;

import com.calnolio.identifiable.shared.datamodel.FolderTreeDataNode;
import com.calnolio.identifiable.shared.datamodel.IdentifiableView;
import com.calnolio.identifiable.shared.datamodel.TreeDataNode;
import com.calnolio.lisa.applicationframe.section.explorer.AbstractExplorerViewModel;
import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.useraction.UserAction;
import com.calnolio.lisa.useraction.UserActionList;
import com.calnolio.lisa.widgets.LNKeyStroke;
import com.calnolio.lisa.widgets.treetable.LNTreeTableContext;
import com.calnolio.lisa.widgets.treetable.LNTreeTableSelection;
import com.calnolio.sarah.client.misc.HierarchyFolderElementPopupController;
import com.calnolio.sarah.client.misc.IdentifiableViewSelection;
import com.calnolio.sarah.client.tree.IdentifiableViewArrayClipboardContent;
import com.calnolio.sarah.client.tree.TreeDataNodeSelection;
import com.calnolio.user.shared.datamodel.UserTreeDataNode;

import java.util.Arrays;

import ln.base_data.i18n.UIText;

/**
 * Handle popup menu for user tree panel
 */
public class AdminUserPopupController extends HierarchyFolderElementPopupController {

    /**
     * Constructor
     *
     * @param uiContext Current user interface context
     * @param viewModel The explorer view model
     */
    public AdminUserPopupController(UIContext uiContext, AbstractExplorerViewModel viewModel) {
        super(uiContext, viewModel);
    }

    @Override
    protected TreeDataNodeSelection getTreeDataNodeSelection(LNTreeTableContext context) {
        // Wraps the table selection in UserTreeSelection, so every action built here is judged by
        // the user-tree rules defined below.
        return new UserTreeSelection(context.getSelection());
    }


    @Override
    protected void addUserActionsToFolderNewList(UserActionList folderNewActionList, FolderTreeDataNode parentNode,
                                                 TreeDataNodeSelection treeSelection) {
        // The cast is valid only for selections made by getTreeDataNodeSelection; any other
        // TreeDataNodeSelection subtype would throw ClassCastException.
        addNewActions((UserTreeSelection) treeSelection, folderNewActionList);
    }

    @Override
    protected boolean isElementEditingPermitted(TreeDataNodeSelection selection) {
        // Grants access to every editing action regardless of the selection, so each action's
        // enabled state alone decides whether it can run.
        return true;
    }

    @Override
    protected void fillUserActionListForNode(UserActionList userActionList,
                                             LNTreeTableContext treeTableContext, TreeDataNodeSelection treeSelection,
                                             TreeDataNode currentNode) {
        // In the element menu, cut passes true as the edit flag, whereas the folder menu passes
        // the folder's isGeneralPropertiesEditEnabled.
        userActionList.add(createCutUserAction(treeSelection, true));
        userActionList.add(createCopyUserAction(treeSelection));
        userActionList.add(createDeleteSelectedAction(treeSelection));
        addUserActionsToElementList(userActionList, currentNode, treeSelection);
        userActionList.addSeparator();
        userActionList.add(createRenameAction(treeSelection));
    }

    @Override
    protected void fillUserActionListForFolder(UserActionList userActionList, TreeDataNodeSelection treeSelection,
                                               FolderTreeDataNode folderNode) {
        // Folder menu order: the New submenu, a separator, any additional actions, then cut, copy,
        // paste, sort and delete-selected, and finally the folder properties action below a second
        // separator.
        userActionList.addChildren(createNewActionList(treeSelection, folderNode));
        userActionList.addSeparator();
        addAdditionalActions(userActionList, folderNode, treeSelection);
        userActionList.add(createCutUserAction(treeSelection, folderNode.isGeneralPropertiesEditEnabled()));
        userActionList.add(createCopyUserAction(treeSelection));
        userActionList.add(createPasteAction(treeSelection, folderNode));
        userActionList.add(createSortAction(treeSelection, folderNode));
        userActionList.add(createDeleteSelectedFolderAction(treeSelection, folderNode));
        userActionList.addSeparator();
        userActionList.add(createDeleteFolderAction(treeSelection, folderNode));
    }

    private UserAction createDeleteSelectedAction(TreeDataNodeSelection treeSelection) {
        // Splits the selection by node type: user nodes supply the first ID array and folder nodes
        // the second. Example: selecting two users and one folder yields arrays of length two and
        // one.
        UserAction userAction = new UserTreeActions.DeleteElementsAction(
                getUIContext(),
                Arrays.stream(treeSelection.getSelectedNodes())
                        .filter(n -> n instanceof UserTreeDataNode)
                        .mapToLong(IdentifiableView::getObjectID)
                        .toArray(),
                Arrays.stream(treeSelection.getSelectedNodes())
                        .filter(n -> n instanceof FolderTreeDataNode)
                        .mapToLong(IdentifiableView::getObjectID)
                        .toArray());
        userAction.setAccessPermitted(isElementEditingPermitted(treeSelection));
        userAction.setEnabled(treeSelection.isDeleteActionEnabled());
        return userAction;
    }


    @Override
    protected UserAction createCutUserAction(IdentifiableViewSelection treeSelection, boolean generalPropertiesEditEnabled) {
        UserAction cutUserAction = super.createCutUserAction(treeSelection, generalPropertiesEditEnabled);
        // The cast assumes a TreeDataNodeSelection, which holds for the calls made in this class.
        cutUserAction.setAccessPermitted(isElementEditingPermitted((TreeDataNodeSelection) treeSelection));
        return cutUserAction;
    }

    private UserAction createRenameAction(TreeDataNodeSelection treeSelection) {
        UserAction userAction = new UserTreeActions.RenameUserAction(getUIContext(),
                (UserTreeDataNode) treeSelection.getCurrentNode());
        userAction.setAccessPermitted(isElementEditingPermitted(treeSelection));
        userAction.setEnabled(treeSelection.isRenameActionEnabled());
        return userAction;
    }

    private UserAction createPasteAction(TreeDataNodeSelection treeSelection, FolderTreeDataNode folderNode) {
        UserAction userAction = new UserTreeActions.PasteElementsAction(getUIContext(), folderNode);
        userAction.setAccessPermitted(isElementEditingPermitted(treeSelection));
        userAction.setEnabled(treeSelection.isPasteActionEnabled());
        return userAction;
    }

    private UserAction createSortAction(TreeDataNodeSelection treeSelection, FolderTreeDataNode folderNode) {
        // sortChildren() is called while the menu is being built, and the action receives that
        // result rather than a value computed when it runs.
        UserAction userAction = new UserTreeActions.SortChildrenAction(getUIContext(), folderNode, folderNode.sortChildren(), true);
        userAction.setAccessPermitted(isElementEditingPermitted(treeSelection));
        userAction.setEnabled(treeSelection.isSortActionEnabled());
        return userAction;
    }

    private UserAction createDeleteSelectedFolderAction(TreeDataNodeSelection treeSelection, FolderTreeDataNode folderNode) {
        UserAction userAction = new UserTreeActions.DeleteElementsAction(
                getUIContext(),
                Arrays.stream(treeSelection.getSelectedNodes())
                        .filter(n -> n instanceof UserTreeDataNode)
                        .mapToLong(IdentifiableView::getObjectID)
                        .toArray(),
                Arrays.stream(treeSelection.getSelectedNodes())
                        .filter(n -> n instanceof FolderTreeDataNode)
                        .mapToLong(IdentifiableView::getObjectID)
                        .toArray());
        userAction.setAccessPermitted(isElementEditingPermitted(treeSelection));
        // Unlike createDeleteSelectedAction, this action also requires the folder's general
        // properties to be editable.
        userAction.setEnabled(folderNode.isGeneralPropertiesEditEnabled() && treeSelection.isDeleteActionEnabled());
        return userAction;
    }

    private UserAction createDeleteFolderAction(TreeDataNodeSelection treeSelection, FolderTreeDataNode folderNode) {
        String delegateClass = folderNode.getDelegateClass();
        // The null check guards the equals call; a folder with no delegate class counts as not
        // being the default folder.
        boolean isDefaultUserFolder = delegateClass != null
                && delegateClass.equals("com.calnolio.sarah.database.model.workspace.DefaultWorkspaceFolder");
        // The fourth argument is false only for the default workspace folder.
        UserAction userAction = new UserTreeActions.PropertiesAction(getUIContext(), folderNode, true, !isDefaultUserFolder, UIText.DE("Ordner"));
        // Combines the action's own enabled state with the folder's edit flag, so neither one can
        // enable the action on its own.
        userAction.setEnabled(userAction.isEnabled() && folderNode.isGeneralPropertiesEditEnabled());
        userAction.setAccessPermitted(isElementEditingPermitted(treeSelection));
        return userAction;
    }

    private void addNewActions(UserTreeSelection treeSelection, UserActionList userActionList) {
        // The cast requires the current node to be a folder, which holds on the path through
        // createNewActionList from the folder menu.
        FolderTreeDataNode userFolder = (FolderTreeDataNode) treeSelection.getCurrentNode();

        // Only the enabled state is set here; unlike the folder action, no access flag is applied.
        UserAction newUserAction = new UserTreeActions.NewAdminUserAction(getUIContext(), userFolder);
        newUserAction.setEnabled(treeSelection.isNewActionEnabled());
        userActionList.add(newUserAction);
    }

    private UserActionList createNewActionList(TreeDataNodeSelection treeSelection, FolderTreeDataNode folderNode) {
        UserActionList newActionList = new UserActionList(UIText.DE("Neu"), LNKeyStroke.NEW);
        addUserActionsToFolderNewList(newActionList, folderNode, treeSelection);
        newActionList.addSeparator();

        UserAction newFolderAction = new UserTreeActions.NewFolderAction(getUIContext(), folderNode);
        newFolderAction.setEnabled(treeSelection.isNewActionEnabled());
        newFolderAction.setAccessPermitted(isElementEditingPermitted(treeSelection));
        newActionList.add(newFolderAction);
        return newActionList;
    }

    /**
     * Per-node capability rules for the user tree, supplied as overrides of
     * TreeDataNodeSelection's hooks.
     */
    private static final class UserTreeSelection extends TreeDataNodeSelection {

        private UserTreeSelection(LNTreeTableSelection selection) {
            super(selection);
        }

        @Override
        protected boolean isNewActionable(TreeDataNode node) {
            return true;
        }

        @Override
        protected boolean isCuttable(TreeDataNode node) {
            // Only a node without a parent, the root, cannot be cut.
            return node.getParent() != null;
        }

        @Override
        protected boolean isDeletable(TreeDataNode node) {
            // User nodes can always be deleted; folders can be deleted only when they have no
            // children of any kind.
            return isUserNode(node) || isEmptyFolder(node);
        }

        @Override
        protected boolean isCopyable(TreeDataNode node) {
            return true;
        }

        @Override
        protected boolean isCopyableAsHyperlink(TreeDataNode node) {
            return false;
        }

        @Override
        protected boolean isRenamable(TreeDataNode node) {
            return true;
        }

        @Override
        protected boolean isPastable(TreeDataNode target, TreeDataNode current, byte action) {
            // Rejects any target that is not a folder, and any current node whose object ID is
            // 202.
            if (!(target instanceof FolderTreeDataNode) || current.getObjectID() == 202L) {
                return false;
            }
            else {
                // Pasting is never allowed when no clipboard content is available.
                IdentifiableViewArrayClipboardContent clip = IdentifiableViewArrayClipboardContent.fromClipboard();
                if (clip == null) {
                    return false;
                }
                // only folders may be copied
                if (clip.isCopy() && !(current instanceof FolderTreeDataNode)) {
                    return false;
                }

                // walk both nodes up to their top-level folder below the root
                while (current.getParent() != null && current.getParent().getObjectID() != 200L) {
                    current = current.getParent();
                }
                while (target.getParent() != null && target.getParent().getObjectID() != 200L) {
                    target = target.getParent();
                }
                return target.getObjectID() == current.getObjectID();
            }
        }

        private boolean isUserNode(TreeDataNode node) {
            // User nodes are recognised by the fully qualified delegate class name, with a null
            // check before the equals call.
            return node.getDelegateClass() != null && node.getDelegateClass().equals("com.calnolio.user.database.model.User");
        }

        private boolean isEmptyFolder(TreeDataNode node) {
            return node instanceof FolderTreeDataNode && node.getChildren().isEmpty();
        }
    }
}
