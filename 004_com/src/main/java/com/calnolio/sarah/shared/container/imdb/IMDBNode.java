package com.calnolio.sarah.shared.container.imdb;

import com.calnolio.identifiable.shared.datamodel.TreeDataNode;
import com.calnolio.lisa.util.Resources;

import java.io.Serializable;
import java.util.List;

import ln.base_data.Data;
import ln.base_data.i18n.UIName;
import ln.base_data.uri.URIPath;

import org.jetbrains.annotations.NotNull;

/**
 * Transfer container for IMDB tree nodes.
 *
 */
public class IMDBNode implements Serializable {

    /**
     * The parent is not part of the constructor. It stays null for roots and until setParent is
     * called.
     */
    private IMDBNode parent;

    /**
     * LNID value that specifies a fake node generated artificially for the transfer from server to client.
     */
    public static final int FAKE_NODE_LNID = Integer.MIN_VALUE;
    
    /**
     * The maximum number of children.
     */
    public static final int MAX_CHILDREN_COUNT = 80;

    private final int lnid;

    /**
     * childCount is fixed at construction and is independent of children. The list stays null
     * until setChildren, and its size may differ from childCount.
     */
    private final int childCount;
    
    private List<IMDBNode> children; 

    private final String type;

    private final String name;

    private Data value;

    /**
     * @param lnid      {@link #getLNID()}
     * @param childCount {@link #getChildCount()}
     * @param type      {@link #getType()}
     * @param name      {@link #getName()}
     * @param value     {@link #getValue()}
     */
    public IMDBNode(final int lnid, final int childCount, String type, String name, @NotNull Data value) {
        // The NotNull annotation is not checked at runtime, so a null value is stored as given.
        this.lnid = lnid;
        this.childCount = childCount;
        this.type = type;
        this.name = name;
        this.value = value;
    }

    public void setParent(IMDBNode node){
        parent=node;
    }
    public IMDBNode getParentNode(){
        return parent;
    }
    public int getChildCount(){
        return childCount;
    }
    
    public List<IMDBNode> getChildren(){
        return children;
    }
    public void setChildren(List<IMDBNode> children){
        this.children=children;
    }
    /**
     * String concatenation prints "null" for a missing type, name or value instead of throwing.
     */
    public String toString(){
        return type+" "+name+": "+value;
    }

    /**
     * The unique id for this node container.
     *
     * @return IMDB LNID of this node
     */
    public int getLNID() {
        return lnid;
    }

    /**
     * Name of the IMDB class this node is created for.
     *
     * @return the type name
     */
    public String getType() {
        return type;
    }

    /**
     * Name of this node used for differentiation from other nodes on the same relation level.
     *
     * @return the node name
     */
    public String getName() {
        return name;
    }

    /**
     * Value stored for the {@link #getLNID()} and associated {@link #getName()}-{@link #getType()}
     * combination.
     *
     * @return the node value
     */
    @NotNull
    public Data getValue() {
        return value;
    }

    /**
     * Sets the value of the node.
     * 
     * @param value the value to set
     */
    public void setValue(@NotNull Data value) {
        this.value = value;
    }
    
    public static TreeDataNode getNoDatabaseTreeDataNode() {
        // The user object is the shared NO_DATABASES_USER_OBJECT constant, so this placeholder can
        // be recognised by that value rather than by its label.
        final TreeDataNode noDatabaseNode = new TreeDataNode(-1L, UIName.DE("[Keine Datenbanken vorhanden]"), null, URIPath.NIL);
        noDatabaseNode.setUserObject("defaultUserObject", IMDBContainer.NO_DATABASES_USER_OBJECT);
        noDatabaseNode.setRowFormatID(Resources.FORMAT_CONTENT_GRAY);
        return noDatabaseNode;
    }
}
