package com.calnolio.sarah.shared.misc;

import com.calnolio.identifiable.shared.datamodel.TreeDataNode;

import ln.base_data.text.NameData;
import ln.base_data.uri.URIPath;

import org.jetbrains.annotations.NotNull;

/**
 * Tree node of a link: it sits in the tree with the given OID and points to the node it links to
 * (its owner).
 */
public class LinkTreeDataNode extends TreeDataNode {

    private final long treeOID;
    private final TreeDataNode owner;

    public LinkTreeDataNode(long treeOID, long objectID, @NotNull NameData name, String delegateClass, URIPath uriPath,
                            TreeDataNode owner) {
        super(objectID, name, delegateClass, uriPath);
        this.treeOID = treeOID;
        this.owner = owner;
    }

    /**
     * @return the OID of the tree that holds the link
     */
    public long getTreeOID() {
        return treeOID;
    }

    /**
     * @return the section key of the tree that holds the link
     */
    public String getTreeSectionKey() {
        return TreeSectionClass.createSectionKey(treeOID);
    }

    /**
     * @return the node the link points to
     */
    public TreeDataNode getOwner() {
        return owner;
    }
}
