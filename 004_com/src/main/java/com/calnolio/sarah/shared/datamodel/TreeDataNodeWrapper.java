/*
 * Presents an existing TreeDataNode under a second object that can be used wherever a TreeDataNode
 * is expected. Each overridden query, change and tree operation is passed straight to the wrapped
 * node. The wrapper's own inherited state is filled with a placeholder at construction and the
 * overridden methods read none of it, so identity, name, symbol, children and parent are those of
 * the wrapped node. Because setNodeToWrap can replace the target at any time, one wrapper instance
 * can be pointed at a different node without callers changing their reference.
 */
package com.calnolio.sarah.shared.datamodel;

import com.calnolio.identifiable.shared.datamodel.IdentifiableView;
import com.calnolio.identifiable.shared.datamodel.TreeDataNode;
import com.calnolio.identifiable.shared.datamodel.Updatable;

import java.util.List;

import ln.base_data.Data;
import ln.base_data.locale.DisplayDataFormatContextManager;
import ln.base_data.other.Symbol;
import ln.base_data.text.Name;
import ln.base_data.text.NameData;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class TreeDataNodeWrapper extends TreeDataNode {

    /**
     * The target of all delegation; it is never null, since both the constructor and setNodeToWrap
     * reject null before assigning it.
     */
    private TreeDataNode wrappedNode;

    public TreeDataNodeWrapper(@NotNull TreeDataNode node) {
        // The superclass needs a name, so a nil name and an empty string are passed; the
        // delegating methods never consult this base state.
        super(Name.NIL, "");
        // The @NotNull annotation is not enforced at runtime, so this check makes a null argument
        // fail here with IllegalArgumentException rather than at the first delegated call.
        if (node == null) throw new IllegalArgumentException("node must not be null");
        wrappedNode = node;
    }

    /**
     * Points the wrapper at another node; later calls, including equals and hashCode, answer for
     * the new node, so the wrapper's hash code changes with its target.
     */
    public void setNodeToWrap(@NotNull TreeDataNode node) {
        if (node == null) throw new IllegalArgumentException("node must not be null");
        wrappedNode = node;
    }

    public @NotNull TreeDataNode getWrappedNode() {
        return wrappedNode;
    }

    @Override
    public @NotNull IdentifiableView strip() {
        return wrappedNode.strip();
    }

    @Override
    public long getObjectID() {
        return wrappedNode.getObjectID();
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        // A wrapper argument is unwrapped first so two wrappers around equal nodes compare equal;
        // for example wrapper(A).equals(wrapper(A)) becomes A.equals(A).
        if(obj instanceof TreeDataNodeWrapper) {
            obj = ((TreeDataNodeWrapper) obj).wrappedNode;
        }
        return wrappedNode.equals(obj);
    }

    @Override
    public int hashCode() {
        // Delegates to match equals, which compares wrapped nodes, so equal wrappers share a hash
        // code.
        return wrappedNode.hashCode();
    }

    @Override
    public String getName() {
        return wrappedNode.getName();
    }

    @Override
    public void setNameData(NameData nameData) {
        wrappedNode.setNameData(nameData);
    }

    @Override
    public String getDelegateClass() {
        return wrappedNode.getDelegateClass();
    }

    @Override
    public Object clone() {
        // The copy comes from the wrapped node and is not itself a wrapper.
        return wrappedNode.clone();
    }

    @Override
    public void setDelegateClass(String delegateClass) {
        wrappedNode.setDelegateClass(delegateClass);
    }

    @Override
    public Object getUserObject(String key) {
        return wrappedNode.getUserObject(key);
    }

    @Override
    public void setUserObject(String key, Object userObject) {
        wrappedNode.setUserObject(key, userObject);
    }

    @Override
    public @NotNull Data toData() {
        return wrappedNode.toData();
    }

    @Override
    public String toString() {
        // this::toData resolves to the wrapped node's data, so the display string is that of the
        // wrapped node.
        return DisplayDataFormatContextManager.toDisplayString(this::toData);
    }

    @Override
    public @NotNull NameData getNameData() {
        return wrappedNode.getNameData();
    }

    @Override
    public void addChild(TreeDataNode child) {
        wrappedNode.addChild(child);
    }

    @Override
    public void insertChild(int index, TreeDataNode child) {
        wrappedNode.insertChild(index, child);
    }

    @Override
    public TreeDataNode getChild(int childIndex) {
        return wrappedNode.getChild(childIndex);
    }

    @Override
    public void removeChild(@NotNull TreeDataNode child) {
        wrappedNode.removeChild(child);
    }

    @Override
    public void setParent(TreeDataNode parent) {
        wrappedNode.setParent(parent);
    }

    @Override
    public TreeDataNode getParent() {
        return wrappedNode.getParent();
    }

    @Override
    public int getIndexOfChild(TreeDataNode child) {
        return wrappedNode.getIndexOfChild(child);
    }

    @Override
    public void setSymbol(@NotNull Symbol symbol) {
        wrappedNode.setSymbol(symbol);
    }

    /**
     * Reads the symbol from the wrapped node through its public getSymbol rather than from
     * inherited state.
     */
    protected Symbol doGetSymbol() {
        return wrappedNode.getSymbol();
    }

    @Override
    public int getRowFormatID() {
        return wrappedNode.getRowFormatID();
    }

    @Override
    public void setRowFormatID(int rowFormatID) {
        wrappedNode.setRowFormatID(rowFormatID);
    }

    @Override
    public int getChildCount() {
        return wrappedNode.getChildCount();
    }

    @Override
    public void setSortChildren(boolean sortChildren) {
        wrappedNode.setSortChildren(sortChildren);
    }

    @Override
    public void updateBy(Updatable updateData) {
        wrappedNode.updateBy(updateData);
    }

    @Override
    public boolean sortChildren() {
        return wrappedNode.sortChildren();
    }

    @Override
    public List<TreeDataNode> searchAllNodes(long objectID) {
        return wrappedNode.searchAllNodes(objectID);
    }

    @Override
    public TreeDataNode searchFirstRepresentant(long objectID) {
        return wrappedNode.searchFirstRepresentant(objectID);
    }

    @Override
    public TreeDataNode getChildForObjectID(long objectID) {
        return wrappedNode.getChildForObjectID(objectID);
    }

    @Override
    public TreeDataNode[] getPathToRoot() {
        return wrappedNode.getPathToRoot();
    }

    @Override
    public TreeDataNode stripToTreeDataNode() {
        return wrappedNode.stripToTreeDataNode();
    }
}
