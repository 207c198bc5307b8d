package com.calnolio.sarah.client.task;

import com.calnolio.identifiable.shared.datamodel.TreeDataNode;
import com.calnolio.sarah.shared.datamodel.task.TaskTreeDataNode;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * Lookup table for {@link TaskExplorerRowObject row objects} of the task explorer.
 */
public final class TaskExplorerRowObjectCache {

    private final Map<TreeDataNode, TaskExplorerRowObject> rowObjects = new HashMap<TreeDataNode, TaskExplorerRowObject>();

    private final TaskExplorerViewModel viewModel;

    // Package private
    TaskExplorerRowObjectCache(TaskExplorerViewModel viewModel) {
        this.viewModel = viewModel;
    }

    // Package private
    @NotNull
    TaskExplorerRowObject getRowObject(TreeDataNode node) {
        TaskExplorerRowObject obj = rowObjects.get(node);
        if (obj == null) {
            obj = createRowObject(node);
            rowObjects.put(node, obj);
        }
        return obj;
    }

    /**
     * Clear the cache
     */
    public void clear() {
        this.rowObjects.clear();
    }

    /**
     * Determine the visible children of the given folder node.
     *
     * @param folderNode the parent node
     * @return the visible children
     */
    @NotNull
    public Collection<TreeDataNode> getChildren(TreeDataNode folderNode) {
        return viewModel.visibleChildren(folderNode);
    }

    @NotNull
    private TaskExplorerRowObject createRowObject(TreeDataNode node) {
        if (node instanceof TaskTreeDataNode) {
            return new TaskNodeRowObject((TaskTreeDataNode) node);
        } else {
            return new TaskFolderRowObject(this, node);
        }
    }
}
