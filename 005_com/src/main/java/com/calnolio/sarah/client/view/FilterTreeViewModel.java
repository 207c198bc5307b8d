/*
 * Narrows a TreeViewModel to the children a NodeFilter accepts, re-indexing them so the view sees
 * only valid children in their original order. Each of the three methods rescans every child of
 * the parent on every call.
 */
package com.calnolio.sarah.client.view;

import com.calnolio.sarah.shared.datamodel.TreeDataModel;

public class FilterTreeViewModel extends TreeViewModel {

    public interface NodeFilter {
        boolean isValidNode(Object node);
    }

    private final NodeFilter nodeFilter;

    public FilterTreeViewModel(TreeDataModel delegateModel, NodeFilter nodeFilter) {
        super(delegateModel);
        this.nodeFilter = nodeFilter;
    }

    /**
     * Counts only valid children until the requested position is reached. For children [a invalid,
     * b, c invalid, d], index 1 returns d and index 2 throws IndexOutOfBoundsException.
     */
    @Override
    public Object getChild(Object node, int index) {
        int c = 0;
        int childCount = super.getChildCount(node);
        for (int i = 0; i < childCount; i++) {
            Object child = super.getChild(node, i);
            if (!nodeFilter.isValidNode(child)) {
                continue;
            }
            if (c++ == index) {
                return child;
            }
        }
        throw new IndexOutOfBoundsException();
    }

    @Override
    public int getChildCount(Object node) {
        int c = 0;
        int childCount = super.getChildCount(node);
        for (int i = 0; i < childCount; i++) {
            Object child = super.getChild(node, i);
            if (nodeFilter.isValidNode(child)) {
                c++;
            }
        }
        return c;
    }

    /**
     * Returns the filtered position, so d in that example gives 1; an invalid or absent child
     * gives -1.
     */
    @Override
    public int getIndexOfChild(Object node, Object child) {
        int c = 0;
        int childCount = super.getChildCount(node);
        for (int i = 0; i < childCount; i++) {
            Object nthChild = super.getChild(node, i);
            if (!nodeFilter.isValidNode(nthChild)) {
                continue;
            }
            if (nthChild.equals(child)) {
                return c;
            }
            c++;
        }
        return -1;
    }
}
