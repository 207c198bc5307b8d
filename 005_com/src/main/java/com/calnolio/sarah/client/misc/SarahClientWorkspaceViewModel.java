/*
 * Wraps a workspace tree model and shows a pruned copy of its tree, labelling two task-list
 * folders with counts taken from two per-user task models. The constructor builds that copy into
 * workspaceRoot, keeping only subtrees that contain a WorkspaceElementTreeDataNode, and then sets
 * the count suffixes. Every change event from a listened model repeats the rebuild and then fires
 * a total reset. activate registers this instance on the task models before the superclass
 * activation, and deactivate unregisters it the same way. A static map hands out one activated
 * instance per workspace model, while the admin variant is built without task models.
 */
package com.calnolio.sarah.client.misc;

import com.calnolio.identifiable.shared.datamodel.TreeDataNode;
import com.calnolio.sarah.client.communication.SarahAccessBridge;
import com.calnolio.sarah.client.communication.framework.datamodel.DataModelAccess;
import com.calnolio.sarah.client.view.TreeViewModel;
import com.calnolio.sarah.shared.communication.datamodel.UserIndividualTasksModelGenerator;
import com.calnolio.sarah.shared.datamodel.DataModelEvent;
import com.calnolio.sarah.shared.datamodel.TreeDataModel;
import com.calnolio.sarah.shared.datamodel.task.TaskTreeDataNode;
import com.calnolio.sarah.shared.datamodel.task.TaskUserIndividualDataModelGeneratorParameter;
import com.calnolio.sarah.shared.workspace.WorkspaceElementTreeDataNode;

