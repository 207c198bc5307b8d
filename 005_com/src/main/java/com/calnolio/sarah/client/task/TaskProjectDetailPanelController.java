/*
 * Supplies the detail panel for task project trees. For a selected explorer node, it resolves the
 * detail-section class names through TreeSectionDetailPanelController and loads those classes by
 * reflection. Before each section model is used, the controller prepares it. Preparation walks
 * from the selected node up through its tree parents to the nearest task or project folder node to
 * get the project OID. It also attaches a taskable context when the selection itself is a task
 * node.
 */
package com.calnolio.sarah.client.task;

import com.calnolio.identifiable.shared.datamodel.IdentifiableView;
import com.calnolio.identifiable.shared.datamodel.TreeDataNode;
import com.calnolio.lisa.applicationframe.section.detailpanel.AbstractDetailPanelController;
import com.calnolio.lisa.applicationframe.section.detailpanel.DPSection;
import com.calnolio.lisa.applicationframe.section.detailpanel.DPSectionModel;
import com.calnolio.sarah.client.task.widgets.TaskableDPSectionModel;
import com.calnolio.sarah.client.task.widgets.TaskableViewContext;
import com.calnolio.sarah.client.tree.TreeSectionDetailPanelController;
import com.calnolio.sarah.client.view.DefaultDPSectionModel;
import com.calnolio.sarah.shared.datamodel.task.TaskProjectFolderTreeDataNode;
import com.calnolio.sarah.shared.datamodel.task.TaskTreeDataNode;
import com.calnolio.sarah.shared.misc.DPSectionJavaClassNameInfo;

import java.util.ArrayList;
import java.util.List;

import ln.base_data.Data;
import ln.base_data.text.Text;
import ln.base_log.Logger;

import org.jetbrains.annotations.Nullable;

public class TaskProjectDetailPanelController extends AbstractDetailPanelController {
    /**
     * {@inheritDoc}
     */
    @Override
    public List<Class<? extends DPSection>> getCurrentDPSectionClassList(Object currentExplorerNode) {
        // Only identifiable view objects carry the object ID that the class-name lookup needs. Any
        // other selection, including null, yields null, which means no sections.
        if (!(currentExplorerNode instanceof IdentifiableView)) {
            return null;
        }
        final IdentifiableView viewObject = (IdentifiableView) currentExplorerNode;
        // An object ID of -1 is treated like an absent object, and no sections are offered for it.
        if (viewObject.getObjectID() == -1L) {
            return null;
        }
        final DPSectionJavaClassNameInfo classNameInfo =
                TreeSectionDetailPanelController.getDpsectionJavaClassNames(viewObject);
        if (classNameInfo == null) {
            return null;
        }
        // Class names are resolved on every call, and a null name array also gives null.
        return loadDPSectionClasses(classNameInfo.getClassNames());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void configureDPSectionModel(DPSectionModel model, boolean explorerExpected) {
        if (model instanceof DefaultDPSectionModel) {
            // Provide the OID of the project tree node for this model.
            ((DefaultDPSectionModel) model).setTreeOID(findProjectOID(model));
        }
        // The two type checks are independent, so a model of both types receives both the tree OID
        // and the task context.
        if (model instanceof TaskableDPSectionModel) {
            // Add context describing the selected task node.
            TaskTreeDataNode aNode = findTaskNode(model);
            // The context is set only when the selected node itself is a task node; otherwise the
            // model keeps whatever context it had.
            if (aNode != null) {
                ((TaskableDPSectionModel) model).setTaskableContext(new TaskableViewContext(aNode.getObjectID(),
                        TaskNodeUtil.isReadOnlyTaskNode(aNode)));
            }
        }
    }

    /**
     * Climbs parents from the selected node until it meets a task node or a project folder node,
     * and returns that node's project OID. The walk ends with -1 if it runs past the root or
     * reaches a node that is not a TreeDataNode. Example: a plain tree node whose parent is a
     * project folder returns that folder's project OID after one step.
     */
    private long findProjectOID(DPSectionModel model) {
        Object previousNode = model.getContext().getCurrentExplorerNode();
        while (previousNode != null &&
               !(previousNode instanceof TaskTreeDataNode) &&
               !(previousNode instanceof TaskProjectFolderTreeDataNode)) {
            if (previousNode instanceof TreeDataNode) {
                previousNode = ((TreeDataNode) previousNode).getParent();
            } else {
                previousNode = null;
            }
        }
        if (previousNode instanceof TaskProjectFolderTreeDataNode) {
            return ((TaskProjectFolderTreeDataNode) previousNode).getProjectOID();
        }
        // Here the loop stopped on a task node, so the cast holds; null means no matching ancestor
        // was found.
        return previousNode != null ? ((TaskTreeDataNode) previousNode).getProjectOID() : -1L;
    }

    @Nullable
    private List<Class<? extends DPSection>> loadDPSectionClasses(String[] classNames) {
        if (classNames == null) {
            return null;
        }
        List<Class<? extends DPSection>> classes = new ArrayList<Class<? extends DPSection>>(classNames.length);
        for (String className : classNames) {
            try {
                // A name that cannot be loaded is logged and skipped, so the returned list may
                // hold fewer entries than the array.
                classes.add((Class<? extends DPSection>) Class.forName(className));
            } catch (ClassNotFoundException e) {
                Logger.fatal((Data) Text.NIL, e);
            }
        }
        return classes;
    }

    /**
     * Unlike findProjectOID, this looks only at the selected node and not its ancestors, and
     * returns null for anything else.
     */
    private TaskTreeDataNode findTaskNode(DPSectionModel model) {
        Object previousNode = model.getContext().getCurrentExplorerNode();
        if (previousNode instanceof TaskTreeDataNode) {
            return (TaskTreeDataNode) previousNode;
        }
        return null;
    }
}
