/*
 * Hierarchy XML support that writes and reads all inner trees of all multidimensional trees as a
 * flat list, with two top-level entries per inner tree: the inner tree element, then its root as
 * an InnerRoot element. Nodes below a root are exported as Node elements through their
 * HierarchyElement children. On import, doCreateChild remembers the multidimensional tree of the
 * latest inner tree element and lets its configuration filter the elements that follow, while
 * createChild builds inner trees, attaches roots and adds nodes. endImporting then runs the
 * optional import handler and the master connections.
 */
package com.calnolio.sarah.database.model.tree.multidimension;

import com.calnolio.identifiable.database.model.Identifiable;
import com.calnolio.identifiable.database.model.IdentifiableManager;
import com.calnolio.sarah.database.model.ModelRoot;
import com.calnolio.sarah.database.model.tree.Node;
import com.calnolio.sarah.database.model.tree.Tree;
import com.calnolio.sarah.database.model.util.HierarchyElement;
import com.calnolio.sarah.database.model.util.HierarchyXMLSupport;
import com.calnolio.sarah.database.model.xml.XMLRestoreContext;
import com.calnolio.sarah.database.modelaccess.PersistenceManager;
import com.calnolio.sarah.server.model.xml.IllegalIdentifiableImportContextKey;
import com.calnolio.sarah.server.model.xml.XMLSequence;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import ln.base_util.Util;
import ln.xml.LNElement;
import ln.xml.XMLReader;
import ln.xml.XMLUtil;

/**
 * <p>
 * Hierarchy XML support for multidimensional trees, their inner trees and the nodes below them.
 * </p>
 */
public class MultidimensionalTreeHierarchyXMLSupport implements HierarchyXMLSupport
{
    private static final String VERSION = "1.0";
    
    private MultidimensionalTree currentTree = null;
    
    // Orders inner trees by their object ID
    private static final Comparator<InnerMultidimensionalTree> TREE_ORDER = (t1, t2) -> {
        long oid1 = t1.getObjectID();
        long oid2 = t2.getObjectID();
        return Long.compare(oid1, oid2);
    };
    
    @Override
    public void startImporting()
    {
        // nothing to do
    }
    
    @Override
    public boolean endImporting(XMLSequence.RestoreContext restoreContext)
    {
        runImportHandler();
        // Registered master connections run only after the import handler has finished.
        MasterSlaveConnector.connectToMaster();
        
        return true;
        
    }
    
    @Override
    public String getName()
    {
        return "MultiDimensionalTree";
    }
    
    @Override
    public String getVersionID()
    {
        return VERSION;
    }
    
    @Override
    public LegacyImporter getLegacyImporter(String versionID, XMLReader reader)
    {
        throw new IllegalArgumentException("Unsupported versionID: " + versionID);
    }
    
    @Override
    public boolean isOpenElement(LNElement xmlElement)
    {
        // Inner tree elements have no hierarchy children; their root is written as the separate
        // sibling element that follows.
        return !"InnerMultiDimensionalTree".equals(xmlElement.getName());
    }
    
    @Override
    public int getChildCount(Identifiable object)
    {
        if(object == null)
        {
            int result = 0;
            
            for(MultidimensionalTree tree : ModelRoot.current().getWorkspaceManager().getAllWorkspaces(MultidimensionalTree.class))
            {
                // Two entries per inner tree: the tree element and its root element.
                result += 2 * tree.getTrees().size();
            }
            
            return result;
        }
        
        if(object instanceof InnerMultidimensionalTree)
        {
            // An inner tree's root comes in as a top-level InnerRoot entry, not as a child of the
            // tree.
            return 0; // Roots are handled separately
        }
        else
        {
            return ((HierarchyElement)object).getChildCount();
        }
    }
    
