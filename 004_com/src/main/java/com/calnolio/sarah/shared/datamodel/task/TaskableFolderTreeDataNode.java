/*
 * Builds a new tree node from an existing one, copying its id, name data, delegate class, taskable
 * component configuration and URI path. It adds a fixed flag for the consolidated financial
 * statement context.
 */
package com.calnolio.sarah.shared.datamodel.task;

import com.calnolio.identifiable.shared.datamodel.TreeDataNode;

public class TaskableFolderTreeDataNode extends TreeDataNode {

    private final boolean consolidatedContext;

    public TaskableFolderTreeDataNode(TreeDataNode tdn, boolean consolidatedContext) {
        super(tdn.getObjectID(), tdn.getNameData(), tdn.getDelegateClass(), tdn.getTaskableComponentConfiguration(),
                tdn.getUriPath());
        // Set once here and never changed afterwards.
        this.consolidatedContext = consolidatedContext;
    }

    /**
     * @return is this a node modeling a consolidated financial statement context?
     */
    public boolean isConsolidatedFinancialStatementContext() {
        return consolidatedContext;
    }
}
