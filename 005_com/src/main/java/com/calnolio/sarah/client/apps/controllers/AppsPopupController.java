/*
 * Sets the context-menu rules for the apps tree. getTreeDataNodeSelection wraps the table
 * selection in an anonymous TreeDataNodeSelection whose per-node checks mostly depend on
 * AppsUtils.isBelowOtherProgramsFolder, so new, delete, cut, sort and paste are limited to that
 * subtree. Copy is always off and copy-as-hyperlink is always on. Adding a new program and editing
 * elements also need MODIFY_APPS from the current SecurityManager.
 */
package com.calnolio.sarah.client.apps.controllers;

import com.calnolio.identifiable.shared.datamodel.FolderTreeDataNode;
import com.calnolio.identifiable.shared.datamodel.TreeDataNode;
import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.useraction.UserActionList;
import com.calnolio.lisa.widgets.treetable.AbstractLNTreeTableViewModel;
import com.calnolio.lisa.widgets.treetable.LNTreeTableContext;
import com.calnolio.sarah.client.apps.AppsUtils;
import com.calnolio.sarah.client.apps.action.NewProgramUserAction;
import com.calnolio.sarah.client.misc.HierarchyFolderElementPopupController;
import com.calnolio.sarah.client.tree.TreeDataNodeSelection;
import com.calnolio.sarah.shared.misc.SarahPermissions;

public class AppsPopupController extends HierarchyFolderElementPopupController
{

    private final long contextId;

    public AppsPopupController(UIContext uiContext, long contextId, AbstractLNTreeTableViewModel treeTableViewModel)
    {
        super(uiContext, treeTableViewModel);
        this.contextId = contextId;
    }

    @Override
    protected TreeDataNodeSelection getTreeDataNodeSelection(LNTreeTableContext treeTableContext) {
        // Only the per-node checks are overridden; the selection itself comes from the table
        // context unchanged.
        return new TreeDataNodeSelection(treeTableContext.getSelection()) {
            @Override
            protected boolean isNewActionable(TreeDataNode currentNode) {
                // New is offered only on folder nodes inside the other-programs subtree; a
                // non-folder node there gets false.
                return currentNode instanceof FolderTreeDataNode && AppsUtils.isBelowOtherProgramsFolder(currentNode);
            }

            @Override
            protected boolean isCopyable(TreeDataNode currentNode) {
                return false;
            }

            @Override
            protected boolean isCopyableAsHyperlink(TreeDataNode currentNode) {
                return true;
            }

            // Apart from the three listed IDs, any non-folder node is rejected, so only folders
            // can ever be renamed.
            @Override
            protected boolean isRenamable(TreeDataNode currentNode) {
                // the fixed top-level app folders cannot be renamed
                return currentNode.getObjectID() != 5102L
                        && currentNode.getObjectID() != 5101L
                        && currentNode.getObjectID() != 5103L
                        && currentNode instanceof FolderTreeDataNode;
            }

            @Override
            protected boolean isDeletable(TreeDataNode currentNode) {
                return AppsUtils.isBelowOtherProgramsFolder(currentNode);
            }

            @Override
            protected boolean isCuttable(TreeDataNode currentNode) {
                return AppsUtils.isBelowOtherProgramsFolder(currentNode);
            }

            @Override
            public boolean isSortActionEnabled() {
                // Sorting needs both the base class's conditions and a current node inside the
                // other-programs subtree.
                return super.isSortActionEnabled() && AppsUtils.isBelowOtherProgramsFolder(getCurrentNode());
            }

            @Override
            protected boolean isPastable(TreeDataNode currentNode, TreeDataNode clipboardNode, byte clipboardMode) {
                // Any clipboard mode other than 2 rejects the paste before the folder check runs.
                if(clipboardMode != 2) {
                    return false;
                }
                // Comparing two booleans allows a paste only when source and target sit on the
                // same side of the other-programs boundary: both inside, or both outside.
                return AppsUtils.isBelowOtherProgramsFolder(currentNode) == AppsUtils.isBelowOtherProgramsFolder(clipboardNode);
            }
        };
    }

    @Override
    protected void addUserActionsToFolderNewList(
            UserActionList folderNewActionList, FolderTreeDataNode folderNode, TreeDataNodeSelection selection) {
        // The New program entry needs both the subtree and the modify permission; otherwise this
        // override adds nothing to the list.
        if(AppsUtils.isBelowOtherProgramsFolder(folderNode) && hasModifyPermission()) {
            folderNewActionList.add(new NewProgramUserAction(getUIContext(), folderNode));
        }
    }

    @Override
    protected boolean createDefaultNewFolderUserAction(TreeDataNodeSelection processedSelection) {
        // The default New folder action is hidden for two of the fixed folder IDs and offered on
        // every other node.
        return processedSelection.getCurrentNode().getObjectID() != 5101L
            && processedSelection.getCurrentNode().getObjectID() != 5103L;
    }

    @Override
    protected boolean isElementEditingPermitted(TreeDataNodeSelection processedSelection) {
        return hasModifyPermission();
    }

    private boolean hasModifyPermission() {
        // The permission is looked up on each call; this class keeps no cached result.
        return com.calnolio.permission.SecurityManager.current().hasPermission(SarahPermissions.AppsPermissions.MODIFY_APPS);
    }


}