    @Override
    public LNElement getXMLElement(Identifiable object, int index)
    {
        if(object == null)
        {
            // Walks the trees in the order getChildCount counted them, skipping whole trees until
            // the index falls inside one.
            int sum = 0;
            
            for(MultidimensionalTree t : ModelRoot.current().getWorkspaceManager().getAllWorkspaces(MultidimensionalTree.class))
            {
                int cnt = 2 * t.getTrees().size();
                if(index >= sum + cnt)
                {
                    sum += cnt;
                    continue;
                }
                
                List<InnerMultidimensionalTree> sortedTrees = new ArrayList<>(t.getTrees());
                Collections.sort(sortedTrees, TREE_ORDER);
                
                // Example: trees with 3 and 2 inner trees, index 7: the first has cnt 6 so sum
                // becomes 6; in the second (7-6)/2 = 0 picks its first inner tree, and 7 is odd,
                // so its root is returned.
                InnerMultidimensionalTree innerTree = sortedTrees.get((index - sum) / 2);
                // sum only grows by even counts, so index and index - sum always have the same
                // parity.
                if(index % 2 == 0)
                {
                    return innerTree.getLNXMLElement("InnerMultiDimensionalTree");
                }
                else
                {
                    LNElement result = innerTree.getRoot().getLNXMLElement("InnerRoot");
                    result.setAttribute("innerMultiDimensionalTreeOID", XMLUtil.toString(innerTree.getObjectID()));
                    return result;
                }
            }
            
            // Reached when the index is at or beyond the total of all entries.
            throw new IllegalArgumentException("Illegal child index " + index + " (" + sum + " present)");
        }
        
        if(object instanceof InnerMultidimensionalTree)
        {
            throw new IllegalArgumentException("Tried to get children of " + InnerMultidimensionalTree.class.getSimpleName() + ", but root nodes are handled seperately.");
        }
        
        return ((HierarchyElement)object).getHierarchyElementChild(index).getLNXMLElement("Node");
    }
    
    @Override
    public boolean isLegacyXMLSupport()
    {
        return false;
    }
    
    // An inner tree element selects the multidimensional tree whose configuration
    // decides about this and the following elements
    @Override
    public boolean doCreateChild(LNElement childElement)
    {
        
        if("InnerMultiDimensionalTree".equals(childElement.getName()))
        {
            long multidimensionalTreeOID = XMLUtil.getLong(childElement,
                    "multiDimensionalTreeOID");
            currentTree = (MultidimensionalTree) IdentifiableManager.current()
                    .getIdentifiableThrowRuntimeException(multidimensionalTreeOID);
        }
        // For InnerRoot and Node elements, the configuration of the tree picked up by the last
        // inner tree element decides, so an inner tree element must come before them.
        return currentTree.getMultidimensionaltreeConfiguration().doCreateChild(childElement);
    }
    
    
    @Override
    public Identifiable createChild(Identifiable parent, LNElement childElement)
    {
        if("InnerMultiDimensionalTree".equals(childElement.getName()))
        {
            return new InnerMultidimensionalTree(childElement);
        }
        
        if("InnerRoot".equals(childElement.getName()))
        {
            // The inner tree named by the attribute must already be restored, which export order
            // ensures because each inner tree entry precedes its root.
            Node root = PersistenceManager.newNode(childElement);
            Identifiable tree = XMLRestoreContext.getIdentifiableThrowRuntimeException(childElement,
                    "innerMultiDimensionalTreeOID");
            ((Tree) tree).setRoot(root);// Set the root according to its parent-tree
            return root;
        }
        
        if(Util.equals(childElement.getName(), "Node"))
        {
            // Nodes are added to the parent the import passes in, which must be a Node.
            Node child = PersistenceManager.newNode(childElement);
            ((Node) parent).addChild(child);
            return child;
        }
        
        throw new IllegalArgumentException("No childElement: " + childElement);
        
    }
    
    private void runImportHandler()
    {
        // The handler is optional; when none is registered, this does nothing.
        Runnable importHandler = (Runnable) XMLRestoreContext.getImportHandlerFor(IllegalIdentifiableImportContextKey.CONSOLIDATED_FINANCIAL_STATEMENT);
        if(importHandler != null)
        {
            importHandler.run();
        }
    }
    
}
