/*
 * Builds the context menu for the deviant-year tree. The node with object ID 3500 gets create and
 * sort actions, and a DeviantYearConfigNode gets delete and rename actions. Every other node gets
 * no actions. Whether each action is enabled comes from DeviantYearNodeSelection, which allows
 * new, delete, rename and sort only with the periodicity modify permission. That selection never
 * allows cut, copy or paste. The create action opens a dialog and asks the server to create a
 * configuration from its results.
 */
package com.calnolio.sarah.client.period;

import com.calnolio.identifiable.shared.datamodel.IdentifiableView;
import com.calnolio.identifiable.shared.datamodel.TreeDataNode;
import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.useraction.UserAction;
import com.calnolio.lisa.useraction.UserActionList;
import com.calnolio.lisa.widgets.LNKeyStroke;
import com.calnolio.lisa.widgets.treetable.AbstractLNTreeTableViewModel;
import com.calnolio.lisa.widgets.treetable.LNTreeTableContext;
import com.calnolio.lisa.widgets.treetable.LNTreeTableSelection;
import com.calnolio.sarah.client.communication.framework.ServerAccessUIUtil;
import com.calnolio.sarah.client.communication.framework.servlet.ServletAccess;
import com.calnolio.sarah.client.misc.HierarchyElementPopupController;
import com.calnolio.sarah.client.misc.SarahUserActions;
import com.calnolio.sarah.client.tree.TreeDataNodeSelection;
import com.calnolio.sarah.client.useraction.ClientUserAction;
import com.calnolio.sarah.shared.communication.framework.ServerAccessException;
import com.calnolio.sarah.shared.communication.servlet.imdb.DeviantYearServlet;
import com.calnolio.sarah.shared.datamodel.period.DeviantYearConfigNode;
import com.calnolio.sarah.shared.misc.SarahPermissions;

import java.awt.event.ActionEvent;
import java.util.Arrays;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.text.Name;
import ln.base_util.Util;
import ln.ui_x.dialog.result.ResultMap;

