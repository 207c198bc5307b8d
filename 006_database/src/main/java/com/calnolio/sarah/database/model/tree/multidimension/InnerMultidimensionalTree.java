/*
 * Each instance is one slice of a multidimensional tree, picked out by a dimension key. It keeps
 * its parent multidimensional tree and that key in two persistent fields, read and written through
 * the current transaction's change manager at absolute indices 9 and 10, after the fields of Tree.
 * Permissions, node validation, root symbol, root row format and name changes are all handed to
 * the parent tree. XML export adds the parent's OID and a DimensionKey child element. The
 * LNElement constructor reads both back and registers the tree with its parent through
 * addTreeAssociation.
 */
package com.calnolio.sarah.database.model.tree.multidimension;

import com.calnolio.identifiable.database.model.Identifiable;
import com.calnolio.lisa.applicationframe.navigation.InternalNavigationPoint;
import com.calnolio.lisa.applicationframe.navigation.NavigationException;
import com.calnolio.sarah.database.model.nodetype.NodeMetaInfo;
import com.calnolio.sarah.database.model.tree.Node;
import com.calnolio.sarah.database.model.tree.TaskableFolderNode;
import com.calnolio.sarah.database.model.tree.Tree;
import com.calnolio.sarah.database.model.xml.XMLRestoreContext;
import com.calnolio.sarah.shared.misc.MultidimensionalObjectIDNavigationPoint;
import com.calnolio.sarah.shared.misc.NodeInfoContainer;
import com.calnolio.sarah.shared.misc.SarahPermissions;
import com.calnolio.sarah.shared.misc.TreeDimension;
import com.calnolio.sarah.shared.misc.TreeSectionClass;

import java.util.HashMap;
import java.util.Map;

import ln.base_data.Data;
import ln.base_data.other.Symbol;
import ln.base_data.permission.Permission;
import ln.base_data.text.NameData;
import ln.imdb.persistent.LogConstructorElement;
import ln.imdb.snapshot.api.DefaultObjectGraphMember;
import ln.imdb.snapshot.api.InstanceConstructorElement;
import ln.imdb.txn.Transaction;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

import calnolio.api.rest.Resource;

import org.jetbrains.annotations.NotNull;

public class InnerMultidimensionalTree extends Tree implements DefaultObjectGraphMember {
    // Indices of this class's persistent fields, counted after the fields of Tree
    private static int PARENT_TREE_INDEX = 0;
    private static int DIMENSION_KEY_INDEX = 1;
    /**
     * Number of persistent fields this class adds; with the 9 fields of Tree it gives the 11
     * returned by _ln_getFieldCount.
     */
    private static int FIELD_COUNT = 2;

    /**
     * Creates a new slice: the root folder is built from the parent's name, symbol and row format
     * before Tree is constructed, then the two fields are written in the current transaction and
     * the parent's addable-children config is copied.
     */
    public InnerMultidimensionalTree(MultidimensionalTree parentMultiDimensionalTree, DimensionKey dimensionKey) {
        // createRootFolderNode is static because it must run before super, while no instance state
        // exists yet.
        super(createRootFolderNode(parentMultiDimensionalTree), false);
        Transaction transaction = Transaction.current();
        writeField(parentMultiDimensionalTree, PARENT_TREE_INDEX, transaction);
        writeField(dimensionKey, DIMENSION_KEY_INDEX, transaction);
        setAddableChildrenConfig(parentMultiDimensionalTree.getAddableChildrenConfig());
        // Uses applyName rather than setName, so the name taken from the parent is not pushed back
        // up to the parent again.
        applyName(parentMultiDimensionalTree.getNameData(), /* notify */ true);
        handleDomainID();
    }
    
    @Override
    public InternalNavigationPoint createNavigationPoint() throws NavigationException {
        // Without a root, falls back to Tree's navigation point; with one, the root goes through
        // the dimension-aware createNodeNavigationPoint below.
        if (getRoot() != null) {
            return createNodeNavigationPoint(getRoot());
        }
        
        return super.createNavigationPoint();
    }
    
    @Override
    public TaskableFolderNode getRoot() {
        return (TaskableFolderNode) super.getRoot();
    }
    
    @Override
    @NotNull
    public Permission getPermission(boolean isRead) {
        // The permission is keyed to the parent's object ID, so every slice of one
        // multidimensional tree is checked against the same permission.
        return SarahPermissions.TreePermissions.create(getParentMultiDimensionalTree().getObjectID(), isRead);
    }
    
