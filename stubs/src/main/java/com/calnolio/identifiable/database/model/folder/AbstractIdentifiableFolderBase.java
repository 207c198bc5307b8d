// Stand-in for the maker's library com.calnolio.identifiable: the folder logic of AbstractIdentifiableFolder in a non-generic class, so that raw subclasses keep the member types; an aborted transaction restores the children.
package com.calnolio.identifiable.database.model.folder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import com.calnolio.identifiable.database.model.DefaultIdentifiable;
import com.calnolio.identifiable.database.model.Identifiable;
import com.calnolio.identifiable.database.model.IdentifiableManager;
import com.calnolio.identifiable.shared.datamodel.FolderTreeDataNode;
import com.calnolio.identifiable.shared.datamodel.TreeDataNode;

import ln.base_data.text.NameData;
import ln.imdb.persistent.LogConstructorElement;
import ln.imdb.snapshot.api.InstanceConstructorElement;
import ln.xml.LNElement;

public abstract class AbstractIdentifiableFolderBase extends DefaultIdentifiable implements Folder<FolderElement>, com.calnolio.identifiable.server.model.PanelDataProvider {

	private final List<FolderElement> children = new ArrayList<>();
	private final FolderElementParentSupport<Folder<?>, FolderElement> parentSupport = new FolderElementParentSupport<>();
	private int internalID;

	protected AbstractIdentifiableFolderBase(NameData name, boolean allowCreateOutsideTransaction) {
		super(IdentifiableManager.current().nextObjectID(), name);
	}

	protected AbstractIdentifiableFolderBase(long objectID, NameData name) {
		super(objectID, name);
	}

	protected AbstractIdentifiableFolderBase(long objectID, int internalID, NameData name) {
		super(objectID, name);
		this.internalID = internalID;
	}

	protected AbstractIdentifiableFolderBase(AbstractIdentifiableFolderBase original) {
		super(IdentifiableManager.current().nextObjectID(), original.getNameData());
		setSymbol(original.getSymbol());
	}

	protected AbstractIdentifiableFolderBase(LNElement xmlData) {
		this(xmlData, "");
	}

	/** A folder read back from {@link #getLNXMLElement(String)}: its id, name and children. */
	protected AbstractIdentifiableFolderBase(LNElement xmlData, String idPrefix) {
		super(xmlData);
		for (LNElement child : xmlData.getChildren()) {
			FolderElement element = FOLDER_TAG.equals(child.getName()) ? createChildFolderByXMLElement(child) : createChildByXMLElement(child);
			if (element != null) {
				addChild(castChild(element));
			}
		}
	}

	private static final String FOLDER_TAG = "Folder";
	private static final String ELEMENT_TAG = "Element";

	protected AbstractIdentifiableFolderBase(LogConstructorElement<?> element) {
		super(element);
	}

	protected AbstractIdentifiableFolderBase(InstanceConstructorElement<?> element) {
		super(element);
	}

	@SuppressWarnings("unchecked")
	private FolderElement castChild(Object child) {
		return (FolderElement) child;
	}

	protected abstract AbstractIdentifiableFolderBase createFolderCopy();

	/** A child folder of the class its element names, made by its constructor from the element. */
	protected AbstractIdentifiableFolderBase createChildFolderByXMLElement(LNElement folderElement) {
		try {
			java.lang.reflect.Constructor<?> constructor = Class.forName(folderElement.getAttribute("implementationClassName"), true,
					getClass().getClassLoader()).getDeclaredConstructor(LNElement.class);
			constructor.setAccessible(true);
			return (AbstractIdentifiableFolderBase) constructor.newInstance(folderElement);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException("cannot read folder " + folderElement.getAttribute("implementationClassName"), e);
		}
	}

	/** Subclasses add what they need to read a child back to its element. */
	protected void enrichChildXMLElement(LNElement childElement, FolderElement child) {
	}

