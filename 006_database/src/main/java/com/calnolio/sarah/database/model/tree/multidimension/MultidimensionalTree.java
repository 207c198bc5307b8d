/*
 * Keeps a workspace element that holds one inner tree per combination of tree dimensions, stored
 * in a persistent map keyed by DimensionKey, plus one root node whose name, symbol and row format
 * changes are pushed down to the inner trees. Inner trees are added by createTree at run time or
 * by addTreeAssociation before the model root is initialized, and each one receives this tree's
 * addable-children config. Each dimension key registers listeners, and when a subject is killed
 * the inner trees whose keys contain it are killed and removed. Persistent fields are reached
 * through index-based accessors that place own fields after the three inherited ones, and XML
 * export and import cover configuration, root node and description.
 */
package com.calnolio.sarah.database.model.tree.multidimension;

import com.calnolio.identifiable.database.model.DefaultIdentifiable;
import com.calnolio.identifiable.database.model.Identifiable;
import com.calnolio.identifiable.database.model.IdentifiableUtil;
import com.calnolio.identifiable.database.model.folder.Folder;
import com.calnolio.identifiable.database.model.folder.FolderElement;
import com.calnolio.identifiable.database.model.folder.FolderElementParentSupport;
import com.calnolio.identifiable.database.model.listener.ListenerRegistrationHelper;
import com.calnolio.identifiable.database.model.listener.PersistentListener;
import com.calnolio.identifiable.database.model.listener.PersistentListenerSubject;
import com.calnolio.identifiable.database.model.search.SearchElement;
import com.calnolio.identifiable.database.model.util.PersistentMediaDocument;
import com.calnolio.identifiable.database.notification.ClassNotificationKey;
import com.calnolio.identifiable.database.notification.IdentifiableInsertEvent;
import com.calnolio.identifiable.server.model.XMLClassNameConverter;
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
import com.calnolio.lisa.doc.html.ParagraphBlock;
import com.calnolio.lisa.doc.html.TextContent;
import com.calnolio.lisa.report.SimpleTableReport;
import com.calnolio.lisa.util.Resources;
import com.calnolio.lisa.util.SearchContext;
import com.calnolio.lisa.util.xml.LisaXMLUtil;
import com.calnolio.sarah.database.model.ModelRoot;
import com.calnolio.sarah.database.model.attribute.AttributableType;
import com.calnolio.sarah.database.model.nodetype.NodeMetaInfo;
import com.calnolio.sarah.database.model.tree.NodeInfoProvider;
import com.calnolio.sarah.database.model.tree.TaskableFolderNode;
import com.calnolio.sarah.database.model.tree.Tree;
import com.calnolio.sarah.database.model.tree.TreeImplementation;
import com.calnolio.sarah.database.model.tree.UpdatableNode;
import com.calnolio.sarah.database.model.tree.config.AddableChildrenConfig;
import com.calnolio.sarah.database.model.workspace.AbstractWorkspaceFolder;
import com.calnolio.sarah.database.model.workspace.SymbolEditable;
import com.calnolio.sarah.database.model.workspace.Workspace;
import com.calnolio.sarah.database.model.workspace.WorkspaceElement;
import com.calnolio.sarah.database.model.workspace.rql.WorkspaceRQLCapable;
import com.calnolio.sarah.database.modelaccess.NotificationHandler;
import com.calnolio.sarah.database.notification.ObjectNotificationKey;
import com.calnolio.sarah.shared.datamodel.attribute.AttributableDimensionType;
import com.calnolio.sarah.shared.misc.DPSectionJavaClassNameInfo;
import com.calnolio.sarah.shared.misc.DimensionsDataModelGeneratorParameter;
import com.calnolio.sarah.shared.misc.MultidimensionalTreeSectionClass;
import com.calnolio.sarah.shared.misc.NodeInfoContainer;
import com.calnolio.sarah.shared.misc.SarahPermissions;
import com.calnolio.sarah.shared.misc.TreeDimension;
import com.calnolio.sarah.shared.workspace.NodeIDs;
import com.calnolio.sarah.shared.workspace.WorkspaceElementTreeDataNode;
import com.calnolio.user.database.model.User;
import com.calnolio.user.database.model.UserModel;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Symbol;
import ln.base_data.permission.Permission;
import ln.base_data.text.NameData;
import ln.base_data.text.Text;
import ln.base_data.uri.URIPath;
import ln.base_reflection.ReflectionUtil;
import ln.imdb.Persistent;
import ln.imdb.persistent.LogConstructorElement;
import ln.imdb.persistent.maps.PersistentHashMap;
import ln.imdb.persistent.maps.PersistentMap;
import ln.imdb.snapshot.api.DefaultObjectGraphMember;
import ln.imdb.snapshot.api.InstanceConstructorElement;
import ln.imdb.txn.Transaction;
import ln.modeling.node.NodeID;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Tree that associates multiple sub-trees by {@linkplain DimensionKey}s.
 */
