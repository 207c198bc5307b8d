// Stand-in for the maker's library com.calnolio.identifiable: base of the persistent objects with object id and name (3 persistent fields: object id, name, symbol; an aborted transaction restores name, symbol and deletion).
package com.calnolio.identifiable.database.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import com.calnolio.identifiable.database.model.listener.IdentifiableDependencyManager;
import com.calnolio.identifiable.database.model.listener.PersistentListenerSubject;
import com.calnolio.identifiable.database.notification.ClassNotificationKey;
import com.calnolio.identifiable.database.notification.IdentifiableEditEvent;
import com.calnolio.identifiable.database.notification.IdentifiableInsertEvent;
import com.calnolio.identifiable.database.notification.IdentifiableRemoveEvent;
import com.calnolio.identifiable.shared.datamodel.IdentifiableView;
import com.calnolio.identifiable.shared.datamodel.OptionalStructureChangeHint;
import com.calnolio.identifiable.shared.datamodel.TreeDataNode;
import com.calnolio.identifiable.shared.notification.NotificationKey;
import com.calnolio.identifiable.shared.misc.ObjectIDNavigationPoint;
import com.calnolio.lisa.applicationframe.navigation.InternalNavigationPoint;
import com.calnolio.lisa.applicationframe.navigation.NavigationException;
import com.calnolio.lisa.doc.html.MediaBlock;
import com.calnolio.lisa.doc.html.MediaDocument;
import com.calnolio.lisa.util.SearchContext;

import ln.base_data.Data;
import ln.base_data.other.Symbol;
import ln.base_data.permission.Permission;
import ln.base_data.text.Name;
import ln.base_data.text.NameData;
import ln.base_data.uri.URIPath;
import ln.imdb.locking.LockOwner;
import ln.imdb.persistent.DefaultPersistentObject;
import ln.imdb.persistent.LogConstructorElement;
import ln.imdb.snapshot.api.InstanceConstructorElement;
import ln.imdb.txn.Transaction;
import ln.imdb.util.LockingException;
import ln.xml.LNElement;

public class DefaultIdentifiable extends DefaultPersistentObject implements Identifiable {

	private static final int FIELD_COUNT = 3;

	private long objectID;
	private NameData nameData = (NameData) Name.NIL;
	private Symbol symbol;
	private boolean killed;
	private int domainID;
	/** The access that made the object: there, an edit before its insertion is not told (the insertion tells its state). */
	private final transient java.lang.ref.WeakReference<Object> madeIn = new java.lang.ref.WeakReference<>(ln.imdb.DatabaseAccess.getNullableCurrent());

	public DefaultIdentifiable() {
		this(IdentifiableManager.current().nextObjectID());
	}

	public DefaultIdentifiable(long objectID) {
		this(objectID, (NameData) Name.NIL);
	}

	public DefaultIdentifiable(long objectID, NameData nameData) {
		this.objectID = objectID;
		this.nameData = nameData;
		IdentifiableManager.current().addNewIdentifiable(this);
	}

	/** An object read back from XML: attribute "oid" (a new id when missing) and "name". */
	public DefaultIdentifiable(LNElement element) {
		this(element.getAttribute("oid") != null ? Long.parseLong(element.getAttribute("oid")) : IdentifiableManager.current().nextObjectID(),
				(NameData) Name.valueOf(element.getAttribute("name") != null ? element.getAttribute("name") : ""));
	}

	/** As above; the domain ID is read from the attribute of the given name when present. */
	public DefaultIdentifiable(LNElement element, String domainIDAttribute) {
		this(element);
		if (element.getAttribute(domainIDAttribute) != null) {
			this.domainID = Integer.parseInt(element.getAttribute(domainIDAttribute));
		}
	}

	/** A new object whose name is still empty; the name's data type is given for the subclass. */
	public DefaultIdentifiable(ln.base_data.DataType<?> nameType) {
		this(IdentifiableManager.current().nextObjectID());
	}

	public DefaultIdentifiable(LogConstructorElement<?> element) {
		super(element);
	}

	public DefaultIdentifiable(InstanceConstructorElement<?> element) {
		super(element);
	}

	@Override
	public long getObjectID() {
		return objectID;
	}

	@Override
	public NameData getNameData() {
		return nameData;
	}

	public Name getName() {
		return nameData == null ? Name.NIL : Name.valueOf(nameData.toString());
	}

	@Override
	public String getNameAsString() {
		return nameData == null ? "" : nameData.toString();
	}

	public void setName(NameData nameData) {
		setName(nameData, true);
	}

	protected boolean setName(NameData nameData, boolean notifyViews) {
		if (java.util.Objects.equals(this.nameData, nameData)) {
			return false;
		}
		forceName(nameData);
		if (notifyViews) {
			scheduleModelEditEvent();
		}
		return true;
	}

	public void forceName(NameData nameData) {
		validateName(nameData);
		NameData old = this.nameData;
		Transaction.beforeCurrentWrite(this, 1, () -> () -> this.nameData = old);
		this.nameData = nameData;
	}

