/*
 * Supplies the context menu behaviour for the attribute tree. The table selection is wrapped in a
 * selection type whose per-node rules decide which actions apply. Creating and editing depend on
 * the ModifyAttributes permission, and deletion uses an action with its own warning. The
 * new-attribute action shows a dialog and, unless it was cancelled, asks the attribute servlet to
 * create the attribute under the folder it was built for. Pasting is limited to folder targets and
 * to nodes whose delegate class is one of the two persistent attribute classes.
 */
package com.calnolio.sarah.client.sections.attribute;

import com.calnolio.identifiable.shared.datamodel.AttributeNode;
import com.calnolio.identifiable.shared.datamodel.FolderTreeDataNode;
import com.calnolio.identifiable.shared.datamodel.TreeDataNode;
import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.useraction.UserAction;
import com.calnolio.lisa.useraction.UserActionList;
import com.calnolio.lisa.widgets.treetable.LNTreeTableContext;
import com.calnolio.lisa.widgets.treetable.LNTreeTableSelection;
import com.calnolio.sarah.client.communication.framework.ServerAccessUIUtil;
import com.calnolio.sarah.client.communication.framework.servlet.ServletAccess;
import com.calnolio.sarah.client.misc.HierarchyFolderElementPopupController;
import com.calnolio.sarah.client.misc.SarahUserActions;
import com.calnolio.sarah.client.tree.IdentifiableViewArrayClipboardContent;
import com.calnolio.sarah.client.tree.TreeDataNodeSelection;
import com.calnolio.sarah.client.useraction.ClientUserAction;
import com.calnolio.sarah.client.view.ExplorerTreeViewModel;
import com.calnolio.sarah.shared.communication.framework.ServerAccessException;
import com.calnolio.sarah.shared.communication.servlet.imdb.SarahAttributeModelServlet;
import com.calnolio.sarah.shared.misc.SarahPermissions;

import java.awt.event.ActionEvent;
import java.util.Arrays;
import java.util.List;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Symbol;

import org.jetbrains.annotations.NotNull;

/**
 * Popup controller for the attribute tree
 *
 */
public class AttributePopupController extends HierarchyFolderElementPopupController {

    /**
     * Kept alongside the context handed to the superclass so that the inner new-attribute action
     * can open its dialog with it.
     */
    private UIContext uiContext3;

    /**
     * Create new popup controller
     * 
     * @param viewModel the underlying viewModel
     * @param uiContext the ui context used for shows dialogs, etc
     */
    public AttributePopupController(ExplorerTreeViewModel viewModel, UIContext uiContext) {
        // The superclass takes the context first and the view model second, the reverse order of
        // this constructor's parameters.
        super(uiContext, viewModel);
        this.uiContext3 = uiContext;
    }

    @Override
    protected TreeDataNodeSelection getTreeDataNodeSelection(LNTreeTableContext treeTableContext) {
        // The returned selection applies this tree's node rules, defined in
        // AttributeTreeDataNodeSelection, to the current table selection.
        return new AttributeTreeDataNodeSelection(treeTableContext.getSelection());
    }

    @Override
    protected void addUserActionsToFolderNewList(UserActionList list,  FolderTreeDataNode folder, TreeDataNodeSelection selection) {
        // Both the permission and the selection must allow it: without ModifyAttributes nothing is
        // added, even when a folder is selected.
        if (com.calnolio.permission.SecurityManager.current().hasPermission(SarahPermissions.AttributePermissions.ModifyAttributes)) {
            if (selection.isNewActionEnabled()) {
                list.add(new NewAttributeAction(getUIContext(), folder));
            }
        }
    }

    @Override
    protected boolean isElementEditingPermitted(TreeDataNodeSelection tdSelection) {
        // Editing ignores the selection and depends only on the current user's ModifyAttributes
        // permission.
        return com.calnolio.permission.SecurityManager.current().hasPermission(SarahPermissions.AttributePermissions.ModifyAttributes);
    }

    @Override
    protected UserAction getDeleteUserActionForElement(TreeDataNodeSelection selection, LNTreeTableContext context) {
        // All selected objects go into a single delete action, which warns that their attribute
        // values are removed as well.
        return new DeleteAllAttributeAssignmentsUserAction(context.getUIContext(), Arrays.asList(selection.getSelectedObjects()));
    }