public final class MultidimensionalTree extends DefaultIdentifiable
		implements TreeImplementation, Workspace, PersistentListener,
		SymbolEditable, WorkspaceRQLCapable, DefaultObjectGraphMember {

	/**
	 * Source of dimensions, symbol, addable-children config, fixed root folder name and
	 * killability; built from default dimensions or instantiated reflectively from XML.
	 */
	private MultidimensionalTreeConfiguration configuration;
	/**
	 * Root node of this tree; changes to its name, symbol or row format are propagated to the
	 * inner trees or their roots.
	 */
	private DefaultRootNode rootNode;
	/**
	 * At most one inner tree per dimension key: both createTree and addTreeAssociation throw when
	 * the key is already present.
	 */
	private PersistentMap<DimensionKey, InnerMultidimensionalTree> trees;
	private FolderElementParentSupport<AbstractWorkspaceFolder, WorkspaceElement> parentSupport;
	/**
	 * Accessed through getFieldValue and setFieldValue with descriptionIndex 4, which becomes
	 * persistence field 7.
	 */
	private PersistentMediaDocument description;

	/**
	 * Wraps the given dimensions in a default configuration and delegates to the configuration
	 * constructor.
	 */
	public MultidimensionalTree(TreeDimension... defaultDimensions) {
		this(new DefaultMultidimensionalTreeConfiguration(defaultDimensions));
		handleDomainID();
	}

	/**
	 * Starts with an empty tree map and a new root node; if a current user exists, that user is
	 * granted the tree permission for this object ID with shouldHave set to true.
	 */
	public MultidimensionalTree(
			MultidimensionalTreeConfiguration configuration) {
		trees = new PersistentHashMap<>();
		parentSupport = new FolderElementParentSupport<>();
		this.configuration = configuration;
		rootNode = new DefaultRootNode(this);
		User user = UserModel.currentUser();
		if (user != null) {
			user.addCreationPermission(this,
					SarahPermissions.TreePermissions.create(getObjectID(), true));
		}
		handleDomainID();
	}

	/**
	 * Restores configuration, root node and description from XML; the tree map starts empty and
	 * can then be filled by addTreeAssociation, which is only allowed before the model root is
	 * initialized.
	 */
	public MultidimensionalTree(LNElement el) {
		super(el);
		trees = new PersistentHashMap<>();
		parentSupport = new FolderElementParentSupport<>();
		configuration = readConfiguration(el);
		rootNode = readRootNode(el);
		loadDescription(el);
		handleDomainID();
	}

	/**
	 * Returns null when no inner tree is associated with the key.
	 */
	@Nullable
	public Tree getTree(DimensionKey dimensionKey) {
		return trees.get(dimensionKey);
	}

	@Override
	public final AttributableType getAttributableType() {
		return AttributableType.LOCALE_BASED_ATTRIBUTABLE;
	}

	/**
	 * A key that already has a tree is rejected with a message built from the first two values of
	 * the key's dimension map.
	 */
	public Tree createTree(DimensionKey dimensionKey) {
		if (trees.containsKey(dimensionKey)) {
			Object[] dimensionKeys = dimensionKey.getDimensions().values()
					.toArray();
			throw new IllegalStateException("Dimension combination ["
					+ dimensionKeys[0].toString() + ", "
					+ dimensionKeys[1].toString() + "] already exists!");
		}

		InnerMultidimensionalTree tree = new InnerMultidimensionalTree(this,
				dimensionKey);
		trees.put(dimensionKey, tree);

		// The insert event is keyed by this tree's object ID and the key's dimension map, names
		// this tree as parent and the new tree as child, and uses position 0.
		NotificationHandler.current()
				.schedule(
						new IdentifiableInsertEvent(
								new MultiDimensionalTreeNotificationKey(
										getObjectID(),
										dimensionKey.createDimensionsMap()),
								this, tree, 0));

		// Listeners are notified because register derives its registrations from the map's keys,
		// which have just changed.
		fireListenerModified();

		return tree;
	}

	@Override
	public final AbstractWorkspaceFolder getParent() {
		return parentSupport.getParent();
	}

	/**
	 * A missing parent is rejected by validateParentPresence before parentSupport performs the
	 * move.
	 */
	@Override
	public final void setParent(Folder newParent) {
		IdentifiableUtil.validateParentPresence(newParent, getNameData());
		parentSupport.setParent(newParent, this);
	}

	/**
	 * True only if the configured dimension list contains dim; checkNodeDimensions relies on this.
	 */
	boolean supportsDimension(TreeDimension dim) {
		return configuration.getTreeDimensions().contains(dim);
	}

	@NotNull
	@Override
	public Map<String, Object> getPanelData() {
		Map<String, Object> properties = new HashMap<>();

		List<TreeDimension> treeDimensions = configuration.getTreeDimensions();

		properties.put("name", getNameData());
		properties.put("symbol", getSymbol());
		properties.put("key_type", configuration.getTreeTypeName());
		properties.put("descriptionMediaDocument", getMediaDocument());
		// Dimensions go to the panel as an array sized exactly to the configured list.
		properties.put("dimensions",
				treeDimensions.toArray(new TreeDimension[treeDimensions.size()]));

		return properties;
	}

	@Override
	@NotNull
	public final Symbol getSymbol() {
		return configuration.getSymbol();
	}

	/**
	 * An edit event is scheduled only when the configuration reports that the symbol actually
	 * changed, so setting the same symbol again is silent.
	 */
	@Override
	public final void setSymbol(@NotNull Symbol symbol) {
		IdentifiableUtil.validateSymbolPresence(symbol, getNameData());
		if (configuration.setSymbol(symbol)) {
			scheduleModelEditEvent();
		}
	}

	/**
	 * The section carries the root node's object ID, the configured dimensions and the licensed
	 * and killable flags next to name, description and symbol.
	 */
	@Override
	public SectionClass getSectionClass() {
		return new MultidimensionalTreeSectionClass(getObjectID(),
				getNameData(),
				"com.calnolio.summa.client.misc.SectionGenerators$MultidimensionalTreeSectionGenerator",
				getMediaDocument(), getSymbol(), configuration.isLicensed(),
				rootNode.getObjectID(), configuration.getTreeDimensions(),
				configuration.isTreeKillable());
	}

	@Override
	@NotNull
	public Permission getPermission(boolean shouldHave) {
		return SarahPermissions.TreePermissions.create(getObjectID(), shouldHave);
	}

	@Override
	public byte getWorkspaceType() {
		return 54;
	}

	public short getChangeEventCategoryID() {
		return 13;
	}

	/**
	 * Writes the description as a DescriptionMediaDocument child and the configuration class name
	 * as an attribute, which readConfiguration later uses to instantiate the configuration, then
	 * appends configuration and root node elements; the trees map itself is not written into this
	 * element.
	 */
	public LNElement getLNXMLElement(String tag) {
		Transaction tx = Transaction.current();
		LNElement el = super.getLNXMLElement(tag, false);

		PersistentMediaDocument mediaDoc = (PersistentMediaDocument) getFieldValue(descriptionIndex, tx);
		PersistentMediaDocument.fillXMLElement(el, mediaDoc,
				"DescriptionMediaDocument");
		el.setAttribute("configurationClassName", XMLUtil
				.toString(configuration.getClass().getName()));
		el.addChild(configuration.getXMLElement("TreeConfiguration"));
		// The root node element is written with ensureIDAttribute set to true.
		el.addChild(rootNode.getLNXMLElement("DefaultRootNode", true));

		return el;
	}

	@Override
	public FolderElement createCopy() {
		throw new UnsupportedOperationException("copy not supported");
	}

	@Override
	public InternalNavigationPoint createNavigationPoint()
			throws NavigationException {
		return new ObjectIDNavigationPoint("workspaceManagerSection_",
				getNameData(), getObjectID())
						.checkPermission(
								SarahPermissions.CustomizingPermissions.ShowWorkspaceManager);
	}

	/**
	 * Only the name takes part in search matching, and getChildren adds no further search
	 * elements.
	 */
	@Override
	public boolean match(@NotNull SearchContext context) {
		return context.found(getNameAsString());
	}

	@Override
	public List<? extends SearchElement> getChildren() {
		return Collections.emptyList();
	}

	/**
	 * Each dimension key registers its own listeners with the helper.
	 */
	public void register(ListenerRegistrationHelper registration) {
		trees.keySet().forEach(key -> key.registerListeners(registration));
	}

	/**
	 * Uses an explicit iterator so matching entries can be removed while iterating; each inner
	 * tree whose key contains the killed subject is killed first and its entry removed afterwards.
	 * The cast requires every subject passed in to be an Identifiable.
	 */
	public void subjectKilled(PersistentListenerSubject subject) {
		Iterator<Map.Entry<DimensionKey, InnerMultidimensionalTree>> entries = trees
				.entrySet().iterator();
		while (entries.hasNext()) {
			Map.Entry<DimensionKey, InnerMultidimensionalTree> entry = entries
					.next();
			DimensionKey key = entry.getKey();
			if (key.containsIdentifiable((Identifiable) subject)) {
				entry.getValue().kill();
				entries.remove();
			}
		}
	}

	/**
	 * Reads the persistent description through the current transaction and converts it to a plain
	 * MediaDocument.
	 */
	@Override
	public MediaDocument getMediaDocument() {
		Transaction tx = Transaction.current();
		return PersistentMediaDocument.toMediaDocument(
				(PersistentMediaDocument) getFieldValue(descriptionIndex, tx));
	}

	/**
	 * updateBy receives the stored persistent document and returns the one to keep, which is
	 * written back before the edit event is scheduled.
	 */
	@Override
	public void setDescription(MediaDocument mediaDocument) {
		Transaction tx = Transaction.current();
		PersistentMediaDocument persistDoc = (PersistentMediaDocument) getFieldValue(
				descriptionIndex, tx);
		persistDoc = PersistentMediaDocument.updateBy(persistDoc, mediaDocument,
				getObjectID());
		setFieldValue(persistDoc, descriptionIndex, tx);
		scheduleModelEditEvent();
	}

	/**
	 * The view uses a fixed black content row format and embeds the same section class that
	 * getSectionClass builds.
	 */
	@Override
	public TreeDataNode createIdentifiableView() {
		WorkspaceElementTreeDataNode treeDataNode = new WorkspaceElementTreeDataNode(
				getObjectID(), getNameData(), false, getClass().getName(),
				IdentifiableUtil.getURIPath(this));
		treeDataNode.setSymbol(getSymbol());
		treeDataNode.setRowFormatID(Resources.FORMAT_CONTENT_BLACK);
		treeDataNode.setSectionClass(getSectionClass());
		return treeDataNode;
	}

	/**
	 * The key is built only from the Workspace class name, so every Workspace instance shares the
	 * same notification key.
	 */
	@Override
	public NotificationKey getNotificationKey() {
		return new ClassNotificationKey(Workspace.class.getName());
	}

	@Override
	public boolean isChildConfigEditable() {
		return configuration.isAddableChildrenConfigEditable();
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
	 * Iterates the live map values, unlike getTrees, which wraps them in an unmodifiable view.
	 */
	public Iterator<InnerMultidimensionalTree> getTreeIterator() {
		return trees.values().iterator();
	}

	/**
	 * Node types without tree dimensions always pass. Otherwise the first required dimension
	 * missing from this tree's configuration raises a user-facing error; for example, a type
	 * needing dimensions A and B in a tree configured with only A fails on B.
	 */
	void checkNodeDimensions(NodeMetaInfo nodeMetaInfo) {
		// Check the dimensions for creation
		if (nodeMetaInfo.hasTreeDimensions()) {
			for (TreeDimension dimension : nodeMetaInfo.getTreeDimensions()) {
				if (!supportsDimension(dimension)) {
					throw new IllegalUserActionException(
							// I18N
							UIText
									.textDE(
											"Der Objekttyp '%1' kann nur in multidimensionalen Verzeichnisstrukturen verwendet werden, die die Dimension '%2' enthalten!")
									.param("%1", nodeMetaInfo.getTypeName())
									.param("%2",
											Text.valueOf(dimension.toString()))
									.build());
				}
			}
		}
	}

	/**
	 * Builds a key from the parameter; an existing sub-tree yields its root with all children,
	 * otherwise a childless node is built from this tree's root node. A fixed root folder name
	 * from the configuration that is not NIL then replaces the name in either case.
	 */
	@NotNull
	public TreeDataNode createTreeDataNodeByDimKey(
			@NotNull DimensionsDataModelGeneratorParameter param) {

		// Create root note from sub-tree
		Tree subTree = getTree(new DimensionKey(param));
		TreeDataNode rootNode;
		if (subTree != null) {
			rootNode = subTree.getRoot().createTreeDataNodeWithChildren();
		} else {
			rootNode = createRootDataNode();
		}

		// Adjust root note from configuration
		final NameData fixedRootName = configuration.getFixedRootFolderName();
		if (!fixedRootName.isNIL()) {
			rootNode.setNameData(fixedRootName);
		}

		return rootNode;
	}

	@Override
	public AddableChildrenConfig getAddableChildrenConfig() {
		return configuration.getAddableChildrenConfig();
	}

	/**
	 * Every addable node ID is checked against the dimensions before anything is stored, so an
	 * invalid config throws and leaves the configuration and the inner trees unchanged; only then
	 * is it saved and pushed to each inner tree.
	 */
	@Override
	public void setAddableChildrenConfig(AddableChildrenConfig config) {
		for (NodeID nodeID : config.getAddableNodeIDs()) {
			checkNodeDimensions(NodeMetaInfo.getNodeMetaInfo(nodeID));
		}
		configuration.setAddableChildrenConfig(config);

		// Set config to all other trees.
		for (Map.Entry<DimensionKey, InnerMultidimensionalTree> entry : trees
				.entrySet()) {
			InnerMultidimensionalTree tree = entry.getValue();
			tree.setAddableChildrenConfig(config);
		}
	}

	/**
	 * Adds one paragraph naming this tree when the configuration marks it as not killable;
	 * otherwise the list is left as it is.
	 */
	protected void fillWithKillRejectingReasons(
			@NotNull List<MediaBlock> killRejectionBlocks) {
		if (!configuration.isTreeKillable()) {
			MediaBlock block = new ParagraphBlock(new TextContent(
					// I18N
					UIText
							.textDE(
									"'%1' kann nicht gelöscht werden.")
							.param("%1", this.getModelLocaleName()).build()));
			killRejectionBlocks.add(block);
		}
	}

	/**
	 * Allowed only while the model root is not yet initialized. The tree receives the current
	 * addable-children config before it is put; put returns the previous value, so a non-null
	 * result means the key was already associated and an IllegalArgumentException follows.
	 */
	void addTreeAssociation(DimensionKey dimensions,
			InnerMultidimensionalTree tree) {
		if (ModelRoot.current().isInitialized()) {
			throw new UnsupportedOperationException(
					"Can only be called during initialisation!");
		}

		tree.setAddableChildrenConfig(getAddableChildrenConfig());
		if (trees.put(dimensions, tree) != null) {
			throw new IllegalArgumentException(
					"Duplicate association for " + dimensions);
		}
		fireListenerModified();
	}

	@NotNull
	Symbol getRootSymbol() {
		return rootNode.getSymbol();
	}

	/**
	 * Propagation runs only when the inherited setName reports a change. DefaultRootNode.setName
	 * calls back into this method when its own name changes, so the loop ends only when the
	 * inherited setName returns false for the name already set.
	 */
	@Override
	protected boolean setName(NameData name, boolean updateHumanKey) {
		boolean wasChanged = super.setName(name, updateHumanKey);
		if (wasChanged) {
			propagateName(name, updateHumanKey);
		}
		return wasChanged;
	}

	/**
	 * The root node's setSymbol in turn propagates the symbol to every inner tree's root.
	 */
	void setRootSymbol(Symbol newSymbol) {
		rootNode.setSymbol(newSymbol);
	}

	int getRootRowFormatID() {
		return rootNode.getRowFormatID();
	}

	void setRootRowFormatID(int newFormatID) {
		rootNode.setRowFormatID(newFormatID);
	}

	/**
	 * Kills the root node and every inner tree and deletes the persistent description before the
	 * inherited kill runs; the map entries themselves are not removed here.
	 */
	@Override
	protected void doKill(Set<OptionalStructureChangeHint> hints) {
		Transaction tx = Transaction.current();

		rootNode.kill();

		trees.values().forEach(Identifiable::kill);

		PersistentMediaDocument mediaDoc = (PersistentMediaDocument) getFieldValue(descriptionIndex, tx);
		PersistentMediaDocument.delete(mediaDoc);
		super.doKill(hints);
	}

	Collection<InnerMultidimensionalTree> getTrees() {
		return Collections.unmodifiableCollection(trees.values());
	}

	@Override
	protected final void validateName(NameData name) {
		IdentifiableUtil.validateNamePresence(name);
	}

	/**
	 * Inner trees receive the name through applyName before the root node is renamed.
	 */
	private void propagateName(NameData name, boolean updateHumanKey) {
		trees.values()
				.forEach(tree -> tree.applyName(name, updateHumanKey));
		rootNode.setName(name, updateHumanKey);
	}

	/**
	 * Called by DefaultRootNode.setSymbol after it has stored the new icon ID, so the inner tree
	 * roots follow the main root.
	 */
	private void propagateSymbol(Symbol symbol) {
		trees.values()
				.forEach(tree -> tree.getRoot().setSymbol(symbol));
	}

	private void propagateRowFormatID(int formatID) {
		trees.values()
				.forEach(tree -> tree.getRoot().setRowFormatID(formatID));
	}

	/**
	 * Reads the DescriptionMediaDocument child of the tree element and stores it through the
	 * persistence layer under this tree's object ID.
	 */
	private void loadDescription(LNElement el) {
		Transaction tx = Transaction.current();
		PersistentMediaDocument doc = PersistentMediaDocument.fromXMLElement(el,
				"DescriptionMediaDocument", null, getObjectID());
		setFieldValue(doc, descriptionIndex, tx);
	}

	@NotNull
	private TreeDataNode createRootDataNode() {
		return rootNode.buildTreeDataNode();
	}

	/**
	 * The class name attribute is passed through XMLClassNameConverter and instantiated
	 * reflectively with the TreeConfiguration element as its only constructor argument. When that
	 * child element is absent, a fixed configuration class is used instead, with a new element
	 * that carries only the tree element's iconID.
	 */
	private MultidimensionalTreeConfiguration readConfiguration(LNElement el) {
		String treeConfigClassname = XMLUtil.getString(el,
				"configurationClassName");
		LNElement treeConfigElement = el.getChild("TreeConfiguration");
		if (treeConfigElement == null) {
			treeConfigClassname = "com.calnolio.summa.database.model.fi.fi_conso2.consolidatedstatement_module.businesslogic.ConsolidatedFinancialStatementTreeConfiguration";

			treeConfigElement = new LNElement("TreeConfiguration");
			treeConfigElement.setAttribute("iconID", el.getValue("iconID"));
		}

		return (MultidimensionalTreeConfiguration) ReflectionUtil
				.newInstanceForClassName(
						XMLClassNameConverter
								.convertIfConvertable(treeConfigClassname),
						new Object[] { treeConfigElement });
	}

	private DefaultRootNode readRootNode(LNElement el) {
		return new DefaultRootNode(this, el.getChild("DefaultRootNode"));
	}

	/**
	 * Own-field indexes, offset by 3 in getFieldValue and setFieldValue; for example
	 * configurationIndex 0 becomes persistence field 3, which case 0 of _ln_getFieldValue maps to
	 * configuration.
	 */
	private static int configurationIndex = 0;
	private static int rootNodeIndex = 1;
	private static int treesIndex = 2;
	private static int parentSupportIndex = 3;
	private static int descriptionIndex = 4;
	private static int unusedIndex = 5;

	public MultidimensionalTreeConfiguration getMultidimensionaltreeConfiguration() {
		return this.configuration;
	}

	// Field access for the persistence layer; own fields follow the first three inherited ones
	@Override
	public Object _ln_getFieldValue(int i) {
		// For example, i = 5 gives i - 3 = 2 and returns the trees map; any i from 8 up throws.
		if (i < 3) {
			return super._ln_getFieldValue(i);
		}
		switch (i - 3) {
			case 0:
				return configuration;
			case 1:
				return rootNode;
			case 2:
				return trees;
			case 3:
				return parentSupport;
			case 4:
				return description;
			default:
				throw new IllegalStateException("wrong index: " + i);
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public void _ln_setFieldValue(int i, Object value) {
		// Values are cast to the field type, so a value of the wrong type fails with
		// ClassCastException.
		if (i < 3) {
			super._ln_setFieldValue(i, value);
			return;
		}
		switch (i - 3) {
			case 0:
				configuration = (MultidimensionalTreeConfiguration) value;
				return;
			case 1:
				rootNode = (DefaultRootNode) value;
				return;
			case 2:
				trees = (PersistentMap<DimensionKey, InnerMultidimensionalTree>) value;
				return;
			case 3:
				parentSupport = (FolderElementParentSupport<AbstractWorkspaceFolder, WorkspaceElement>) value;
				return;
			case 4:
				description = (PersistentMediaDocument) value;
				return;
			default:
				throw new IllegalStateException("wrong index: " + i);
		}
	}

	/**
	 * Three inherited fields plus five own fields.
	 */
	@Override
	public int _ln_getFieldCount() {
		return 8;
	}

	/**
	 * Persisted names differ from the Java field names for configuration and rootNode.
	 */
	@Override
	public String _ln_getFieldName(int i) {
		if (i < 3) {
			return super._ln_getFieldName(i);
		}
		switch (i - 3) {
			case 0:
				return "treeConfiguration";
			case 1:
				return "defaultRootNode";
			case 2:
				return "trees";
			case 3:
				return "parentSupport";
			case 4:
				return "description";
			default:
				throw new IllegalStateException("wrong index: " + i);
		}
	}

	/**
	 * None of the five own fields is stored as swap data.
	 */
	@Override
	public boolean _ln_isSwappedField(int i) {
		if (i < 3) {
			return super._ln_isSwappedField(i);
		}
		switch (i - 3) {
			case 0:
				return false;
			case 1:
				return false;
			case 2:
				return false;
			case 3:
				return false;
			case 4:
				return false;
			default:
				throw new IllegalStateException("wrong index: " + i);
		}
	}

	/**
	 * Reads through the transaction's change manager instead of the Java field, turning an own
	 * index into a persistence index by adding 3.
	 */
	private Object getFieldValue(int index, Transaction tx) {
		return _ln_getChangeManager(tx).getFieldValue(this, index + 3, tx);
	}

	/**
	 * Writes go through the change manager in the same way, using the same offset of 3.
	 */
	private void setFieldValue(Object value, int index, Transaction tx) {
		_ln_getChangeManager(tx).setFieldValue(this, index + 3, value, tx);
	}

	private Object readSwappedField(int index, Transaction tx) {
		return tx.readSwapData(this, index + super._ln_getFieldCount());
	}

	private void writeSwappedField(Object value, int index, Transaction tx) {
		tx.writeSwapData(this, index + super._ln_getFieldCount(), (Data) value);
	}

	/**
	 * Constructors that take log or instance elements only pass the element to DefaultIdentifiable
	 * and set no own fields.
	 */
	public MultidimensionalTree(LogConstructorElement element) {
		super(element);
	}

	public MultidimensionalTree(InstanceConstructorElement element) {
		super(element);
	}

	/**
	 * Root node of a multidimensional tree: holds a back-reference to the owning tree plus row
	 * format and icon ID, and forwards name changes up to that tree and symbol and row format
	 * changes through it to the inner tree roots.
	 */
	@Persistent
	public static class DefaultRootNode extends DefaultIdentifiable
			implements NodeInfoProvider, UpdatableNode,
			DefaultObjectGraphMember {

		private MultidimensionalTree parentTree;
		private int rowFormatID;
		private int iconID;

		/**
		 * New roots start with the blue folder row format, the yellow square icon and a link to
		 * the owning tree.
		 */
		private DefaultRootNode(MultidimensionalTree parent) {
			Transaction tx = Transaction.current();
			setFieldValue(Resources.FORMAT_FOLDER_1_BLUE, rowFormatIndex, tx);
			setFieldValue(Symbol.SQUARE_YELLOW_16.getIconID(), iconIndex, tx);
			setFieldValue(parent, parentIndex, tx);
		}

		/**
		 * Sets the same defaults as the plain constructor, then loadFromElement overwrites icon
		 * and row format from the element's attributes.
		 */
		private DefaultRootNode(MultidimensionalTree parent, LNElement el) {
			super(el);
			Transaction tx = Transaction.current();
			setFieldValue(Resources.FORMAT_FOLDER_1_BLUE, rowFormatIndex, tx);
			setFieldValue(Symbol.SQUARE_YELLOW_16.getIconID(), iconIndex, tx);
			setFieldValue(parent, parentIndex, tx);
			loadFromElement(el);
		}

		/**
		 * A changed name is forwarded to the owning tree, which propagates it to the inner trees
		 * and back to this node.
		 */
		@SuppressWarnings("rawtypes")
		@Override
		protected boolean setName(NameData name, boolean updateHumanKey) {
			Transaction tx = Transaction.current();
			boolean nameChanged = super.setName(name, updateHumanKey);
			if (nameChanged) {
				((MultidimensionalTree) getFieldValue(parentIndex, tx))
						.setName(name, updateHumanKey);
			}
			return nameChanged;
		}

		/**
		 * Combines the owning tree's addable-children config, applied to this node's view, with a
		 * fixed dialog generator class name and a TreeInfo carrying the owning tree's object ID
		 * twice, this node's ID and the configuration's tree type, extended with all configured
		 * dimensions.
		 */
		@SuppressWarnings("rawtypes")
		@Override
		public NodeInfoContainer getNodeInfoContainer() {
			Transaction tx = Transaction.current();
			return new NodeInfoContainer(((MultidimensionalTree) getFieldValue(
					parentIndex, tx)).getAddableChildrenConfig()
							.getNodeCreationConfigs(createIdentifiableView()),
					"com.calnolio.sarah.client.tree.DefaultNodePropertiesDialogGenerator",
					false, false, false, true, true, null, Collections.emptySet(),
					new NodeInfoContainer.TreeInfo(((MultidimensionalTree) getFieldValue(
							parentIndex, tx)).getObjectID(),
							((MultidimensionalTree) getFieldValue(parentIndex,
									tx)).getObjectID(),
							getObjectID(),
							((MultidimensionalTreeConfiguration) ((MultidimensionalTree) getFieldValue(
									parentIndex, tx))
											.getFieldValue(configurationIndex,
													tx))
															.getTreeType())
									.addTreeDimension(
											((MultidimensionalTreeConfiguration) ((MultidimensionalTree) getFieldValue(
													parentIndex, tx))
															.getFieldValue(
																	configurationIndex,
																	tx))
																			.getTreeDimensions()));
		}

		@Override
		public DPSectionJavaClassNameInfo getDpSectionJavaClassNameInfo() {
			return DPSectionJavaClassNameInfo.create(TaskableFolderNode.DP_SECTIONS);
		}

		/**
		 * The element table is always the empty report.
		 */
		@NotNull
		@Override
		public Map<String, Object> getPanelData() {
			Map<String, Object> properties = new HashMap<>();
			properties.put("name", getNameData());
			properties.put("symbol", getSymbol());
			properties.put("rowFormatID", getRowFormatID());
			properties.put("elementTable", SimpleTableReport.EMPTY);
			return properties;
		}

		/**
		 * The icon is stored as an Integer ID and turned back into a Symbol on each read.
		 */
		@Override
		@NotNull
		public Symbol getSymbol() {
			Transaction tx = Transaction.current();
			return Symbol.valueOf((Integer) getFieldValue(iconIndex, tx));
		}

		@Override
		public int getRowFormatID() {
			Transaction tx = Transaction.current();
			return (Integer) getFieldValue(rowFormatIndex, tx);
		}

		/**
		 * Compares icon IDs rather than Symbol objects; only on a change does it store the new ID,
		 * push the symbol to every inner tree root through the owning tree and schedule an edit
		 * event.
		 */
		@Override
		public void setSymbol(Symbol sym) {
			Transaction tx = Transaction.current();
			final int newSymbol = sym.getIconID();
			if (((Integer) getFieldValue(iconIndex, tx)) != newSymbol) {
				setFieldValue(newSymbol, iconIndex, tx);
				((MultidimensionalTree) getFieldValue(parentIndex, tx))
						.propagateSymbol(sym);
				scheduleModelEditEvent();
			}
		}

		/**
		 * Same pattern as setSymbol: an unchanged row format is ignored, and a new one is stored,
		 * propagated to the inner tree roots and announced by an edit event.
		 */
		@Override
		public void setRowFormatID(int newRowFormatID) {
			Transaction tx = Transaction.current();
			if (((Integer) getFieldValue(rowFormatIndex, tx)) != newRowFormatID) {
				setFieldValue(newRowFormatID, rowFormatIndex, tx);
				((MultidimensionalTree) getFieldValue(parentIndex, tx))
						.propagateRowFormatID(newRowFormatID);
				scheduleModelEditEvent();
			}
		}

		@Override
		public TreeDataNode createIdentifiableView() {
			return buildTreeDataNode();
		}

		/**
		 * Builds a childless node typed as TaskableFolderNode with a NIL URI path and this node's
		 * symbol and row format; a fixed root folder name that is not NIL, read from the owning
		 * tree's configuration field, replaces the node name.
		 */
		@NotNull
		private TreeDataNode buildTreeDataNode() {
			Transaction tx = Transaction.current();
			TreeDataNode treeDataNode = new TreeDataNode(getObjectID(),
					getNameData(), TaskableFolderNode.class.getName(),
					URIPath.NIL);
			treeDataNode.setNodeID(NodeIDs.TASKABLE_FOLDER);
			treeDataNode.setSymbol(getSymbol());
			treeDataNode.setRowFormatID(getRowFormatID());

			final NameData fixedRootName = ((MultidimensionalTreeConfiguration) ((MultidimensionalTree) getFieldValue(
					parentIndex, tx))
							.getFieldValue(configurationIndex, tx))
									.getFixedRootFolderName();
			if (!fixedRootName.isNIL()) {
				treeDataNode.setNameData(fixedRootName);
			}

			return treeDataNode;
		}

		/**
		 * Keyed by the owning tree's object ID rather than this node's.
		 */
		@Override
		public NotificationKey getNotificationKey() {
			Transaction tx = Transaction.current();
			return new ObjectNotificationKey(
					((MultidimensionalTree) getFieldValue(parentIndex, tx))
							.getObjectID());
		}

		/**
		 * Adds no reasons, so the root node never blocks its own kill.
		 */
		protected void fillWithKillRejectingReasons(
				@NotNull List<MediaBlock> killRejectionBlocks) {}

		/**
		 * Adds iconID and rowFormatID attributes, the same two that loadFromElement reads back.
		 */
		@Override
		protected LNElement getLNXMLElement(String tag,
				boolean ensureIDAttribute) {
			Transaction tx = Transaction.current();
			LNElement el = super.getLNXMLElement(tag, ensureIDAttribute);
			el.setAttribute("iconID",
					XMLUtil.toString(
							((Integer) getFieldValue(iconIndex, tx)).intValue()));
			el.setAttribute("rowFormatID",
					XMLUtil.toString(
							((Integer) getFieldValue(rowFormatIndex, tx)).intValue()));
			return el;
		}

		private void loadFromElement(LNElement el) {
			Transaction tx = Transaction.current();
			setFieldValue(LisaXMLUtil.getIconID(el, "iconID"), iconIndex, tx);
			setFieldValue(XMLUtil.getInteger(el, "rowFormatID"), rowFormatIndex, tx);
		}

		/**
		 * Write permissions are taken from the owning tree.
		 */
		@Nullable
		public Set<Permission> getWriteAccessPermissions() {
			Transaction tx = Transaction.current();
			return ((MultidimensionalTree) getFieldValue(parentIndex, tx))
					.getWriteAccessPermissions();
		}

		// Field access for the persistence layer; own fields follow the first three inherited ones
		@Override
		public Object _ln_getFieldValue(int i) {
			// For example, i = 4 gives i - 3 = 1 and returns rowFormatID.
			if (i < 3) {
				return super._ln_getFieldValue(i);
			}
			switch (i - 3) {
				case 0:
					return parentTree;
				case 1:
					return rowFormatID;
				case 2:
					return iconID;
				default:
					throw new IllegalStateException("wrong index: " + i);
			}
		}

		@Override
		public void _ln_setFieldValue(int i, Object value) {
			if (i < 3) {
				super._ln_setFieldValue(i, value);
				return;
			}
			switch (i - 3) {
				case 0:
					parentTree = (MultidimensionalTree) value;
					return;
				case 1:
					rowFormatID = (Integer) value;
					return;
				case 2:
					iconID = (Integer) value;
					return;
				default:
					throw new IllegalStateException("wrong index: " + i);
			}
		}

		@Override
		public int _ln_getFieldCount() {
			return 6;
		}

		@Override
		public String _ln_getFieldName(int i) {
			// The parent link is persisted under the name parentMultiDimensionalTree.
			if (i < 3) {
				return super._ln_getFieldName(i);
			}
			switch (i - 3) {
				case 0:
					return "parentMultiDimensionalTree";
				case 1:
					return "rowFormatID";
				case 2:
					return "iconID";
				default:
					throw new IllegalStateException("wrong index: " + i);
			}
		}

		@Override
		public boolean _ln_isSwappedField(int i) {
			if (i < 3) {
				return super._ln_isSwappedField(i);
			}
			switch (i - 3) {
				case 0:
					return false;
				case 1:
					return false;
				case 2:
					return false;
				default:
					throw new IllegalStateException("wrong index: " + i);
			}
		}

		/**
		 * Adds 3 to an own index, so parentIndex 0 reaches persistence field 3, which
		 * _ln_getFieldValue maps to parentTree.
		 */
		private Object getFieldValue(int index, Transaction tx) {
			return _ln_getChangeManager(tx).getFieldValue(this, index + 3, tx);
		}

		private void setFieldValue(Object value, int index, Transaction tx) {
			_ln_getChangeManager(tx).setFieldValue(this, index + 3, value, tx);
		}

		private Object readSwappedField(int index, Transaction tx) {
			return tx.readSwapData(this, index + super._ln_getFieldCount());
		}

		private void writeSwappedField(Object value, int index, Transaction tx) {
			tx.writeSwapData(this, index + super._ln_getFieldCount(), (Data) value);
		}

		/**
		 * Constructors that take log or instance elements only pass the element to
		 * DefaultIdentifiable and set no own fields.
		 */
		public DefaultRootNode(LogConstructorElement element) {
			super(element);
		}

		public DefaultRootNode(InstanceConstructorElement element) {
			super(element);
		}

		/**
		 * Own-field indexes for this node, used with the offset of 3 in getFieldValue and
		 * setFieldValue.
		 */
		private static int parentIndex = 0;
		private static int rowFormatIndex = 1;
		private static int iconIndex = 2;
		private static int unusedIndex = 3;

	}

}
