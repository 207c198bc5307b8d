package com.calnolio.sarah.database.model.tree;

import com.calnolio.changeevent.database.model.ChangeEventContextProvider;
import com.calnolio.changeevent.database.model.ChangeEventOwner;
import com.calnolio.changeevent.database.model.ChangeEventService;
import com.calnolio.changeevent.database.model.parameter.HiddenNameParameter;
import com.calnolio.changeevent.database.model.parameter.NameParameter;
import com.calnolio.identifiable.database.model.Identifiable;
import com.calnolio.identifiable.shared.datamodel.OptionalStructureChangeHint;
import com.calnolio.identifiable.shared.datamodel.TreeDataNode;
import com.calnolio.identifiable.shared.notification.NotificationKey;
import com.calnolio.lisa.applicationframe.navigation.InternalNavigationPoint;
import com.calnolio.lisa.applicationframe.navigation.NavigationException;
import com.calnolio.lisa.applicationframe.navigation.NavigationPoint;
import com.calnolio.lisa.doc.html.MediaBlock;
import com.calnolio.lisa.report.SimpleTableReport;
import com.calnolio.lisa.util.SearchContext;
import com.calnolio.sarah.database.model.nodetype.NodeMetaInfo;
import com.calnolio.sarah.database.model.tree.config.AddableChildrenConfig;
import com.calnolio.sarah.database.model.util.CopyContext;
import com.calnolio.sarah.database.model.util.HierarchyElement;
import com.calnolio.sarah.database.model.util.PersistentFields;
import com.calnolio.sarah.database.notification.ObjectNotificationKey;
import com.calnolio.sarah.shared.SarahKeys;
import com.calnolio.sarah.shared.misc.DPSectionJavaClassNameInfo;
import com.calnolio.sarah.shared.misc.NodeInfoContainer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import jvm.ui_svg.resources.ResourceSwingIcon16;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Symbol;
import ln.base_data.text.NameData;
import ln.imdb.persistent.LogConstructorElement;
import ln.imdb.persistent.collections.PersistentArrayList;
import ln.imdb.persistent.collections.PersistentList;
import ln.imdb.search.FullTextSearchable;
import ln.imdb.snapshot.api.DefaultObjectGraphMember;
import ln.imdb.snapshot.api.InstanceConstructorElement;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

import org.jetbrains.annotations.NotNull;

/**
 * An element of a {@link Tree}. Besides the hierarchy it keeps its tree, its symbol, its row format and
 * the links that point to it; the client updates symbol and row format ({@link UpdatableNode}). Its own persistent fields follow those of {@link HierarchyElement}, so
 * that the fields of subclasses start at index 10.
 */