    @Override
    public NodeInfoContainer.TreeInfo createTreeInfo() {
        // Tree info carries the parent's OID, this slice's OID, its root's OID and the parent
        // configuration's tree type, plus the configured dimension list.
        return new NodeInfoContainer.TreeInfo(getParentMultiDimensionalTree().getObjectID(), getObjectID(), getRoot().getObjectID(), getParentMultiDimensionalTree().getMultidimensionaltreeConfiguration().getTreeType())
            .addTreeDimension(getParentMultiDimensionalTree().getMultidimensionaltreeConfiguration().getTreeDimensions());
    }
    
    @Override
    public boolean hasRQLPermission(boolean isRead) {
        // The base check must pass first; after that, every dimension element of the key must also
        // be readable.
        if (!super.hasRQLPermission(isRead)) {
            return false;
        }
        
        return allDimensionsReadable();
    }
    
    public boolean containsDimension(TreeDimension dimension) {
        return getParentMultiDimensionalTree().supportsDimension(dimension);
    }
    
    public MultidimensionalTree getParentMultiDimensionalTree() {
        return (MultidimensionalTree) readField(PARENT_TREE_INDEX, Transaction.current());
    }
    
    public DimensionKey getDimensionKey() {
        return (DimensionKey) readField(DIMENSION_KEY_INDEX, Transaction.current());
    }
    
    private boolean allDimensionsReadable() {
        for (Identifiable dimension : getDimensionKey().getDimensions().values()) {
            // Only elements that are Resources can deny access; any other kind of dimension
            // element never blocks reading.
            if (dimension instanceof Resource && !((Resource)dimension).hasStructureReadAccess()) {
                return false;
            }
        }
        
        return true;
    }
    
    @NotNull
    public Identifiable getDimensionElement(TreeDimension dimension) {
        return getDimensionKey().getDimensionElement(dimension);
    }
    
    @Override
    public boolean setName(NameData newName, boolean notify) {
        boolean didChange = super.setName(newName, notify);
        
        // The parent is renamed only when this tree's name actually changed.
        if (didChange) {
            getParentMultiDimensionalTree().setName(newName, notify);
        }
        
        return didChange;
    }
    
    // Sets the name on this tree only, without passing it on to the parent tree
    void applyName(NameData newName, boolean notify) {
        super.setName(newName, notify);
    }
    
    @Override
    protected void validateConfig(NodeMetaInfo info){
        // Replaces Tree's validation: the parent checks that the node's meta info matches the
        // dimensions it supports.
        getParentMultiDimensionalTree().checkNodeDimensions(info);
    }
    
    @Override
    protected void rootSymbolChanged(Symbol rootSymbol) {
        // The parent keeps the root symbol, which createRootFolderNode then reads for every new
        // slice.
        getParentMultiDimensionalTree().setRootSymbol(rootSymbol);
    }
    
    @Override
    protected void rootRowFormatIDChanged(int rowFormatID) {
        // The parent keeps the root row format ID, which createRootFolderNode copies for every new
        // slice.
        getParentMultiDimensionalTree().setRootRowFormatID(rowFormatID);
    }
    
    @Override
    protected InternalNavigationPoint createNodeNavigationPoint(Node node) {
        // Maps each dimension to a view of its element, e.g. two dimensions give two entries, and
        // the navigation point receives them as its values.
        HashMap values = new HashMap<>();
        
        Map<TreeDimension, Identifiable> dimensions = getDimensionKey().getDimensions();
        dimensions.entrySet().forEach(e -> values.put(e.getKey(), e.getValue().createIdentifiableView()));
        
        // The section key comes from the parent's OID, so points from every slice of one
        // multidimensional tree share a section and differ only in node OID and dimension values.
        InternalNavigationPoint result = new MultidimensionalObjectIDNavigationPoint(
            TreeSectionClass.createSectionKey(getParentMultiDimensionalTree().getObjectID()),
            node.getNameData(),
            node.getObjectID(),
            values
        );
        
        result.setSymbol(node.getSymbol());
        
        return result;
    }
    
    @Override
    public LNElement getLNXMLElement(String tagName) {
        LNElement result = super.getLNXMLElement(tagName);
        // restoreFromElement reads this attribute and the DimensionKey child back under the same
        // names.
        result.setAttribute("multiDimensionalTreeOID", XMLUtil.toString(getParentMultiDimensionalTree().getObjectID()));
        
        result.addChild(getDimensionKey().getLNXMLElement("DimensionKey"));
        
        return result;
    }
    
    @Override
    protected LNElement getLNXMLElement(String tagName, boolean includeSubElements) {
        LNElement result = super.getLNXMLElement(tagName, includeSubElements);
        // The domain ID is written only when positive, under the attribute name that the LNElement
        // constructor passes to Tree.
        if (getDomainID() > 0) {
            result.setAttribute("newDomainID", XMLUtil.toString(getDomainID()));
        }
        return result;
    }
    
