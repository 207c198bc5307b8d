/*
 * Serves tree and node requests by looking each object ID up in the IdentifiableManager and
 * casting it to the role the request needs: NodeInfoProvider, PanelDataProvider,
 * TreeImplementation, AbstractFolder or Node. A missing ID becomes a ServerAccessException
 * everywhere except the list reader, which answers null instead. Updating a tree first runs the
 * shared workspace update of WorkspaceManagerServletImpl and then, when positions are given,
 * replaces the tree's addable-children config.
 */
package com.calnolio.sarah.servlet.communication.imdb.servlet;

import com.calnolio.identifiable.database.model.Identifiable;
import com.calnolio.identifiable.database.model.IdentifiableManager;
import com.calnolio.identifiable.server.model.PanelDataProvider;
import com.calnolio.identifiable.server.modelaccess.IdentifiableNotFoundException;
import com.calnolio.identifiable.shared.datamodel.IdentifiableView;
import com.calnolio.lisa.doc.html.MediaDocument;
import com.calnolio.sarah.database.model.AbstractFolder;
import com.calnolio.sarah.database.model.tree.Node;
import com.calnolio.sarah.database.model.tree.NodeInfoProvider;
import com.calnolio.sarah.database.model.tree.Tree;
import com.calnolio.sarah.database.model.tree.TreeImplementation;
import com.calnolio.sarah.database.model.tree.config.AddableChildrenConfig;
import com.calnolio.sarah.database.model.tree.config.ProgramTypesConfig;
import com.calnolio.sarah.servlet.communication.framework.AbstractIMDBServlet;
import com.calnolio.sarah.servlet.communication.imdb.servlet.workspace.WorkspaceManagerServletImpl;
import com.calnolio.sarah.shared.communication.framework.ServerAccessException;
import com.calnolio.sarah.shared.communication.servlet.imdb.TreeServlet;
import com.calnolio.sarah.shared.misc.DPSectionJavaClassNameInfo;
import com.calnolio.sarah.shared.misc.NodeInfoContainer;
import com.calnolio.sarah.shared.misc.ProgramTypeAddableChildDetailsContainer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ln.base_data.other.Symbol;
import ln.base_data.text.Name;
import ln.base_data.text.NameData;
import ln.modeling.node.NodeID;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Node information, panel data and changes of trees and their nodes.
 */
public class TreeServletImpl extends AbstractIMDBServlet implements TreeServlet {

    /**
     * Parallel to the given views; a view that names no node gives null.
     */
    @NotNull
    public List<NodeInfoContainer> readNodeInfoContainers(@NotNull List<IdentifiableView> idsOfIdentifiableViews) {
        // The list is sized and filled in input order, so position i of the result answers view i.
        List<NodeInfoContainer> result = new ArrayList<>(idsOfIdentifiableViews.size());
        for (IdentifiableView view : idsOfIdentifiableViews) {
            NodeInfoContainer container = null;
            try {
                // A missing element and an element that is no NodeInfoProvider both leave null in
                // place, so one bad view does not fail the call.
                Identifiable identifiable = IdentifiableManager.current().getIdentifiable(view.getObjectID());
                if (identifiable instanceof NodeInfoProvider) {
                    container = ((NodeInfoProvider) identifiable).getNodeInfoContainer();
                }
            } catch (IdentifiableNotFoundException e) {
                // stays null
            }
            result.add(container);
        }
        return result;
    }

    @NotNull
    public DPSectionJavaClassNameInfo readDPSectionJavaClassNameInfo(IdentifiableView view) throws ServerAccessException {
        // Unlike the list reader, a missing element fails with ServerAccessException, and an
        // element that is no NodeInfoProvider fails with ClassCastException from the cast in
        // getNodeInfoProvider.
        return getNodeInfoProvider(view.getObjectID()).getDpSectionJavaClassNameInfo();
    }

