/*
 * Remote entry points that create, update and link tree nodes. Each method resolves its objects by
 * ID through IdentifiableManager.current() and casts them to the node type it needs. New nodes are
 * first attached to their parent and then given a name, and URL nodes are given their URL after
 * that. Linking reuses existing objects as extra children instead of copying them. A failed lookup
 * is rethrown as ServerAccessException.
 */
package com.calnolio.sarah.servlet.communication.imdb.servlet;

import com.calnolio.identifiable.database.model.DefaultIdentifiable;
import com.calnolio.identifiable.database.model.IdentifiableManager;
import com.calnolio.identifiable.server.modelaccess.IdentifiableNotFoundException;
import com.calnolio.identifiable.shared.datamodel.IdentifiableView;
import com.calnolio.identifiable.shared.datamodel.TreeDataNode;
import com.calnolio.lisa.applicationframe.navigation.NavigationPoint;
import com.calnolio.sarah.database.model.nodetype.NodeMetaInfo;
import com.calnolio.sarah.database.model.tree.Node;
import com.calnolio.sarah.database.model.tree.TaskableFolderNode;
import com.calnolio.sarah.database.model.tree.UpdatableNode;
import com.calnolio.sarah.database.model.tree.UrlNode;
import com.calnolio.sarah.servlet.communication.framework.AbstractIMDBServlet;
import com.calnolio.sarah.shared.communication.framework.ServerAccessException;
import com.calnolio.sarah.shared.communication.servlet.imdb.NodeServlet;

import ln.base_data.other.Symbol;
import ln.base_data.text.Name;
import ln.base_data.text.NameData;
import ln.modeling.node.NodeID;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class NodeServletImpl extends AbstractIMDBServlet implements NodeServlet {

    /**
     * The node type ID selects the NodeMetaInfo, which builds the concrete node; the parent must
     * be a Node, and the new node is added as its child before it is named.
     */
    public void createNode(NodeID nodeType, long parentNodeID, Name name) throws ServerAccessException {
        try {
            Node parent = (Node)IdentifiableManager.current().getIdentifiable(parentNodeID);
            NodeMetaInfo nodeMetaInfo = NodeMetaInfo.getNodeMetaInfo(nodeType);
            Node node = nodeMetaInfo.createNode();
            parent.addChild(node);
            node.setName((NameData)name);
        } catch (IdentifiableNotFoundException e) {
            throw new ServerAccessException(e);
        }
    }

    /**
     * The object must be both a DefaultIdentifiable, for the name, and an UpdatableNode, for the
     * row format and symbol. The name is written on every call, and the other two fields only when
     * a value is supplied.
     */
    public void updateNode(long nodeID, @NotNull NameData name, @Nullable Integer rowFormatID, @NotNull Symbol symbol) throws ServerAccessException {
        try {
            DefaultIdentifiable node = (DefaultIdentifiable)IdentifiableManager.current().getIdentifiable(nodeID);
            UpdatableNode updateNode = (UpdatableNode)node;
            // A null rowFormatID keeps the current row format.
            if(rowFormatID != null) {
                updateNode.setRowFormatID(rowFormatID);
            }
            // A NIL symbol keeps the current symbol.
            if(!symbol.isNIL()) {
                updateNode.setSymbol(symbol);
            }
            node.setName(name);
        } catch (IdentifiableNotFoundException e) {
            throw new ServerAccessException(e);
        }
    }

    @NotNull
    public NavigationPoint[] readNavigationPointPath(long nodeID) {
        Node node = (Node)IdentifiableManager.current().getIdentifiableThrowRuntimeException(nodeID);
        return node.createNavigationPointPath();
    }

    public void createUrlNode(long parentNodeID, @NotNull NameData name, String url) throws ServerAccessException {
        try {
            // URL nodes can only go under a TaskableFolderNode; a parent of another type fails at
            // this cast.
            TaskableFolderNode parentNode = (TaskableFolderNode)IdentifiableManager.current().getIdentifiable(parentNodeID);
            UrlNode urlNode = new UrlNode();
            parentNode.addChild(urlNode);
            urlNode.setName(name);
            urlNode.setUrl(url);
        } catch (IdentifiableNotFoundException e) {
            throw new ServerAccessException(e);
        }
    }

    public void executeWritingAddChildAsLink(long tdnID, long intentIdentifiable) throws ServerAccessException {
        try {
            Node parent = (Node)IdentifiableManager.current().getIdentifiable(tdnID);
            // Both IDs are resolved here, so an unknown parent or an unknown target throws
            // ServerAccessException and nothing is linked.
            parent.addChildAsLink(IdentifiableManager.current().getIdentifiable(intentIdentifiable));
        } catch (IdentifiableNotFoundException e) {
            throw new ServerAccessException(e);
        }
    }

    /**
     * Links each view in array order by its object ID. The loop returns at the first view that is
     * not a TreeDataNode, so views before it stay linked and views after it are not processed. An
     * empty array does nothing.
     */
    public void executeWritingAddChildrenAsLinks(long parentID, IdentifiableView[] identifiableViews) throws ServerAccessException {
        for (IdentifiableView identifiableView : identifiableViews) {
            if (!(identifiableView instanceof TreeDataNode))
                return;
            executeWritingAddChildAsLink(parentID, identifiableView.getObjectID());
        }
    }
}