	public Symbol getSymbol() {
		return symbol;
	}

	public void setSymbol(Symbol symbol) {
		Symbol old = this.symbol;
		Transaction.beforeCurrentWrite(this, 2, () -> () -> this.symbol = old);
		this.symbol = symbol;
	}

	public URIPath getURIPath() {
		return IdentifiableUtil.getURIPath(this);
	}

	@Override
	public IdentifiableView createIdentifiableView() {
		return createTreeDataNode(getSymbol(), 0);
	}

	public TreeDataNode createTreeDataNode(Symbol symbol, int rowFormatID) {
		TreeDataNode node = new TreeDataNode(getObjectID(), getNameData(), getClass().getName(), getURIPath());
		node.setSymbol(symbol);
		node.setRowFormatID(rowFormatID);
		return node;
	}

	/** A navigation point to this object by its object id. */
	public InternalNavigationPoint createNavigationPoint() throws NavigationException {
		ObjectIDNavigationPoint point = new ObjectIDNavigationPoint(getClass().getSimpleName(), getNameData(), getObjectID());
		point.setSymbol(getSymbol());
		return point;
	}

	/** Plain objects are not found by a search; searchable subclasses decide themselves. */
	public boolean match(SearchContext searchContext) {
		return false;
	}

	public NameData getWorkspaceName() {
		return null;
	}

	/** The document shown for this object; plain objects have an empty one. */
	public MediaDocument getMediaDocument() {
		return new MediaDocument();
	}

	public void deleteElement() {
		kill();
	}

	@Override
	public Optional<List<MediaBlock>> getKillRejectingReasons() {
		List<MediaBlock> reasons = new ArrayList<>();
		fillWithKillRejectingReasons(reasons);
		return reasons.isEmpty() ? Optional.empty() : Optional.of(reasons);
	}

	protected void fillWithKillRejectingReasons(List<MediaBlock> nonKillableOwn) {
	}

	public Data getKillPermissionErrorMessage() {
		return (Data) Name.valueOf("Keine Berechtigung zum Löschen von " + getNameAsString());
	}

	public Set<Permission> getWriteAccessPermissions() {
		return Collections.emptySet();
	}

	@Override
	public void deleteOnUserActionRequest() {
		kill();
	}

	public void kill() {
		doKill(Collections.emptySet());
	}

	public void kill(Set<OptionalStructureChangeHint> structureChangeHints) {
		doKill(structureChangeHints);
	}

	protected void doKill(Set<OptionalStructureChangeHint> structureChangeHints) {
		Transaction.beforeCurrentWrite(this, "killed", () -> () -> killed = false);
		killed = true;
		IdentifiableManager.current().removeIdentifiable(this);
		if (this instanceof PersistentListenerSubject) {
			IdentifiableDependencyManager.current().subjectKilled((PersistentListenerSubject) this);
		}
	}

	protected void validateName(NameData nameData) {
	}

	public boolean isKilled() {
		return killed;
	}

	/** Whether the object is deleted in the model of the given root: killed or no longer known there. */
	public boolean isDeleted(AbstractModelRoot root) {
		return killed || root.getIdentifiableManager().isDeleted(getObjectID());
	}

	public NotificationKey getNotificationKey() {
		return new ClassNotificationKey(getClass().getName());
	}

	public void scheduleModelEditEvent() {
		if (madeIn != null && madeIn.get() != null && madeIn.get() == ln.imdb.DatabaseAccess.getNullableCurrent()
				&& this instanceof com.calnolio.identifiable.database.model.folder.FolderElement
				&& ((com.calnolio.identifiable.database.model.folder.FolderElement) this).getParent() == null) {
			return;
		}
		schedule(new IdentifiableEditEvent<>(getNotificationKey(), this, getListIndex()));
	}

	/** The index of the object among its parent folder's children (-1 without one), which an edit event carries; objects kept in other lists give their own. */
	protected int getListIndex() {
		com.calnolio.identifiable.database.model.folder.Folder<?> parent = this instanceof com.calnolio.identifiable.database.model.folder.FolderElement ? ((com.calnolio.identifiable.database.model.folder.FolderElement) this).getParent() : null;
		return parent == null ? -1 : parent.getChildren().indexOf(this);
	}

	protected void scheduleModelInsertEvent(Identifiable insertedChild, int index) {
		schedule(new IdentifiableInsertEvent<>(getNotificationKey(), this, insertedChild, index));
	}

	protected void scheduleModelRemoveEvent(Object removedChild, int index) {
		schedule(new IdentifiableRemoveEvent<>(getNotificationKey(), this, removedChild, index));
	}

	/** Hands the event to the model of the current access: a model root's notification handler, else the user database's listeners. */
	private static void schedule(com.calnolio.identifiable.database.notification.ModelEvent<?, ?> event) {
		ln.imdb.DatabaseAccess<?> access = ln.imdb.DatabaseAccess.getNullableCurrent();
		Object root = access == null ? null : access.getRoot();
		if (root instanceof AbstractModelRoot) {
			((AbstractModelRoot) root).getNotificationHandlerDelegate().schedule(event);
		} else if (com.calnolio.user.database.model.UserModelRoot.current() != null) {
			com.calnolio.user.database.model.UserModelRoot.current().getNotificationHandlerDelegate().schedule(event);
		}
	}