    /**
     * All views must name nodes of the model.
     */
    @NotNull
    public Map<IdentifiableView, NodeInfoContainer> readNodeInfoContainerMap(@NotNull List<IdentifiableView> idsOfIdentifiableViews) throws ServerAccessException {
        // Keyed by view, so equal views given twice leave one entry; the first view naming no
        // element ends the whole call through getNodeInfoProvider's exception.
        Map<IdentifiableView, NodeInfoContainer> result = new HashMap<>();
        for (IdentifiableView view : idsOfIdentifiableViews) {
            result.put(view, getNodeInfoProvider(view.getObjectID()).getNodeInfoContainer());
        }
        return result;
    }

    @NotNull
    public Map<String, Object> readPanelData(long absoluteOid) throws ServerAccessException {
        try {
            // Only a missing element is turned into ServerAccessException; an element of another
            // type throws an unwrapped ClassCastException from this cast.
            PanelDataProvider panelDataProvider = (PanelDataProvider) IdentifiableManager.current().getIdentifiable(absoluteOid);
            return panelDataProvider.getPanelData();
        } catch (IdentifiableNotFoundException e) {
            throw new ServerAccessException(e);
        }
    }

    /**
     * Name, description, symbol and attribute values are set as for any workspace. The addable
     * node types and program types are only given, and then set, where the tree lets them be
     * configured.
     */
    public void updateTree(long absoluteOid, NameData dataProviderNameAndGroupName, boolean synchronizationRequired,
                           @Nullable MediaDocument newDataModelSource, Symbol mediaTypeOfNewDataModelSource, Map<String, Object> panelContents,
                           @Nullable List<NodeID> nodePositions, @Nullable ProgramTypeAddableChildDetailsContainer childDetails)
            throws ServerAccessException {
        // The shared workspace update runs first and is not undone if the config step below
        // throws.
        WorkspaceManagerServletImpl.doUpdateWorkspace(absoluteOid, dataProviderNameAndGroupName, synchronizationRequired,
                newDataModelSource, mediaTypeOfNewDataModelSource, panelContents);
        // Null positions leave the tree's addable-children config untouched; given positions
        // replace it whole, and program types become null when childDetails is null.
        if (nodePositions != null) {
            try {
                // The element is looked up again, now as TreeImplementation, because the config
                // setter is on that type.
                TreeImplementation tree = (TreeImplementation) IdentifiableManager.current().getIdentifiable(absoluteOid);
                tree.setAddableChildrenConfig(new AddableChildrenConfig(nodePositions,
                        childDetails != null ? new ProgramTypesConfig(childDetails) : null));
            } catch (IdentifiableNotFoundException e) {
                throw new ServerAccessException(e);
            }
        }
    }

    public void createTree(long parentOid, Name name) throws ServerAccessException {
        try {
            AbstractFolder folder = (AbstractFolder) IdentifiableManager.current().getIdentifiable(parentOid);
            Tree tree = new Tree();
            // The name is set before the tree is attached under the folder, and the cast requires
            // the given Name to be NameData.
            tree.setName((NameData) name);
            tree.setParent(folder);
        } catch (IdentifiableNotFoundException e) {
            throw new ServerAccessException(e);
        }
    }

    /**
     * The tree of a node, or the tree itself.
     */
    public long readTreeOID(long nodeID) throws ServerAccessException {
        try {
            Identifiable identifiable = IdentifiableManager.current().getIdentifiable(nodeID);
            // A node answers with its tree's ID and any other element with its own, so a tree with
            // ID 7 yields 7.
            if (identifiable instanceof Node) {
                return ((Node) identifiable).getTree().getObjectID();
            }
            return identifiable.getObjectID();
        } catch (IdentifiableNotFoundException e) {
            throw new ServerAccessException(e);
        }
    }

    /**
     * This is the shared lookup behind both single-view and map readers: not found becomes
     * ServerAccessException, and a wrong type throws ClassCastException.
     */
    private static NodeInfoProvider getNodeInfoProvider(long oid) throws ServerAccessException {
        try {
            return (NodeInfoProvider) IdentifiableManager.current().getIdentifiable(oid);
        } catch (IdentifiableNotFoundException e) {
            throw new ServerAccessException(e);
        }
    }
}
