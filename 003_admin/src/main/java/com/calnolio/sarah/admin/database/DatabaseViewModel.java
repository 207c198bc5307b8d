/*
 * Tree model for the database explorer that reports a single placeholder child for some nodes that
 * have no real children. An empty database root then shows the shared "no databases" node instead
 * of appearing empty. getChildCount and getChild must agree on this: a count of 1 for the empty
 * root matches the placeholder returned at index 0. After every total reset the whole tree is
 * expanded again.
 */
package com.calnolio.sarah.admin.database;

import com.calnolio.identifiable.shared.datamodel.TreeDataNode;
import com.calnolio.lisa.applicationframe.context.ExplorerContext;
import com.calnolio.lisa.widgets.treetable.LNTreeTableExpansionController;
import com.calnolio.sarah.client.view.ExplorerTreeViewModel;
import com.calnolio.sarah.shared.SarahKeys;
import com.calnolio.sarah.shared.container.imdb.IMDBNode;
import com.calnolio.sarah.shared.datamodel.TreeDataModel;
import com.calnolio.sarah.shared.misc.ModelSessionKey;

import ln.base_util.Util;

public class DatabaseViewModel extends ExplorerTreeViewModel {

public DatabaseViewModel(TreeDataModel treeDataModel, ExplorerContext context) {
    super(treeDataModel, context);
}

@Override
public Object getChild(Object parent, int index) {
    if (parent instanceof TreeDataNode) {
        TreeDataNode tnode = (TreeDataNode) parent;

        // All three must hold: no real children, index 0 and the database root object ID. Example:
        // an empty root with index 0 yields the placeholder, while the same root with one real
        // child falls through to the superclass.
        if (tnode.getChildCount() == 0 && index == 0 && tnode.getObjectID() == SarahKeys.ObjectIDs.DATABASE_ROOT_OID) {
            return IMDBNode.getNoDatabaseTreeDataNode();
        }
    }
    return super.getChild(parent, index);
}

@Override
public int getChildCount(Object parent) {
    if (parent instanceof TreeDataNode) {
        TreeDataNode treeDataNode = (TreeDataNode) parent;

        // A node whose default user object equals Integer 28 and that has no real children reports
        // one child.
        if (Util.equals(treeDataNode.getUserObject("defaultUserObject"),
                Integer.valueOf(28))
                && treeDataNode.getChildCount() == 0) {
            return 1;
        } else if (treeDataNode.getObjectID() == SarahKeys.ObjectIDs.DATABASE_ROOT_OID
                && treeDataNode.getChildCount() == 0
                && treeDataNode.getUserObject("defaultUserObject") != "noDatabases"
                && !(treeDataNode.getUserObject("defaultUserObject") instanceof ModelSessionKey)) {
            return 1;
        }
    }
    return super.getChildCount(parent);
}

@Override
public void fireTreeTableTotalReset() {
    super.fireTreeTableTotalReset();
    // Runs after the superclass reset, so the rebuilt tree is opened fully instead of collapsing.
    getContext().expandPathes(new LNTreeTableExpansionController.ExpandAll());
}
}