	/** The data shown in the detail panel: name and symbol. */
	public Map<String, Object> getPanelData() {
		Map<String, Object> data = new HashMap<>();
		data.put("name", getNameData());
		data.put("symbol", getSymbol());
		return data;
	}

	public void setPanelData(Map<String, Object> data) {
		if (data.get("name") instanceof NameData) {
			setName((NameData) data.get("name"));
		}
	}

	protected LNElement getLNXMLElement(String tagName) {
		return getLNXMLElement(tagName, true);
	}

	/**
	 * An XML element with the object id and the name as attributes: a backup's other parts refer to the
	 * object by its id, whatever the callers ask with ensureIDAttribute.
	 */
	protected LNElement getLNXMLElement(String tagName, boolean ensureIDAttribute) {
		LNElement element = new LNElement(tagName);
		element.setAttribute("oid", String.valueOf(getObjectID()));
		element.setAttribute("name", getNameAsString());
		return element;
	}

	@Override
	public LockingException createLockingException(LockOwner lockOwner) {
		return new LockingException(ln.base_data.i18n.UITextBlock.textDE("Das Objekt '%1' ist bereits gesperrt durch den Benutzer '%2' und kann nicht bearbeitet werden!")
				.param("%1", Name.valueOf(getNameAsString())).param("%2", Name.valueOf(lockOwner.getName())).build());
	}

	@Override
	public int _ln_getFieldCount() {
		return FIELD_COUNT;
	}

	@Override
	public Object _ln_getFieldValue(int index) {
		switch (index) {
			case 0:
				return objectID;
			case 1:
				return nameData;
			case 2:
				return symbol;
			default:
				return super._ln_getFieldValue(index);
		}
	}

	@Override
	public void _ln_setFieldValue(int index, Object value) {
		switch (index) {
			case 0:
				objectID = (Long) value;
				IdentifiableManager.current().addNewIdentifiable(this);
				return;
			case 1:
				nameData = (NameData) value;
				return;
			case 2:
				symbol = (Symbol) value;
				return;
			default:
				super._ln_setFieldValue(index, value);
		}
	}

	@Override
	public String _ln_getFieldName(int index) {
		switch (index) {
			case 0:
				return "objectID";
			case 1:
				return "name";
			case 2:
				return "symbol";
			default:
				return super._ln_getFieldName(index);
		}
	}

	@Override
	public boolean _ln_isSwappedField(int index) {
		return index < FIELD_COUNT ? false : super._ln_isSwappedField(index);
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + "[" + objectID + ", " + getNameAsString() + "]";
	}

	protected void checkIfAllChildrenAreMovable() {
	}

	protected String getTechnicalName(Object object) {
		return object instanceof Identifiable ? object.getClass().getSimpleName() + "#" + ((Identifiable) object).getObjectID()
				: String.valueOf(object);
	}

	protected void handleDomainID() {
	}


	/** The URI that identifies the object in the database: ln:/0/imdb?objectID. */
	public ln.base_data.uri.URI getIdentifier() {
		return ln.base_data.uri.URI.valueOf(ln.base_data.text.URIScheme.LN, ln.base_data.uri.URIAuthority.NIL,
				ln.base_data.uri.URIPath.valueOf(new ln.base_data.text.URIPathSegment[] {
						ln.base_data.text.URIPathSegment.valueOf("0"), IMDB_URI_PATH_SEGMENT }),
				ln.base_data.text.VarChar.valueOf(String.valueOf(getObjectID())), ln.base_data.text.VarChar.NIL);
	}

	/** The root element below this object: the search root of a searchable object, else null. */
	public Object getRoot_2() {
		return this instanceof com.calnolio.identifiable.database.model.search.Searchable
				? ((com.calnolio.identifiable.database.model.search.Searchable) this).getRoot() : null;
	}

	/** The number of the object within its domain (0 until one is given). */
	public int getDomainID() {
		return domainID;
	}

	public void setDomainID(int domainID) {
		this.domainID = domainID;
	}

	public boolean objectAllowsWriteAccess() {
		return true;
	}

	public boolean allowsWriteAccess() {
		return objectAllowsWriteAccess();
	}

	public long getID() {
		return getObjectID();
	}

	/** Sets the name without telling the views; true if it changed. */
	public boolean setNameWithoutFiring(NameData nameData) {
		return setName(nameData, false);
	}

	/** The type of the object as the full text search shows it (its facet "type"). */
	public Data getFacetType() {
		return ln.base_data.text.Text.valueOf(getClass().getSimpleName());
	}

	/** The global (not translated) form of the name. */
	public Name getGlobalName() {
		NameData name = getNameData();
		return name == null ? Name.NIL : name.getGlobalName();
	}
}