	@Override
	public List<FolderElement> getChildren() {
		return Collections.unmodifiableList(children);
	}

	@Override
	public void addChild(FolderElement child) {
		insertChild(children.size(), child);
	}

	@Override
	public void insertChild(int index, FolderElement child) {
		if (children.contains(child)) {
			return;
		}
		changingChildren();
		children.add(index, child);
		if (child.getParent() != this) {
			child.setParent(this);
		}
		scheduleModelInsertEvent(child, index);
	}

	@Override
	public void removeChild(FolderElement child) {
		int index = children.indexOf(child);
		if (index >= 0) {
			changingChildren();
			children.remove(index);
			if (child.getParent() == this) {
				child.setParent(null);
			}
			scheduleModelRemoveEvent(child, index);
		}
	}

	/** Puts the children in the given order (same members); tells whether the order changed. */
	public boolean sort(List<FolderElement> sortedChildren) {
		if (sortedChildren.equals(children)) {
			return false;
		}
		if (!new HashSet<>(sortedChildren).equals(new HashSet<>(children))) {
			throw new IllegalArgumentException("Differing Members!");
		}
		changingChildren();
		children.clear();
		for (FolderElement child : sortedChildren) {
			children.add(castChild(child));
		}
		scheduleModelEditEvent();
		return true;
	}

	/** Before a change of the children: the transaction of the thread keeps them as they were. */
	private void changingChildren() {
		ln.imdb.txn.Transaction.beforeCurrentWrite(this, "children", () -> {
			List<FolderElement> old = new ArrayList<>(children);
			return () -> {
				children.clear();
				children.addAll(old);
			};
		});
	}

	protected void validateParent(Folder<?> newParent) {
		for (Folder<?> folder = newParent; folder != null; folder = folder.getParent()) {
			if (folder == this) {
				throw new IllegalArgumentException("a folder cannot be moved into itself");
			}
		}
	}

	@Override
	public Folder<?> getParent() {
		return parentSupport.getParent();
	}

	@Override
	public void setParent(Folder<? extends FolderElement> newParent) {
		validateParent(newParent);
		parentSupport.setParent(newParent, this);
	}

	/** A top folder hung under a root that is no folder: it keeps no folder parent. */
	public void setParent(FolderRoot root) {
		parentSupport.setParent(null, this);
	}

	@Override
	public FolderElement createCopy() {
		AbstractIdentifiableFolderBase copy = createFolderCopy();
		for (FolderElement child : children) {
			copy.addChild(castChild(child.createCopy()));
		}
		return copy;
	}

	@Override
	public TreeDataNode createIdentifiableView() {
		FolderTreeDataNode node = new FolderTreeDataNode(getObjectID(), getNameData(), getClass().getName(), true, getURIPath());
		node.setSymbol(getSymbol());
		return node;
	}

	protected Object getType() {
		return null;
	}

	public List<FolderElement> getSortableChildren() {
		return new ArrayList<>(children);
	}

	private boolean sortAlphabetically;

	/** Whether the folder's children are to be kept in the order of their names. */
	public boolean isSortAlphabetically() {
		return sortAlphabetically;
	}

	public void setSortAlphabetically(boolean sortAlphabetically) {
		this.sortAlphabetically = sortAlphabetically;
		scheduleModelEditEvent();
	}


	/** The children that the licence shows; all of them here, licensed folders narrow it. */
	protected java.util.Iterator<FolderElement> getLicensedChildren() {
		return new ArrayList<FolderElement>(children).iterator();
	}

	protected void validate(FolderElement element) throws com.calnolio.identifiable.server.modelaccess.IllegalUserActionException {
	}

	/** A child element read from XML; folders without such children return null. */
	protected FolderElement createChildByXMLElement(LNElement childElement) {
		return null;
	}

	private int rowFormatID;
	private com.calnolio.identifiable.database.model.util.PersistentMediaDocument description;