public abstract class Node extends HierarchyElement implements ChangeEventOwner, FullTextSearchable, DefaultObjectGraphMember,
        NodeInfoProvider, UpdatableNode, ChangeEventContextProvider {

    private static final int FIELD_OFFSET = 6;
    private static final int FIELD_COUNT = 10;

    private Tree tree;
    private int iconID;
    private int rowFormatID;
    private PersistentList<LinkNode> links;

    /**
     * A new node; its creation is recorded in its change history, as its renaming and its deletion are.
     */
    protected Node() {
        super();
        links = new PersistentArrayList<>();
        ChangeEventService.get().create(this, 1005);
    }

    /**
     * Reads the attributes written by {@link #fillXMLElement(LNElement)}.
     */
    protected Node(LNElement element) {
        super(element);
        links = new PersistentArrayList<>();
        iconID = XMLUtil.getInteger(element, "iconID", 0);
        rowFormatID = XMLUtil.getInteger(element, "rowFormatID", 0);
    }

    public Node(LogConstructorElement element) {
        super(element);
    }

    public Node(InstanceConstructorElement element) {
        super(element);
    }

    /**
     * Sets the icon of elements written before the given version, i.e. whose versionAttribute differs.
     */
    protected static LNElement legacyUpdateIcon(LNElement element, String versionAttribute, String version,
            ResourceSwingIcon16 icon) {
        // Elements of an older version (or without one) get the given icon; its symbol has the icon's name.
        if (!version.equals(XMLUtil.getString(element, versionAttribute))) {
            Symbol symbol = Symbol.TYPE.convert(icon.getName().toUpperCase(Locale.ROOT));
            if (!symbol.isNIL()) {
                element.setAttribute("iconID", XMLUtil.toString(symbol.getIconID()));
            }
        }
        return element;
    }

    /**
     * Replaces the icon ID oldIconID by newIconID in the element, for files written by older versions.
     */
    protected static LNElement legacyUpdateIconID(LNElement element, int oldIconID, int newIconID) {
        if (XMLUtil.getInteger(element, "iconID", 0) == oldIconID) {
            element.setAttribute("iconID", XMLUtil.toString(newIconID));
        }
        return element;
    }

    public Tree getTree() {
        Node parent = getParent();
        return parent != null ? parent.getTree() : tree;
    }

    /**
     * Only the root keeps its tree; the other nodes find it through their parent.
     */
    void setTree(Tree tree) {
        this.tree = tree;
    }

    public long getTreeOID() {
        Tree result = getTree();
        return result != null ? result.getObjectID() : 0L;
    }

    /**
     * The events of the nodes of a tree go to the listeners of the tree, keyed by its object ID.
     */
    @Override
    public NotificationKey getNotificationKey() {
        return new ObjectNotificationKey(getTreeOID());
    }

    @Override
    public Node getParent() {
        return (Node) super.getParent();
    }

    public Node getChild(int index) {
        return (Node) getHierarchyElementChild(index);
    }

    public void addChild(Node child) {
        addHierarchyElementChild(getChildCount(), child);
    }

    /**
     * Inserts the child at index. With fire false no insert event is scheduled.
     */
    public void insertChild(int index, Node child, boolean fire) {
        if (fire) {
            addHierarchyElementChild(index, child);
        } else {
            doAddHierarchyChild(index, child);
        }
    }

    public void removeChild(Node child) {
        removeHierarchyElementChild(child);
    }

    /**
     * Adds a link to the given node (not a copy of it) as last child.
     */
    public void addChildAsLink(Identifiable target) {
        addChild(new LinkNode((Node) target));
    }

    void addLink(LinkNode linkNode) {
        links.add(linkNode);
    }

    void removeLink(LinkNode linkNode) {
        links.remove(linkNode);
    }

    @Override
    public boolean setName(@NotNull NameData name, boolean changeEvent) {
        if (changeEvent && !name.equals(getNameData())) {
            ChangeEventService.get().create(this, 1007, new NameParameter(name));
        }
        return super.setName(name, changeEvent);
    }

    public NameData getGlobalNameData() {
        return getNameData();
    }

    @NotNull
    @Override
    public Symbol getSymbol() {
        return Symbol.valueOf(iconID);
    }

    @Override
    public void setSymbol(@NotNull Symbol symbol) {
        int newIconID = symbol.isNIL() ? 0 : symbol.getIconID();
        if (iconID == newIconID) {
            return;
        }
        iconID = newIconID;
        scheduleModelEditEvent();
        if (isRoot() && tree != null) {
            tree.rootSymbolChanged(symbol);
        }
    }

    @Override
    public int getRowFormatID() {
        return rowFormatID;
    }

    public void setRowFormatID(int rowFormatID) {
        if (this.rowFormatID == rowFormatID) {
            return;
        }
        this.rowFormatID = rowFormatID;
        scheduleModelEditEvent();
        if (isRoot() && tree != null) {
            tree.rootRowFormatIDChanged(rowFormatID);
        }
    }

    @NotNull
    @Override
    public Map<String, Object> getPanelData() {
        Map<String, Object> data = new HashMap<>();
        data.put("oid", getObjectID());
        data.put("name", getNameData());
        data.put("symbol", getSymbol());
        return data;
    }

    @Override
    public void setPanelData(Map<String, Object> data) {
        NameData name = (NameData) data.get("name");
        if (name != null) {
            setName(name);
        }
        Symbol symbol = (Symbol) data.get("symbol");
        if (symbol != null) {
            setSymbol(symbol);
        }
    }

    /**
     * A table with one row (symbol and name) per child, for the detail panel.
     */
    protected SimpleTableReport createChildrenReport() {
        SimpleTableReport report = new SimpleTableReport();
        report.addColumn(SimpleTableReport.LEFT, new Data<?>[] {UIText.DE("Name")}, true);
        for (int i = 0; i < getChildCount(); i++) {
            Node child = getChild(i);
            report.addRow().addValue(child.getNameData(), child.getSymbol(), null);
        }
        return report;
    }

    /**
     * Searches this node; declared here so that the nodes of this package may search one another
     * (a link searches its owner).
     */
    @Override
    protected boolean doSearch(SearchContext context) {
        return super.doSearch(context);
    }

    public short getChangeEventCategoryID() {
        return 1;
    }

    /**
     * Change events of a node are filed under its tree.
     */
    public long getChangeEventContextOID() {
        return getTreeOID();
    }

    /**
     * Whether changes of this node are logged as change events.
     */
    protected boolean logChangeEvents() {
        return true;
    }

    public InternalNavigationPoint createNavigationPoint() throws NavigationException {
        return getTree().createNodeNavigationPoint(this);
    }

    /**
     * The navigation points from the root down to this node.
     */
    public NavigationPoint[] createNavigationPointPath() {
        List<NavigationPoint> path = new ArrayList<>();
        for (HierarchyElement element : getPathToRoot()) {
            try {
                path.add(((Node) element).createNavigationPoint());
            } catch (NavigationException e) {
                throw new IllegalStateException(e);
            }
        }
        return path.toArray(new NavigationPoint[0]);
    }

    @Override
    public TreeDataNode createTreeDataNode(@NotNull Symbol symbol, int rowFormatID) {
        TreeDataNode node = doCreateTreeDataNode();
        node = node != null ? node : super.createTreeDataNode(symbol, rowFormatID);
        // the client tells the node's type by it: what may be pasted where, the entries of a type
        node.setNodeID(getNodeID());
        // the client offers the history of a node whose changes are logged
        if (logChangeEvents()) {
            node.setShowChangeEventProtocolEnabled();
        }
        return node;
    }

    /**
     * A view of this node of a special kind; null gives the plain one.
     */
    protected TreeDataNode doCreateTreeDataNode() {
        return null;
    }

    /**
     * The node types that may be added below this node; none unless a subclass says so.
     */
    protected AddableChildrenConfig getAddableChildrenConfig() {
        return AddableChildrenConfig.empty();
    }

    protected String getAdditionalUserActionListControllerJavaClassName() {
        return null;
    }

    /**
     * The client's detail sections for this node; none unless a subclass names them.
     */
    protected DPSectionJavaClassNameInfo getDPSectionJavaClassNames() {
        return DPSectionJavaClassNameInfo.create(new String[0]);
    }

    @Override
    public DPSectionJavaClassNameInfo getDpSectionJavaClassNameInfo() {
        return getDPSectionJavaClassNames();
    }

    /**
     * What the client's popup menu needs: the addable child types, what may be done with the
     * node, the links to it and its tree.
     */
    @Override
    public NodeInfoContainer getNodeInfoContainer() {
        Set<TreeDataNode> linkViews = new HashSet<>();
        for (LinkNode link : links) {
            linkViews.add(link.createIdentifiableView());
        }
        Tree tree = getTree();
        return new NodeInfoContainer(getAddableChildrenConfig().getNodeCreationConfigs(createIdentifiableView()),
                SarahKeys.DialogGeneratorNames.DEFAULT_NODE_PROPERTIES_DIALOG_GENERATOR,
                isCuttable(), isDeletable(), isCopyable(), isPasteOfHyperlinksAllowed(), isCustomizable(),
                getAdditionalUserActionListControllerJavaClassName(), linkViews,
                tree != null ? tree.createTreeInfo() : null);
    }

    /**
     * Why this node must stay when it is to be deleted together with an element it depends on.
     */
    protected Optional<List<MediaBlock>> getNotKillableHTMLMessageAsDependent() {
        return Optional.empty();
    }

    /**
     * Called when the node is indexed for lookups; subclasses add themselves to their indices.
     */
    protected void addToIndex() {
    }

    /**
     * Called when the node is removed from the lookups; subclasses remove themselves from their indices.
     */
    protected void removeFromIndex() {
    }

    /**
     * The links to this node mirror its children, so each of them gets a link to the new child.
     */
    @Override
    protected void doAddHierarchyChild(int index, HierarchyElement child) {
        super.doAddHierarchyChild(index, child);
        ((Node) child).addToIndex();
        for (LinkNode link : new ArrayList<>(links)) {
            link.insertChild(index, new LinkNode((Node) child), true);
        }
    }

    @Override
    protected void doRemoveHierarchyChild(HierarchyElement child) {
        ((Node) child).removeFromIndex();
        super.doRemoveHierarchyChild(child);
        for (LinkNode link : new ArrayList<>(links)) {
            link.killChildLinkTo((Node) child);
        }
    }

    /**
     * The links to this node go with it.
     */
    @Override
    protected void doKill(Set<OptionalStructureChangeHint> structureChangeHints) {
        for (LinkNode link : new ArrayList<>(links)) {
            link.killAsDependent(structureChangeHints);
        }
        // its tree as it is now: the event is written at the commit, when the node has none any more
        ChangeEventService.get().create(this, new ChangeEventContextProvider.Adapter(getTreeOID()), 1008, new HiddenNameParameter(getNameData()));
        super.doKill(structureChangeHints);
    }

    @Override
    protected HierarchyElement newInstance(CopyContext context) {
        return NodeMetaInfo.getNodeMetaInfo(getNodeID()).createNode();
    }

    @Override
    protected final void configureHierarchyElement(@NotNull CopyContext context, @NotNull HierarchyElement copy) {
        Node node = (Node) copy;
        node.iconID = iconID;
        node.rowFormatID = rowFormatID;
        configureNode(context, node);
    }

    /**
     * Copies the state of this node that the subclass owns into the new copy.
     */
    protected abstract void configureNode(@NotNull CopyContext context, @NotNull Node node);

    @Override
    protected boolean isTreeKillingInProgress() {
        Tree result = getTree();
        return result != null && result.isKilled();
    }

    /**
     * The tree asks its nodes for no reasons against its deletion, so such a request never runs.
     */
    @Override
    protected boolean isRequestForReasonsNotToKillForTreeInProgress() {
        return false;
    }

    /**
     * Writes the node type, icon and row format, then the subclass's content.
     */
    @Override
    protected final void fillXMLElement(LNElement element) {
        element.setAttribute("nodeTypeID", XMLUtil.toString(getNodeID().encode()));
        element.setAttribute("iconID", XMLUtil.toString(iconID));
        element.setAttribute("rowFormatID", XMLUtil.toString(rowFormatID));
        fillXMLElement2(element);
    }

    protected abstract void fillXMLElement2(LNElement element);

    @Override
    public Object _ln_getFieldValue(int index) {
        if (index < FIELD_OFFSET) {
            return super._ln_getFieldValue(index);
        }
        switch (index - FIELD_OFFSET) {
            case 0:
                return tree;
            case 1:
                return iconID;
            case 2:
                return rowFormatID;
            case 3:
                return links;
            default:
                throw new IllegalStateException("wrong index: " + index);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void _ln_setFieldValue(int index, Object value) {
        if (index < FIELD_OFFSET) {
            super._ln_setFieldValue(index, value);
            return;
        }
        switch (index - FIELD_OFFSET) {
            case 0:
                tree = (Tree) value;
                return;
            case 1:
                iconID = (Integer) value;
                return;
            case 2:
                rowFormatID = (Integer) value;
                return;
            case 3:
                links = (PersistentList<LinkNode>) value;
                return;
            default:
                throw new IllegalStateException("wrong index: " + index);
        }
    }

    @Override
    public int _ln_getFieldCount() {
        // 6 fields of HierarchyElement and 4 own; subclasses start at 10.
        return FIELD_COUNT;
    }

    @Override
    public String _ln_getFieldName(int index) {
        if (index < FIELD_OFFSET) {
            return super._ln_getFieldName(index);
        }
        return PersistentFields.name(index, FIELD_OFFSET, "tree", "iconID", "rowFormatID", "links");
    }

    @Override
    public boolean _ln_isSwappedField(int index) {
        if (index < FIELD_OFFSET) {
            return super._ln_isSwappedField(index);
        }
        return PersistentFields.notSwapped(index, FIELD_COUNT);
    }
}