public class DeviantYearPopupController extends
        HierarchyElementPopupController<TreeDataNodeSelection> {

    public DeviantYearPopupController(UIContext uiContext,
                                           DeviantYearViewModel treeViewModel) {
        super(uiContext, treeViewModel);
    }

    @Override
    protected TreeDataNodeSelection createUserActionSelection(
            LNTreeTableContext context) {
        // Wraps the table selection together with the tree view model, so the root test and the
        // sort check can query the tree.
        DeviantYearNodeSelection selection = new DeviantYearNodeSelection(
                context.getSelection(), getTreeViewModel());
        return selection;
    }

    @Override
    protected void fillUserActionList(final UserActionList userActionList,
                                      final LNTreeTableContext context,
                                      final TreeDataNodeSelection selection) {
        TreeDataNode currentNode = selection.getCurrentNode();
        // Matches on the fixed object ID 3500, the same ID the sort action below targets.
        if (currentNode.getObjectID() == 3500L) {
            addNewNodeActions(selection, userActionList);
        } else if ((Object) currentNode instanceof DeviantYearConfigNode) {
            addNodeActions(selection, userActionList);
        }
    }

    private void addNewNodeActions(TreeDataNodeSelection selection, UserActionList userActionList) {
        UserAction newAction = new NewDeviantYearUserAction(getUIContext());
        // Enabled by the selection, which here depends only on the modify permission.
        newAction.setEnabled(selection.isNewActionEnabled());
        userActionList.add(newAction);
        userActionList.addSeparator();

        // sort
        UserAction sortUserAction = new SarahUserActions.SortChildrenUserAction<>(
                getUIContext(), new IdentifiableView(
                3500L), false, false);
        // Enabled only for a single node with more than one child and the modify permission.
        sortUserAction.setEnabled(selection.isSortActionEnabled());
        userActionList.add(sortUserAction);
    }

    private void addNodeActions(TreeDataNodeSelection selection,
                                UserActionList userActionList) {
        // delete
        UserAction deleteAction = new SarahUserActions.DeleteAllUserAction(getUIContext(),
                Arrays.asList(selection.getSelectedNodes()));
        // Deletes every selected node, not just the current one.
        deleteAction.setEnabled(selection.isDeleteActionEnabled());
        userActionList.add(deleteAction);
        userActionList.addSeparator();

        // Renames only the current node, passed in its stripped form.
        UserAction renameAction = new SarahUserActions.RenameUserAction(getUIContext(), selection.getCurrentNode().strip());
        renameAction.setEnabled(selection.isRenameActionEnabled());
        userActionList.add(renameAction);
    }

    /**
     * Opens the creation dialog and, unless it is cancelled, sends the chosen name, mnemonic and
     * first month to the server.
     */
    static final class NewDeviantYearUserAction extends ClientUserAction {

        NewDeviantYearUserAction(UIContext uiContext) {
            super(uiContext, UIText.DE("Neues Wirtschaftsjahr anlegen"));
            setAccelerator(LNKeyStroke.NEW);
        }

        @Override
        protected void doExecute(final ActionEvent e) {
            ResultMap resultMap = NewDeviantYearDialogCreator.show(getUIContext());
            // A cancelled dialog creates nothing and contacts no server.
            if (resultMap.wasDialogCanceled()) {
                return;
            }
            try {
                String name = (String) resultMap.get("name");
                String mnemonic = (String) resultMap.get("mnemonic");
                // The dialog delivers the first month as an Integer under "firstMonthOfYear". It
                // is unboxed here for the servlet call.
                int firstMonthOfYear = (Integer) resultMap.get("firstMonthOfYear");
                // The name string is turned into a Name through Name.safeValueOf before it is
                // sent.
                ServletAccess.get(DeviantYearServlet.class).createDeviantYearConfig(firstMonthOfYear,
                        Name.safeValueOf(name), mnemonic);
            } catch (ServerAccessException ex) {
                // Server errors are shown to the user and not rethrown, so the action just ends.
                ServerAccessUIUtil.showErrorMessage(getUIContext(), ex);
            }
        }
    }

    /**
     * Decides which actions are enabled for the deviant-year tree from the current user's
     * permissions and the tree's structure.
     */
    private static final class DeviantYearNodeSelection extends TreeDataNodeSelection {

        /**
         * Kept for the root comparison and the child count in isSortActionEnabled.
         */
        private final AbstractLNTreeTableViewModel treeViewModel;

        public DeviantYearNodeSelection(LNTreeTableSelection adaptedSelection, AbstractLNTreeTableViewModel treeViewModel) {
            super(adaptedSelection);
            this.treeViewModel = treeViewModel;
        }

        @Override
        protected boolean isNewActionable(TreeDataNode dataNode) {
            return hasModifyPermission();
        }

        @Override
        protected boolean isCuttable(TreeDataNode dataNode) {
            // Cut, copy, copy as hyperlink and paste are refused for every node, whatever the
            // permissions.
            return false;
        }

        @Override
        protected boolean isRoot(Object dataNode) {
            // A node counts as root when it equals the view model's root by Util.equals.
            return Util.equals(dataNode, treeViewModel.getRoot());
        }

        @Override
        protected boolean isDeletable(TreeDataNode dataNode) {
            return hasModifyPermission();
        }

        @Override
        protected boolean isCopyable(TreeDataNode dataNode) {
            return false;
        }

        @Override
        protected boolean isCopyableAsHyperlink(TreeDataNode currentNode) {
            return false;
        }

        @Override
        protected boolean isRenamable(TreeDataNode dataNode) {
            return hasModifyPermission();
        }

        @Override
        protected boolean isPastable(TreeDataNode currentNode,
                                     TreeDataNode targetParentNode, byte pasteMode) {
            return false;
        }

        private boolean hasModifyPermission() {
            // Checked on each call against the current security manager, so a change in
            // permissions shows up the next time the menu is built.
            return com.calnolio.permission.SecurityManager.current().hasPermission(SarahPermissions.PeriodicityPermissions.ModifyPeriodicities);
        }

        @Override
        public boolean isSortActionEnabled() {
            // For example, a single selected node with one child leaves sort disabled, and the
            // same node with three children and the permission enables it.
            return !isMultiNodeSelection() && treeViewModel.getChildCount(getCurrentNode()) > 1 &&
                    hasModifyPermission();
        }
    }

}