	/** The row format the folder is shown in. */
	public int getRowFormatID() {
		return rowFormatID;
	}

	public void setRowFormatID(int rowFormatID) {
		this.rowFormatID = rowFormatID;
		scheduleModelEditEvent();
	}

	@Override
	public com.calnolio.lisa.doc.html.MediaDocument getMediaDocument() {
		return com.calnolio.identifiable.database.model.util.PersistentMediaDocument.toMediaDocument(description);
	}

	/** The values of a folder's detail panel: its own values, its kind, whether it may be renamed (not the root), its children. */
	@Override
	public java.util.Map<String, Object> getPanelData() {
		java.util.Map<String, Object> data = super.getPanelData();
		data.put("oid", getObjectID());
		data.put("key_type", ln.base_data.i18n.UIText.DE("Ordner"));
		data.put("rowFormatID", getRowFormatID());
		data.put("descriptionMediaDocument", getMediaDocument());
		data.put("isFolderGeneralPropertiesEditable", getParent() != null);
		data.put("folderChildrenReport", createFolderElementsReport(getChildren().iterator()));
		data.put("folderElementHelpID", null);
		return data;
	}

	/** Replaces the description; an empty document removes it. */
	public void setDescription(com.calnolio.lisa.doc.html.MediaDocument document) {
		description = com.calnolio.identifiable.database.model.util.PersistentMediaDocument.updateBy(description, document, getObjectID());
		scheduleModelEditEvent();
	}

	/** All elements below this folder, depth first: each child, then (for a folder) its elements. */
	public java.util.Iterator<FolderElement> getTreeIterator() {
		List<FolderElement> elements = new ArrayList<>();
		collectTree(this, elements);
		return elements.iterator();
	}

	private static void collectTree(Folder<?> folder, List<FolderElement> elements) {
		for (FolderElement child : folder.getChildren()) {
			elements.add(child);
			if (child instanceof Folder) {
				collectTree((Folder<?>) child, elements);
			}
		}
	}

	/** A table of the given elements (name and symbol), as the detail panel of a folder shows its children. */
	public static com.calnolio.lisa.report.SimpleTableReport createFolderElementsReport(java.util.Iterator<? extends Identifiable> elements) {
		com.calnolio.lisa.report.SimpleTableReport report = new com.calnolio.lisa.report.SimpleTableReport();
		report.addLeftColumn(ln.base_data.i18n.UIText.DE("Name"));
		while (elements.hasNext()) {
			Identifiable element = elements.next();
			report.addRow().addValue(element.getNameAsString(),
					element instanceof DefaultIdentifiable ? ((DefaultIdentifiable) element).getSymbol() : null, null);
		}
		return report;
	}





	/** Folders export their XML element publicly: id, name, class and children (folders and elements). */
	@Override
	public ln.xml.LNElement getLNXMLElement(String tagName) {
		LNElement element = super.getLNXMLElement(tagName);
		element.setAttribute("implementationClassName", getClass().getName());
		for (FolderElement child : children) {
			LNElement childElement = child instanceof AbstractIdentifiableFolderBase
					? ((AbstractIdentifiableFolderBase) child).getLNXMLElement(FOLDER_TAG) : xmlElementOf(child);
			enrichChildXMLElement(childElement, child);
			element.addChild(childElement);
		}
		return element;
	}

	/** The element's own getLNXMLElement(String), of whatever visibility. */
	private static LNElement xmlElementOf(FolderElement child) {
		for (Class<?> type = child.getClass(); type != null; type = type.getSuperclass()) {
			try {
				java.lang.reflect.Method method = type.getDeclaredMethod("getLNXMLElement", String.class);
				method.setAccessible(true);
				return (LNElement) method.invoke(child, ELEMENT_TAG);
			} catch (NoSuchMethodException e) {
				// look in the superclass
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException("cannot write " + child, e);
			}
		}
		throw new IllegalStateException("no XML form for " + child);
	}
}
