/*
 * Models a named workspace element that owns one root Node and holds an icon, a description, the
 * set of node types that may be added as children, and its place in a parent folder. A tree is
 * either built in code around a parentless root or loaded from XML, and older child-config layouts
 * are migrated while loading. Renaming the tree renames the root and re-indexes every node for
 * full-text search. Fields 3 to 8 are exposed by index to the persistence layer through the _ln_
 * methods, and indices 0 to 2 are left to the superclass. MyTreeIterator walks the nodes
 * depth-first, starting at the root.
 */
package com.calnolio.sarah.database.model.tree;

import com.calnolio.changeevent.database.model.ChangeEventService;
import com.calnolio.changeevent.database.model.parameter.HiddenNameParameter;
import com.calnolio.changeevent.database.model.parameter.NameParameter;
import com.calnolio.identifiable.database.model.DefaultIdentifiable;
import com.calnolio.identifiable.database.model.Identifiable;
import com.calnolio.identifiable.database.model.IdentifiableUtil;
import com.calnolio.identifiable.database.model.folder.Folder;
import com.calnolio.identifiable.database.model.folder.FolderElementParentSupport;
import com.calnolio.identifiable.database.model.listener.ListenerRegistrationHelper;
import com.calnolio.identifiable.database.model.listener.PersistentListener;
import com.calnolio.identifiable.database.model.listener.PersistentListenerSubject;
import com.calnolio.identifiable.database.model.search.SearchElement;
import com.calnolio.identifiable.database.model.search.SearchElementStructureManager;
import com.calnolio.identifiable.database.model.search.Searchable;
import com.calnolio.identifiable.database.model.util.PersistentMediaDocument;
import com.calnolio.identifiable.database.notification.ClassNotificationKey;
import com.calnolio.identifiable.server.modelaccess.IllegalUserActionException;
import com.calnolio.identifiable.shared.datamodel.OptionalStructureChangeHint;
import com.calnolio.identifiable.shared.datamodel.TreeDataNode;
import com.calnolio.identifiable.shared.misc.ObjectIDNavigationPoint;
import com.calnolio.identifiable.shared.notification.NotificationKey;
import com.calnolio.lisa.applicationframe.navigation.InternalNavigationPoint;
import com.calnolio.lisa.applicationframe.navigation.NavigationException;
import com.calnolio.lisa.applicationframe.section.SectionClass;
import com.calnolio.lisa.doc.html.MediaBlock;
import com.calnolio.lisa.doc.html.MediaDocument;
import com.calnolio.lisa.util.Resources;
import com.calnolio.lisa.util.SearchContext;
import com.calnolio.lisa.util.search.SearchUtil;
import com.calnolio.lisa.util.xml.LisaXMLUtil;
import com.calnolio.sarah.database.model.ModelRoot;
import com.calnolio.sarah.database.model.attribute.AttributableType;
import com.calnolio.sarah.database.model.attribute.AttributableUtil;
import com.calnolio.sarah.database.model.nodetype.NodeMetaInfo;
import com.calnolio.sarah.database.model.tree.config.AddableChildrenConfig;
import com.calnolio.sarah.database.model.tree.config.ProgramTypesConfig;
import com.calnolio.sarah.database.model.tree.legacy.XMLLegacyTreeUtil;
import com.calnolio.sarah.database.model.workspace.AbstractWorkspaceFolder;
import com.calnolio.sarah.database.model.workspace.Workspace;
import com.calnolio.sarah.database.model.workspace.WorkspaceElement;
import com.calnolio.sarah.database.model.workspace.rql.WorkspaceRQLCapable;
import com.calnolio.sarah.server.license.LicenseController;
import com.calnolio.sarah.shared.datamodel.attribute.AttributableDimensionType;
import com.calnolio.sarah.shared.misc.NodeInfoContainer;
import com.calnolio.sarah.shared.misc.SarahPermissions;
import com.calnolio.sarah.shared.misc.TreeSectionClass;
import com.calnolio.sarah.shared.workspace.NodeIDs;
import com.calnolio.sarah.shared.workspace.WorkspaceElementTreeDataNode;
import com.calnolio.user.database.model.UserModel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.stream.Collectors;

