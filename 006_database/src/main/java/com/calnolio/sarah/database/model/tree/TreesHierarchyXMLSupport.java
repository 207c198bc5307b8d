package com.calnolio.sarah.database.model.tree;

import com.calnolio.identifiable.database.model.Identifiable;
import com.calnolio.identifiable.server.model.XMLImportFinalizer;
import com.calnolio.sarah.database.model.ModelRoot;
import com.calnolio.sarah.database.model.util.HierarchyElement;
import com.calnolio.sarah.database.model.util.HierarchyXMLSupport;
import com.calnolio.sarah.database.model.xml.XMLRestoreContext;
import com.calnolio.sarah.database.modelaccess.PersistenceManager;
import com.calnolio.sarah.server.model.xml.XMLSequence;
import com.calnolio.sarah.shared.workspace.NodeIDs;

import java.util.List;

import ln.base_util.Util;
import ln.modeling.node.NodeID;
import ln.xml.LNElement;
import ln.xml.XMLReader;
import ln.xml.XMLUtil;

/**
 * {@link HierarchyXMLSupport} for trees.
 *
 */
public class TreesHierarchyXMLSupport implements HierarchyXMLSupport {

    /**
     * Returned by getVersionID; no other version is accepted, since getLegacyImporter always
     * throws.
     */
    private static final String VERSION = "1.1";

    /**
     * Key of the {@link XMLImportFinalizer} used for tree imports.
     */
    public static final String XML_FINALIZER_KEY = "TreesHierarchyXMLSequence";

    /**
     * A finalizer for running a model import in a single transaction if possible.
     */
    private static final String RUN_IN_SINGLE_TRANSACTION_FINALIZER_KEY =
            "TreesHierarchyXMLSupportExecuteOne";

    public static XMLImportFinalizer currentFinalizer() {
        return XMLImportFinalizer.current(XML_FINALIZER_KEY);
    }

    /**
     * Creates the single-transaction finalizer unless it already exists.
     */
    public static void createRunInSingleTransactionFinalizer() {
        if (!XMLImportFinalizer.existsFinalizer(RUN_IN_SINGLE_TRANSACTION_FINALIZER_KEY)) {
            new XMLImportFinalizer(RUN_IN_SINGLE_TRANSACTION_FINALIZER_KEY);
        }
    }

    public static XMLImportFinalizer getRunInSingleTransactionFinalizer() {
        return XMLImportFinalizer.current(RUN_IN_SINGLE_TRANSACTION_FINALIZER_KEY);
    }

    @Override
    public void startImporting() {
        // A new tree finalizer is created on every import, while the single-transaction finalizer
        // is created only if it is absent, so repeated imports reuse it.
        new XMLImportFinalizer(XML_FINALIZER_KEY);
        createRunInSingleTransactionFinalizer();
    }

    /**
     * Blocks until executeSingleFinalizer returns true; restoreContext is not read and the result
     * is always true.
     */
    @Override
    public boolean endImporting(XMLSequence.RestoreContext restoreContext) {
        //run the single-transaction finalizer step by step until it reports completion
        while (!getRunInSingleTransactionFinalizer().executeSingleFinalizer()) ;
        return true;
    }

    @Override
    public String getVersionID() {
        return VERSION;
    }

    @Override
    public LegacyImporter getLegacyImporter(String xmlVersionID, XMLReader reader) {
        // Every version passed here is rejected, so only files written with VERSION can be read.
        throw new IllegalArgumentException("Unsupported versionID: " + xmlVersionID);
    }

    @Override
    public String getName() {
        return "Trees";
    }

    /**
     * {@inheritDoc}
     * <p>
     * Without a parent, this returns the root node of a {@link Tree}, along with an attribute
     * "treeOID" containing the object id of the tree. The index counts only trees that are not
     * skipped because of special XML handling. Otherwise, the child node of the parent is returned.
     */
    @Override
    public LNElement getXMLElement(Identifiable parent, int index) {
        if (parent == null) {
            //trees with special XML handling are skipped
            List<Tree> trees = ModelRoot.current().getWorkspaceManager().getAllWorkspaces(Tree.class);
            // Counts only trees that are not skipped, so indices line up with getChildCount(null).
            // Example: trees A (special), B, C give index 0 -> B and index 1 -> C.
            int treeIndex = 0;
            for (Tree t : trees) {
                if (t.isSpecialXMLHandling()) {
                    continue;
                }
                if (treeIndex == index) {
                    LNElement root = t.getRoot().getLNXMLElement("Root");
                    root.setAttribute("treeOID", XMLUtil.toString(t.getObjectID()));
                    return root;
                }
                treeIndex++;
            }
            // Reached when index is not below the number of non-skipped trees. The message shows
            // the total tree count, skipped trees included.
            throw new IllegalStateException("SNH: " + index + '/' + trees.size());
        }
        // A non-null parent must be a HierarchyElement. Children are written as "Node", the name
        // createChild expects.
        return ((HierarchyElement) parent).getHierarchyElementChild(index).getLNXMLElement("Node");
    }

    @Override
    public int getChildCount(Identifiable parent) {
        // Must skip exactly the trees getXMLElement skips, or the count and the indices disagree.
        if (parent == null) {
            //trees with special XML handling are skipped
            int ret = 0;
            for (Tree t : ModelRoot.current().getWorkspaceManager().getAllWorkspaces(Tree.class)) {
                if (t.isSpecialXMLHandling()) {
                    continue;
                }
                ret++;
            }
            return ret;
        }
        return ((HierarchyElement) parent).getChildCount();
    }

    /**
     * {@inheritDoc}
     * <p>
     * A {@code Root} element creates a {@link Node} that is set as the root of the tree referenced
     * by its "treeOID" attribute.
     * <p>
     * A {@code Node} element creates a {@link Node} that is added to the parent node. If its NodeID
     * is the taskable folder, the node type is changed to the directory structure taskable folder
     * before the node is created.
     */
    @Override
    public Identifiable createChild(Identifiable parent, LNElement childXmlElement) {
        // "Root" elements are the ones written by getXMLElement(null, ...), which carry the
        // "treeOID" attribute.
        if (Util.equals(childXmlElement.getName(), "Root")) {
            Node root = PersistenceManager.newNode(childXmlElement);
            Tree tree = (Tree) XMLRestoreContext.getIdentifiableThrowRuntimeException(childXmlElement, "treeOID");
            tree.setRoot(root);
            return root;
        } else if (Util.equals(childXmlElement.getName(), "Node")) {
            NodeID nodeID = PersistenceManager.Helper.getNodeID(childXmlElement);
            // The element is rewritten before newNode, so the node is created with the new type.
            // The caller's element is changed in place.
            if (nodeID.equals(NodeIDs.TASKABLE_FOLDER)) {
                childXmlElement.setAttribute("nodeTypeID",
                        XMLUtil.toString(NodeIDs.DIRECTORY_STRUCTURE_TASKABLE_FOLDER.encode()));
            }
            Node child = PersistenceManager.newNode(childXmlElement);
            ((Node) parent).addChild(child);
            return child;
        }
        throw new IllegalArgumentException("No childElement: " + childXmlElement);
    }


    @Override
    public boolean isLegacyXMLSupport() {
        return false;
    }

}