import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SarahClientWorkspaceViewModel extends TreeViewModel {

    /**
     * Task model for state 1; null in the admin variant, where activate and deactivate skip it.
     */
    private final TreeDataModel primaryTaskModel;
    private final TreeDataModel secondaryTaskModel;

    /**
     * Displayed root, replaced by a new pruned copy on every rebuild, so callers must not keep an
     * old reference across change events.
     */
    private TreeDataNode workspaceRoot;

    /**
     * Filled only by getOrCreateActivatedSarahClientWorkspaceViewModel, keyed by the workspace
     * model instance, and no entry is ever removed in this class.
     */
    private static Map<TreeDataModel,SarahClientWorkspaceViewModel> activatedViewModels = new HashMap<>();

    public static SarahClientWorkspaceViewModel createSarahClientWorkspaceViewModel(TreeDataModel workspaceModel) {
        // Builds the two task models for task states 1 and 2 of the current user but does not
        // activate the view model, so it receives no change events until activate is called.
        return new SarahClientWorkspaceViewModel(workspaceModel, createTaskModel((byte) 1), createTaskModel((byte) 2));
    }

    public static SarahClientWorkspaceViewModel getOrCreateActivatedSarahClientWorkspaceViewModel(TreeDataModel workspaceModel) {
        // A cached instance was activated when it was stored, so it is returned as is without a
        // second activate.
        if(activatedViewModels.containsKey(workspaceModel)) {
            return activatedViewModels.get(workspaceModel);
        } else {
            SarahClientWorkspaceViewModel viewModel = createSarahClientWorkspaceViewModel(workspaceModel);
            // Activation happens before the instance is stored, so the map only ever holds
            // activated view models.
            viewModel.activate();
            activatedViewModels.put(workspaceModel, viewModel);
            return viewModel;
        }
    }

    public static SarahClientWorkspaceViewModel createAdminClientWorkspaceViewModel(TreeDataModel adminWorkspaceModel) {
        // Null task models make activate and deactivate register only with the workspace model
        // through the superclass.
        SarahClientWorkspaceViewModel viewModel =  new SarahClientWorkspaceViewModel(adminWorkspaceModel, null, null);
        viewModel.activate();
        return viewModel;
    }

    private SarahClientWorkspaceViewModel(TreeDataModel workspaceModel, TreeDataModel primaryTaskModel, TreeDataModel secondaryTaskModel) {
        super(workspaceModel);

        this.primaryTaskModel = primaryTaskModel;
        this.secondaryTaskModel = secondaryTaskModel;
        // Must run after both task fields are set, because the suffix update counts tasks in them.
        rebuildRoot();
    }

    @Override
    public TreeDataNode getRoot() {
        return this.workspaceRoot;
    }

    /**
     * To activate this view model and register at the datamodels
     */
    @Override
    public void activate() {
        if(primaryTaskModel != null) {
            DataModelAccess.addDataModelListener(primaryTaskModel, this);
        }
        if(secondaryTaskModel != null) {
            DataModelAccess.addDataModelListener(secondaryTaskModel, this);
        }
        super.activate();
    }

    @Override
    public void deactivate() {
        if(primaryTaskModel != null) {
            DataModelAccess.removeDataModelListener(primaryTaskModel, this);
        }
        if(secondaryTaskModel != null) {
            DataModelAccess.removeDataModelListener(secondaryTaskModel, this);
        }
        super.deactivate();
    }


    public WorkspaceElementTreeDataNode getNodeFromSectionKey(String key) {
        // Searches the displayed pruned tree rather than the model's full tree, so a section
        // dropped by pruning is not found.
        return findSectionNode(getRoot(), key);
    }


    /**
     * Called when one of the listened data models changes; rebuilds the filtered tree.
     *
     * @param evt triggering Event, can be ignored here
     */
    @Override
    public void dataModelChanged(DataModelEvent evt) {
        // The root is rebuilt before the reset is fired, so listeners reading getRoot during the
        // reset see the new tree.
        rebuildRoot();
        fireTreeTableTotalReset();
    }
    private void rebuildRoot() {
        // modelRoot comes from the superclass and holds the full workspace tree that is copied
        // here.
        this.workspaceRoot = copyPrunedTree((TreeDataNode) super.modelRoot);
        updateSectionSuffixes();
    }


    /**
     * Recurses bottom-up, so a child is judged after its own subtree is pruned. For example, a
     * plain folder holding only plain leaves loses all its leaves, then has zero children and is
     * dropped itself. The node passed in is always returned, even when it ends up empty.
     */
    private TreeDataNode copyPrunedTree(TreeDataNode baseNode) {
        TreeDataNode copiedNode = baseNode.stripToTreeDataNode();
        for (TreeDataNode child : baseNode.getChildren()) {
            TreeDataNode copiedChild = copyPrunedTree(child);
            if(copiedChild instanceof WorkspaceElementTreeDataNode) {
                //This removes empty Nodes which aren't Section Elements.
                copiedNode.addChild(copiedChild);
            } else if(copiedChild.getChildCount() > 0){
                copiedNode.addChild(copiedChild);
            }
        }
        return copiedNode;
    }


    private static TreeDataModel createTaskModel(byte taskState) {
        // The parameter ties the generated model to the current user's object ID and to the
        // requested task state.
        TaskUserIndividualDataModelGeneratorParameter parameter = new TaskUserIndividualDataModelGeneratorParameter(UserIndividualTasksModelGenerator.class, getAccessBridge().getUser().getObjectID(), taskState);
        return (TreeDataModel) DataModelAccess.get(UserIndividualTasksModelGenerator.class, parameter);
    }

    private static SarahAccessBridge getAccessBridge() {
        // Fetches the bridge singleton inside a privileged block, so the lookup runs with this
        // class's own permissions.
        return AccessController.doPrivileged((PrivilegedAction<SarahAccessBridge>) SarahAccessBridge::getInstance);
    }

    private void updateSectionSuffixes() {
        // 3804 and 3805 are the representants of the folders showing the two task lists
        WorkspaceElementTreeDataNode primaryNode = (WorkspaceElementTreeDataNode) getRoot().searchFirstRepresentant(3804L);
        WorkspaceElementTreeDataNode secondaryNode = (WorkspaceElementTreeDataNode) getRoot().searchFirstRepresentant(3805L);
        if(primaryNode != null) {
            // The count goes into parentheses after the folder name. Five tasks with two of them
            // in state 2 give "(3)".
            primaryNode.setNameSuffix("("+ countOpenTasks(primaryTaskModel, true)+")");
        }
        if(secondaryNode != null) {
            secondaryNode.setNameSuffix("("+ countOpenTasks(secondaryTaskModel, true)+")");
        }
    }

    /**
     *
     * @param model a Task List
     * @param onlyOpenTasks whether tasks with state 2 are left out of the count
     * @return the number of Elements in the tasklist
     */
    private int countOpenTasks(TreeDataModel model, boolean onlyOpenTasks){
        // Counts only the direct children of the model root, and each one must be a
        // TaskTreeDataNode for the cast below.
        List<TreeDataNode> children = model.getRoot().getChildren();
        if(!onlyOpenTasks)
            return children.size();

        int counter = children.size();

        for (TreeDataNode child :children) {
            // Each child in state 2 lowers the total by one.
            if(((TaskTreeDataNode)child).getTaskState().byteValue() == 2) {
                counter--;
            }
        }
        return counter;
    }

    /**
     * Depth-first pre-order search that returns the first node whose section class key equals
     * sectionKey, or null when none matches. Nodes without a section class are skipped but their
     * children are still searched.
     */
    private WorkspaceElementTreeDataNode findSectionNode(TreeDataNode baseNode, String sectionKey) {
        if(baseNode instanceof WorkspaceElementTreeDataNode
                && ((WorkspaceElementTreeDataNode)baseNode).getSectionClass()!=null
                && ((WorkspaceElementTreeDataNode)baseNode).getSectionClass().getKey().equals(sectionKey))
            return (WorkspaceElementTreeDataNode) baseNode;

        for (TreeDataNode child : baseNode.getChildren()) {
            WorkspaceElementTreeDataNode res = findSectionNode(child, sectionKey);
            if(res != null)
                return res;
        }
        return null;
    }
}