import ln.base_data.i18n.UIName;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Symbol;
import ln.base_data.permission.Permission;
import ln.base_data.text.Name;
import ln.base_data.text.NameData;
import ln.base_util.Util;
import ln.imdb.persistent.LogConstructorElement;
import ln.imdb.search.FullTextSearchable;
import ln.imdb.snapshot.api.DefaultObjectGraphMember;
import ln.imdb.snapshot.api.InstanceConstructorElement;
import ln.imdb.txn.WriteTransaction;
import ln.modeling.node.NodeID;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

import org.jetbrains.annotations.NotNull;

public class Tree extends DefaultIdentifiable implements TreeImplementation, Workspace, Searchable,
    RQLPermissionDependant, WorkspaceRQLCapable, PersistentListener, DefaultObjectGraphMember {

  /**
   * Read from and written back to the XML attribute "specialXMLHandling", defaulting to false when
   * the attribute is absent.
   */
  private boolean specialXMLHandling;
  /**
   * Must have no parent when assigned (see setRoot). Kill and rename are passed on to it.
   */
  private Node root;
  /**
   * Set to the empty config by the code constructor and built from XML otherwise. A setter
   * replaces the whole object and never edits it in place.
   */
  private AddableChildrenConfig addableChildrenConfig;
  /**
   * A value of 0 stands for the NIL symbol, as setSymbol maps NIL to 0. getSymbol turns the value
   * back into a Symbol.
   */
  private int iconID;
  /**
   * Only ever changed through the PersistentMediaDocument helpers, which are given this tree's
   * object ID.
   */
  private PersistentMediaDocument description;
  /**
   * Tracks the enclosing folder. getListIndex uses it to find this tree's position among its
   * siblings.
   */
  private FolderElementParentSupport<AbstractWorkspaceFolder, WorkspaceElement>
      parentSupport;

  /**
   * Builds a tree whose root is a TaskableFolderNode named "Wurzel", with special XML handling
   * turned off.
   */
  public Tree() {
    this(new TaskableFolderNode(Name.valueOf("Wurzel")), false);
    handleDomainID();
  }

  /**
   * The order matters: parentSupport is created first, a null root is rejected before any change
   * event is recorded, and then setRoot links the root back to this tree. A null root throws
   * NullPointerException.
   */
  public Tree(Node root, boolean specialXMLHandling) {
    super();
    iconID = Symbol.FOLDER_16.getIconID();
    parentSupport = new FolderElementParentSupport<>();
    if (root == null) {
      throw new NullPointerException();
    }
    // Records change event 1005 for this tree with the change event service.
    ChangeEventService.get().create(this, 1005);
    this.specialXMLHandling = specialXMLHandling;
    setRoot(root);
    // The current user gets a creation permission only once the model is initialized. Trees built
    // while the model is still loading therefore never touch the user model.
    if (ModelRoot.isModelInitialized()) {
      UserModel.currentUser()
          .addCreationPermission(
              this,
              SarahPermissions.TreePermissions.create(getObjectID(), true)
          );
    }
    this.addableChildrenConfig = AddableChildrenConfig.empty();
    handleDomainID();
  }

  /**
   * The defaults for iconID and parentSupport are set before loadFromXML, which then overwrites
   * the icon and the other stored fields.
   */
  public Tree(LNElement e) {
    super(e);
    iconID = Symbol.FOLDER_16.getIconID();
    parentSupport = new FolderElementParentSupport<>();
    loadFromXML(e);
    handleDomainID();
  }

  /**
   * Same as the element constructor, except the superclass reads the element under the given tag
   * name.
   */
  public Tree(LNElement e, String tagName) {
    super(e, tagName);
    iconID = Symbol.FOLDER_16.getIconID();
    parentSupport = new FolderElementParentSupport<>();
    loadFromXML(e);
    handleDomainID();
  }

  /**
   * Trees can't be copied: this always throws.
   */
  @Override
  public WorkspaceElement createCopy() {
    throw new UnsupportedOperationException("snh");
  }

  @Override
  public AbstractWorkspaceFolder getParent() {
    return parentSupport.getParent();
  }

  @Override
  public void setParent(Folder parent) {
    parentSupport.setParent(parent, this);
  }

  @Override
  public final AttributableType getAttributableType() {
    return AttributableType.LOCALE_BASED_ATTRIBUTABLE;
  }

  @Override
  public long getWorkspaceOID() {
    return getObjectID();
  }

  @Override
  public AttributableDimensionType getAttributableDimensionType() {
    return AttributableDimensionType.UITYPE_INTERN;
  }

  /**
   * Returns false with no event when the name is equal by Util.equals. Otherwise it records event
   * 1007 with the new name and lets the superclass store it. It then copies the stored name to the
   * root and re-indexes every node. The returned flag is the superclass result.
   */
  @Override
  public boolean setName(NameData name, boolean changeEvent) {
    if (Util.equals(getNameData(), name)) {
      return false;
    }
    ChangeEventService.get().create(this, 1007,
        new NameParameter(name));
    boolean changed = super.setName(name, changeEvent);
    // Reads the name back with getNameData, so the root gets exactly the value the superclass
    // stored.
    root.setName(getNameData(), changeEvent);
    reindexFullText();
    return changed;
  }

  /**
   * The navigation point targets the workspace manager section. It requires the
   * ShowWorkspaceManager customizing permission.
   */
  @Override
  public InternalNavigationPoint createNavigationPoint() throws NavigationException {
    return new ObjectIDNavigationPoint("workspaceManagerSection_", getNameData(), getObjectID())
        .checkPermission(SarahPermissions.CustomizingPermissions.ShowWorkspaceManager);
  }

  public Node getRoot()
  {
    return root;
  }

  /**
   * Rejects a root that already has a parent, because MyTreeIterator treats a null parent as the
   * end of the walk. The setTree call gives the node a back reference to this tree.
   */
  public final void setRoot(Node root) {
    if (root.getParent() != null) {
      throw new IllegalArgumentException("Parent must be null!");
    }
    this.root = root;
    root.setTree(this);
  }

  @Override
  public void setSymbol(@NotNull Symbol symbol) {
    // A NIL symbol is stored as 0. Any other symbol is stored as its icon ID.
    int newIconID = symbol.isNIL() ? 0 : symbol.getIconID();
    // Setting the same icon again returns early, so no model edit event is scheduled.
    if (iconID == newIconID) {
      return;
    }
    iconID = newIconID;
    scheduleModelEditEvent();
  }

  @NotNull
  @Override
  public Map<String, Object> getPanelData() {
    Map<String, Object> data = new HashMap<>();
    data.put("oid", getObjectID());
    data.put("name", getNameData());
    data.put("symbol", getSymbol());
    data.put("key_type", UIText.DE("Verzeichnisstruktur"));
    data.put("descriptionMediaDocument", getMediaDocument());
    return data;
  }

  @NotNull
  @Override
  public Symbol getSymbol() {
    return Symbol.valueOf(iconID);
  }

  @Override
  public void setDescription(MediaDocument md) {
    // updateBy receives the old persistent document, the new content and the owner ID. The result
    // replaces the field before an edit event is scheduled.
    description = PersistentMediaDocument.updateBy(description, md, getObjectID());
    scheduleModelEditEvent();
  }

  @Override
  public AddableChildrenConfig getAddableChildrenConfig() {
    return addableChildrenConfig;
  }

  @Override
  public void setAddableChildrenConfig(AddableChildrenConfig config) {
    for (NodeID id : config.getAddableNodeIDs()) {
      validateConfig(NodeMetaInfo.getNodeMetaInfo(id));
    }
    addableChildrenConfig = config;
    fireListenerModified();
  }

  /**
   * Node types that declare tree dimensions are refused, and the error message names the offending
   * type.
   */
  protected void validateConfig(NodeMetaInfo nodeInfo) {
    if (nodeInfo.hasTreeDimensions()) {
      throw new IllegalUserActionException(
          UIText.textDE("Der Objekttyp %1 darf nur in multidimensionalen Verzeichnisstrukturen "
              + "mit den entsprechenden Dimension verwendet werden!").param("%1", nodeInfo
              .getTypeName()).build()
      );
    }
  }

  @Override
  public boolean isChildConfigEditable() {
    return true;
  }

  /**
   * Searches the node structure below the root, not this tree object. The hit is cast to
   * Identifiable.
   */
  public Identifiable search(SearchContext context) {
    return (Identifiable) SearchUtil.search(context, new SearchElementStructureManager(getRoot()));
  }

  @Override
  public final TreeDataNode createTreeDataNode(@NotNull Symbol symbol, int fallbackRowFormatID) {
    WorkspaceElementTreeDataNode tdn = new WorkspaceElementTreeDataNode(getObjectID(),
        getNameData(), false, getClass().getName(), IdentifiableUtil.getURIPath(this));

    tdn.setRowFormatID(Resources.FORMAT_CONTENT_BLACK);
    tdn.setSectionClass(getSectionClass());
    tdn.setShowChangeEventProtocolEnabled();
    return tdn;
  }

  @Override
  public final TreeDataNode createIdentifiableView() {
    return createTreeDataNode(Symbol.NIL, Resources.FORMAT_CONTENT_BLUE);
  }

  /**
   * A null filter lets every node through, as MyTreeIterator.hasNext shows.
   */
  public Iterator<Node> getIterator(NodeFilter filter) {
    return new MyTreeIterator(filter);
  }

  @Override
  public NotificationKey getNotificationKey() {
    return new ClassNotificationKey(Workspace.class.getName());
  }

  @Override
  public SectionClass getSectionClass() {
    // This generator is the default. It is replaced only when the license enables CRM and the
    // addable types include COMPANY or PERSON. For example, with CRM licensed and [PERSON, FOLDER]
    // addable, the contact section generator is used.
    String sectionGenerator = "com.calnolio.sarah.client.misc.SectionGenerators$TreeSectionGenerator"
        + "";
    if (LicenseController.getInstance().getLicense().isCRMEnabled()) {
      Collection<NodeID> addableNodeIDs = getAddableChildrenConfig().getAddableNodeIDs();
      if (addableNodeIDs.contains(NodeIDs.COMPANY)
          || addableNodeIDs.contains(NodeIDs.PERSON)) {
        sectionGenerator =
            "com.calnolio.adam.client.sections.sales.ContactSectionGenerator";
      }
    }
    return new TreeSectionClass(
        getObjectID(),
        getNameData(),
        sectionGenerator,
        getMediaDocument(),
        getSymbol(),
        true
    );
  }

  @Override
  public byte getWorkspaceType() {
    return 4;
  }

  @Override
  @NotNull
  public Permission getPermission(boolean write) {
    // Read and write permissions are both keyed to this tree's object ID.
    return SarahPermissions.TreePermissions.create(getObjectID(), write);
  }

  public final short getChangeEventCategoryID() {
    return 13;
  }

  public Permission getPermissionForNavigationPoint() {
    return getPermission(false);
  }

  @Override
  public boolean match(@NotNull SearchContext context) {
    // Matches the search context against this tree's attributes and its description.
    return AttributableUtil.contextMatchesAttributable(context, this, description);
  }

  @NotNull
  @Override
  public NameData getWorkspaceName() {
    return UIName.DE("Arbeitsbereiche");
  }

  @Override
  public MediaDocument getMediaDocument() {
    return PersistentMediaDocument.toMediaDocument(description);
  }

  @NotNull
  @Override
  public List<? extends SearchElement> getChildren() {
    return Collections.emptyList();
  }

  /**
   * Describes this tree by its own OID and its root's OID, with the default tree type.
   */
  public NodeInfoContainer.TreeInfo createTreeInfo() {
    return new NodeInfoContainer.TreeInfo(getObjectID(), getRoot().getObjectID(),
        NodeInfoContainer.TreeInfo.TreeType.DEFAULT);
  }

  @Override
  public boolean hasRQLPermission(boolean write) {
    return com.calnolio.permission.SecurityManager.current().hasPermission(getPermission(write));
  }

  /**
   * Listener registration is left entirely to the addable-children config, the only field that
   * depends on other persistent subjects here.
   */
  public void register(ListenerRegistrationHelper helper) {
    addableChildrenConfig.register(helper);
  }

  /**
   * The config drops its reference to the killed subject first. An edit event is then scheduled so
   * the change is published.
   */
  public void subjectKilled(PersistentListenerSubject subject) {
    addableChildrenConfig.subjectKilled(subject);
    scheduleModelEditEvent();
  }

  /**
   * Adds no reasons, so this class never blocks its own kill.
   */
  protected void fillWithKillRejectingReasons(@NotNull List<MediaBlock> reasonBlocks) {

  }

  @Override
  protected void doKill(Set<OptionalStructureChangeHint> optionalStructureChangeHints) {
    root.kill(optionalStructureChangeHints);
    description = PersistentMediaDocument.delete(description);
    ChangeEventService.get().create(this, 1008,
        new HiddenNameParameter(getNameData()));
  }

  /**
   * Returns 0 for a tree not placed in any folder.
   */
  protected int getListIndex() {
    if (parentSupport.getParent() != null) {
      return parentSupport.getListIndex(this);
    }
    return 0;
  }

  boolean isSpecialXMLHandling() {
    return specialXMLHandling;
  }

  /**
   * A hook that does nothing here. Subclasses may react when the root symbol changes.
   */
  protected void rootSymbolChanged(Symbol symbol) {
  }

  protected void rootRowFormatIDChanged(int rowFormatID) {
  }

  /**
   * The navigation point uses this tree's section key but carries the node's own name, object ID
   * and symbol.
   */
  protected InternalNavigationPoint createNodeNavigationPoint(Node node)
  {
    ObjectIDNavigationPoint np = new ObjectIDNavigationPoint(
        TreeSectionClass.createSectionKey(getObjectID()),
        node.getNameData(),
        node.getObjectID());
    np.setSymbol(node.getSymbol());
    return np;
  }

  /**
   * Every node from the root's tree iterator is cast to FullTextSearchable, so a node of any other
   * type would throw ClassCastException.
   */
  private void reindexFullText() {
    Iterator<?> it = root.getTreeIterator();
    while (it.hasNext()) {
      WriteTransaction.current().fullTextSearchableChanged((FullTextSearchable) it.next());
    }
  }

  private void loadFromXML(LNElement e) {
    iconID = LisaXMLUtil.getIconID(e, "iconID");
    description = PersistentMediaDocument.fromXMLElement(e, "DescriptionMediaDocument",
        "description", getObjectID());
    specialXMLHandling = XMLUtil.getBoolean(e, "specialXMLHandling", false);
    // When the element carries no name but has a "key" attribute, that key becomes the name.
    if (getNameData().isNIL() && XMLUtil.containsAttribute(e, "key")) {
      setName(Name.valueOf(XMLUtil.getString(e, "key")));
    }
    // In the current layout a TASKABLE_FOLDER entry is swapped for
    // DIRECTORY_STRUCTURE_TASKABLE_FOLDER at the end of the list, and ASSISTANT_NODE is dropped.
    // For example, [A, TASKABLE_FOLDER, B] becomes [A, B, DIRECTORY_STRUCTURE_TASKABLE_FOLDER].
    LNElement elem = e.getChild("AddableChildrenConfig");
    if (elem != null) {
      addableChildrenConfig = new AddableChildrenConfig(elem);
      Collection<NodeID> addableNodeIDs = addableChildrenConfig
          .getAddableNodeIDs();
      if (addableNodeIDs.contains(NodeIDs.TASKABLE_FOLDER)) {
        List<NodeID> newAddableNodeIDs = addableNodeIDs.stream()
            .filter(nodeID -> !nodeID.equals(NodeIDs.TASKABLE_FOLDER))
            .collect(Collectors.toList());
        newAddableNodeIDs.add(NodeIDs.DIRECTORY_STRUCTURE_TASKABLE_FOLDER);
        addableChildrenConfig = new AddableChildrenConfig(newAddableNodeIDs,
            addableChildrenConfig.getProgramTypesConfig());
      }
      // The list is read again because the step above may have replaced the config.
      addableNodeIDs = addableChildrenConfig.getAddableNodeIDs();
      if (addableNodeIDs.contains(NodeIDs.ASSISTANT_NODE)) {
        List<NodeID> newAddableNodeIDs = addableNodeIDs.stream()
            .filter(nodeID -> !nodeID.equals(NodeIDs.ASSISTANT_NODE))
            .collect(Collectors.toList());
        addableChildrenConfig = new AddableChildrenConfig(newAddableNodeIDs,
            addableChildrenConfig.getProgramTypesConfig());
      }
    } else {
      // older format: build the config from the listed child class names
      LNElement childConfigs = e.getChild("AddableChildConfigs");
      // Only an assertion guards this. With assertions off, a missing element fails with
      // NullPointerException in the loop below.
      assert childConfigs != null;
      List<NodeID> addableNodeIDs = new ArrayList<>();
      ProgramTypesConfig programTypesConfig = null;
      // If more than one entry carries AddableChildDetails, the last one decides the program types
      // config.
      for (LNElement childConfig : (List<LNElement>) (List<?>) childConfigs.getChildren()) {
        LNElement details = childConfig.getChild("AddableChildDetails");
        if (details != null) {
          programTypesConfig = new ProgramTypesConfig(details);
        }
        String nodeClassName = XMLUtil.getString(childConfig, "javaClassName");
        // Entries are skipped when the class has no NodeID, when the type has no meta info, or
        // when the type is inactive or unlicensed. The Excel test report is also skipped outside
        // test systems, and duplicates are skipped. The first occurrence keeps its position.
        NodeID nodeID = XMLLegacyTreeUtil.getNodeID(nodeClassName);
        if (nodeID.isNIL()) {
          continue;
        }
        if (!NodeMetaInfo.nodeMetaInfoExists(nodeID)) {
          continue;
        }

        if (NodeIDs.AUTOMATIC_TESTS_EXCEL_REPORT.equals(nodeID)) {
          if (!LicenseController.getInstance().getLicense().isTestSystem()) {
            continue;
          }
        }

        NodeMetaInfo metaInfo = NodeMetaInfo.getNodeMetaInfo(nodeID);
        if (!metaInfo.isActivated()) {
          continue;
        }
        if (!metaInfo.isLicensed(LicenseController.getInstance().getLicense())) {
          continue;
        }
        if (addableNodeIDs.contains(nodeID)) {
          continue;
        }
        addableNodeIDs.add(nodeID);
      }
      // An APP_NODE entry without explicit details falls back to the default program types config.
      if (addableNodeIDs.contains(NodeIDs.APP_NODE) && (programTypesConfig == null)) {
        programTypesConfig = ProgramTypesConfig.getDefaultProgramTypesConfig();
      }
      addableChildrenConfig = new AddableChildrenConfig(addableNodeIDs, programTypesConfig);
    }
    // Listeners are notified after either branch has finished building the config.
    fireListenerModified();
  }

  /**
   * A lazy pre-order walk over all nodes. It keeps only a cursor and one buffered match, so the
   * tree is never copied.
   */
  private class MyTreeIterator implements Iterator<Node> {

    private NodeFilter filter;
    /**
     * The node the walk last reached, whether or not it passed the filter. It is null before the
     * first step.
     */
    private Node cursor;
    /**
     * The match found by hasNext that next has not yet returned. Because it is buffered, repeated
     * hasNext calls don't skip nodes.
     */
    private Node nextNode;

    MyTreeIterator(NodeFilter filter) {
      this.filter = filter;
    }

    @Override
    public boolean hasNext() {
      // Steps the cursor until a node passes the filter or the walk ends. Nodes the filter rejects
      // are passed over but not their children, since the walk still descends into them.
      while (nextNode == null) {
        cursor = findNode(cursor, 0);
        if (cursor == null) {
          return false;
        }
        if ((filter == null) || (filter.isValid(cursor))) {
          nextNode = cursor;
        }
      }
      return true;
    }

    /**
     * Returns the root for a null parent and the child at the index if one exists. Otherwise it
     * climbs to the parent and tries the next sibling. For a root R with children A(a1) and B, the
     * order is R, A, a1, B. From B it climbs to R at index 2, and R's null parent ends the walk.
     */
    private Node findNode(Node parent, int index) {
      if (parent == null) {
        return getRoot();
      }
      if (parent.getChildCount() > index) {
        return parent.getChild(index);
      }
      Node parentsParent = parent.getParent();
      if (parentsParent != null) {
        return findNode(parentsParent,
            parentsParent.getIndexOfHierarchyElementChild(parent) + 1);
      }
      return null;
    }

    @Override
    public Node next() {
      // Calls hasNext so that next works without a prior hasNext call, and throws
      // NoSuchElementException at the end.
      if (!hasNext()) {
        throw new NoSuchElementException();
      }
      Node nextNodeTemp = nextNode;
      nextNode = null;
      return nextNodeTemp;
    }

    @Override
    public void remove() {
      throw new UnsupportedOperationException();
    }
  }


  @Override
  public Object _ln_getFieldValue(int i) {
    if (i < 3) {
      return super._ln_getFieldValue(i);
    }
    switch (i) {
      case 3:
        return specialXMLHandling;
      case 4:
        return root;
      case 5:
        return addableChildrenConfig;
      case 6:
        return iconID;
      case 7:
        return description;
      case 8:
        return parentSupport;
      default:
        throw new IllegalStateException("wrong index: " + i);
    }
  }

  @Override
  public void _ln_setFieldValue(int i, Object value) {
    // Each value is cast to the field type. A value of the wrong type for its index throws
    // ClassCastException.
    if (i < 3) {
      super._ln_setFieldValue(i, value);
      return;
    }
    switch (i) {
      case 3:
        specialXMLHandling = (Boolean) value;
        return;
      case 4:
        root = (Node) value;
        return;
      case 5:
        addableChildrenConfig = (AddableChildrenConfig) value;
        return;
      case 6:
        iconID = (Integer) value;
        return;
      case 7:
        description = (PersistentMediaDocument) value;
        return;
      case 8:
        parentSupport = (FolderElementParentSupport<AbstractWorkspaceFolder, WorkspaceElement>) value;
        return;
      default:
        throw new IllegalStateException("wrong index: " + i);
    }
  }

  @Override
  public int _ln_getFieldCount() {
    return 9;
  }

  @Override
  public String _ln_getFieldName(int i) {
    if (i < 3) {
      return super._ln_getFieldName(i);
    }
    switch (i) {
      case 3:
        return "specialXMLHandling";
      case 4:
        return "root";
      case 5:
        return "addableChildrenConfig";
      case 6:
        return "iconID";
      case 7:
        return "description";
      case 8:
        return "parentSupport";
      default:
        throw new IllegalStateException("wrong index: " + i);
    }
  }

  @Override
  public boolean _ln_isSwappedField(int i) {
    if (i < 3) {
      return super._ln_isSwappedField(i);
    }
    switch (i) {
      case 3:
        return false;
      case 4:
        return false;
      case 5:
        return false;
      case 6:
        return false;
      case 7:
        return false;
      case 8:
        return false;
      default:
        throw new IllegalStateException("wrong index: " + i);
    }
  }

  /**
   * Writes the same attribute and child names that loadFromXML reads. The config is always written
   * in the current "AddableChildrenConfig" layout, so a reload takes the current-layout branch.
   */
  public LNElement getLNXMLElement(String tagName) {
    LNElement element = super.getLNXMLElement(tagName, false);
    element.setAttribute("iconID", XMLUtil.toString(iconID));
    PersistentMediaDocument.fillXMLElement(element, description, "DescriptionMediaDocument");
    element.setAttribute("specialXMLHandling", XMLUtil.toString(specialXMLHandling));
    element.addChild(addableChildrenConfig.getLNElement("AddableChildrenConfig"));
    return element;
  }

  /**
   * This and the next constructor only call the superclass, and unlike the others they set no
   * icon, parent support or config here.
   */
  public Tree(LogConstructorElement recordData) {
    super(recordData);
  }

  public Tree(InstanceConstructorElement instanceData) {
    super(instanceData);
  }
}