    /**
     * Non-static so it can reach the outer uiContext3; the node is the folder under which the new
     * attribute is created.
     */
    public class NewAttributeAction extends ClientUserAction {
        private TreeDataNode node;

        NewAttributeAction(UIContext uiContext, TreeDataNode node) {
            super(uiContext, UIText.DE("Attribut"), Symbol.CONFIG_16);
            this.node = node;
        }

        @Override
        protected void doExecute(ActionEvent e) {
            // The dialog opens with the controller's context, while the error below is shown with
            // this action's own context.
            NewAttributeDialogCreator.NewAttributeResult result = NewAttributeDialogCreator.showDialog(uiContext3);
            // A cancelled dialog ends the action without any server call.
            if (result.wasDialogCanceled()) {
                return;
            }

            try {
                // The folder's object ID goes in as the parent, together with every value read
                // from the dialog result.
                ServletAccess.get(SarahAttributeModelServlet.class).createAttribute(node.getObjectID(), result.getType(), result.getKey3(), result.getName(),
                        result.getSymbol(), result.isLocaleSelectable());
            } catch (ServerAccessException e1) {
                // A ServerAccessException is reported in a dialog and not rethrown.
                ServerAccessUIUtil.showErrorMessage(getUIContext(), e1);
            }
        }

    }

    /**
     * Deletes the selected attributes after warning that their attribute values are deleted as well
     *
     */
    public static class DeleteAllAttributeAssignmentsUserAction extends SarahUserActions.DeleteAllUserAction {

        /**
         * The raw list is passed to the superclass unchanged.
         */
        public DeleteAllAttributeAssignmentsUserAction(UIContext uiContext, List selection) {
            super(uiContext, selection);
        }

        @Override
        @NotNull
        protected Data getWarningMessage() {
            // Replaces the base warning so that the confirmation says the attributes' values are
            // deleted too.
            return UIText.DE("Beim Löschen der ausgewählten Attribute werden auch die zugehörigen Attributwerte gelöscht. Sollen diese Werte wirklich gelöscht werden?");
        }

    }

    /**
     * Per-node rules for the attribute tree: only attribute nodes can be renamed, only folders
     * accept new entries, every node can be cut and copied, and anything but the root can be
     * deleted.
     */
    private static class AttributeTreeDataNodeSelection extends TreeDataNodeSelection {

        private AttributeTreeDataNodeSelection(LNTreeTableSelection selection) {
            super(selection);
        }

        @Override
        protected boolean isRenamable(TreeDataNode node) {
            return node instanceof AttributeNode;
        }

        @Override
        protected boolean isNewActionable(TreeDataNode node) {
            return (node instanceof FolderTreeDataNode);
        }

        @Override
        protected boolean isCuttable(TreeDataNode node) {
            return true;
        }

        @Override
        protected boolean isDeletable(TreeDataNode node) {
            return !isRoot(node);
        }

        @Override
        protected boolean isCopyable(TreeDataNode node) {
            return true;
        }

        @Override
        protected boolean isCopyableAsHyperlink(TreeDataNode node) {
            return true;
        }

        @Override
        protected boolean isPastable(TreeDataNode node, TreeDataNode nodeTobePasted, byte type) {
            // The target must be a folder, and the node with the fixed object ID 3801 is never
            // pastable.
            if (!(node instanceof FolderTreeDataNode) || nodeTobePasted.getObjectID() == 3801L) {
                return false;
            }

            // The clipboard is read to tell a copy from a cut; with no content, or with a cut, the
            // delegate-class check below decides alone.
            IdentifiableViewArrayClipboardContent content = IdentifiableViewArrayClipboardContent.fromClipboard();
            // a copied attribute cannot be pasted, only copied folders can
            if ((content != null) && content.isCopy() && !(nodeTobePasted instanceof FolderTreeDataNode)) {
                return false;
            }

            // Example: a cut attribute whose delegate class is PersistentAttribute, dropped on a
            // folder, passes; a node of any other delegate class is refused.
            return "com.calnolio.sarah.database.model.attribute.PersistentAttributeFolder".equals(nodeTobePasted.getDelegateClass())
                    || "com.calnolio.sarah.database.model.attribute.PersistentAttribute".equals(nodeTobePasted.getDelegateClass());
        }

    }

}