    /**
     * Restores a slice from XML: restoreFromElement must run before getParentMultiDimensionalTree
     * is used on the next lines, because that is where the parent field is written.
     */
    public InnerMultidimensionalTree(LNElement element) {
        super(element, "newDomainID");
        restoreFromElement(element);
        setAddableChildrenConfig(getParentMultiDimensionalTree().getAddableChildrenConfig());
        handleDomainID();
    }
    
    private static TaskableFolderNode createRootFolderNode(MultidimensionalTree parentMultiDimensionalTree) {
        TaskableFolderNode result = new TaskableFolderNode(parentMultiDimensionalTree.getNameData());
        result.setSymbol(parentMultiDimensionalTree.getRootSymbol());
        result.setRowFormatID(parentMultiDimensionalTree.getRootRowFormatID());
        return result;
    }
    
    private void restoreFromElement(LNElement element) {
        Transaction transaction = Transaction.current();
        // The dimension key is written before addTreeAssociation below, which reads it back; the
        // parent is resolved from the multiDimensionalTreeOID attribute through the restore
        // context.
        writeField(new DimensionKey(element.getChild("DimensionKey")), DIMENSION_KEY_INDEX, transaction);
        writeField((MultidimensionalTree) XMLRestoreContext.getIdentifiableThrowRuntimeException(element, "multiDimensionalTreeOID"), PARENT_TREE_INDEX, transaction);
        
        getParentMultiDimensionalTree().addTreeAssociation(getDimensionKey(), this);
    }
    
    /**
     * Backing storage used only by the _ln_ accessors; other code reads these values through
     * readField and the change manager.
     */
    private MultidimensionalTree parentMultiDimensionalTree;
    
    private DimensionKey dimensionKey;
    
    // Field indices below 9 belong to Tree
    @Override
    public Object _ln_getFieldValue(int index) {
        // Indices 9 and 10 map to the parent tree and the dimension key; any index of 11 or more
        // throws.
        if (index < 9) {
            return super._ln_getFieldValue(index);
        }
        else {
            switch(index - 9) {
                case 0:
                    return parentMultiDimensionalTree;
                case 1:
                    return dimensionKey;
                default:
                    throw new IllegalStateException("wrong index: " + index);
            }
        }
    }
    
    @Override
    public void _ln_setFieldValue(int index, Object value) {
        if (index < 9) {
            super._ln_setFieldValue(index, value);
        }
        else {
            switch(index - 9) {
                case 0:
                    parentMultiDimensionalTree = (MultidimensionalTree)value;
                    break;
                case 1:
                    dimensionKey = (DimensionKey)value;
                    break;
                default:
                    throw new IllegalStateException("wrong index: " + index);
            }
        }
    }
    
    @Override
    public int _ln_getFieldCount() {
        // 9 fields from Tree plus the 2 declared here.
        return 11;
    }
    
    @Override
    public String _ln_getFieldName(int index) {
        if (index < 9) {
            return super._ln_getFieldName(index);
        }
        else {
            switch(index - 9) {
                case 0:
                    return "parentMultiDimensionalTree";
                case 1:
                    return "dimensionKey";
                default:
                    throw new IllegalStateException("wrong index: " + index);
            }
        }
    }
    
    @Override
    public boolean _ln_isSwappedField(int i) {
        // Neither field added here is swapped.
        if (i < 9) {
            return super._ln_isSwappedField(i);
        }
        else {
            switch(i - 9) {
                case 0: return false; //parentMultiDimensionalTree
                case 1: return false; //dimensionKey
                default:
                    throw new IllegalStateException("wrong index: " + i);
            }
        }
    }
    
    private Object readField(int index, Transaction transaction) {
        // Relative indices are shifted by 9, so PARENT_TREE_INDEX 0 reaches absolute field 9 and
        // DIMENSION_KEY_INDEX 1 reaches field 10.
        return _ln_getChangeManager(transaction).getFieldValue(this, index + 9, transaction);
    }
    
    private void writeField(Object value, int index, Transaction transaction) {
        _ln_getChangeManager(transaction).setFieldValue(this, index + 9, value, transaction);
    }
    
    private Object readSwapField(int index, Transaction transaction) {
        return transaction.readSwapData(this, index + super._ln_getFieldCount());
    }
    
    private void writeSwapField(Object value, int index, Transaction transaction) {
        transaction.writeSwapData(this, index + super._ln_getFieldCount(), (Data) value);
    }
    
    /**
     * Persistence-layer constructors only pass the element to Tree; this class writes no fields
     * here.
     */
    public InnerMultidimensionalTree(LogConstructorElement element) {
        super(element);
    }
    
    public InnerMultidimensionalTree(InstanceConstructorElement element) {
        super(element);
    }
    
}
