/*
 * Configures the task-management explorer tree as one column without label rows. The tree shows
 * two levels at first and hides the DOM root node.
 */
package com.calnolio.sarah.admin.taskmanagement;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.base.section.DOMExplorerConfig;

/**
 * Admin only[TaskManagement]: hides first row of tree
 */
public class TaskManagementExplorerConfig implements DOMExplorerConfig {

    @Override
    public int getColumnCount(final DOMUIContext context) {
        return 1;
    }

    @Override
    public int getColumnLabelRowCount() {
        return 0;
    }

    @Override
    public Object getColumnLabel(final int row, final int column) {
        return null;
    }

    @Override
    public int getShowLevelNumber() {
        return 2;
    }

    @Override
    public boolean isRootVisible(final AbstractDOMNode root) {
        // Only the DOM root node itself is hidden; any other node passed in as root stays visible.
        if (root.equals(root.getDOMRootNode())) {
            return false;
        }
        return true;
    }
}
