/*
 * Base class for workspace elements, whose persistent state is an icon ID, a row format ID and a
 * parent link. The icon and row format are read and written through the current transaction's
 * change manager, with their own indexes 0 to 2 shifted past the 3 inherited fields. The _ln_*
 * methods expose the same six fields by absolute index. Most constructors create the parent
 * support and store a folder icon and black content format as defaults. The XML constructor then
 * overwrites the icon from the "persistentIcon" attribute that getLNXMLElement writes. Symbol, row
 * format and parent changes feed tree nodes, navigation points and search matching.
 */
package com.calnolio.sarah.database.model.workspace.elements;

import com.calnolio.identifiable.database.model.DefaultIdentifiable;
import com.calnolio.identifiable.database.model.IdentifiableUtil;
import com.calnolio.identifiable.database.model.folder.Folder;
import com.calnolio.identifiable.database.model.folder.FolderElement;
import com.calnolio.identifiable.database.model.folder.FolderElementParentSupport;
import com.calnolio.identifiable.database.model.search.SearchElement;
import com.calnolio.identifiable.database.model.util.PersistentMediaDocument;
import com.calnolio.identifiable.database.notification.ClassNotificationKey;
import com.calnolio.identifiable.shared.datamodel.TreeDataNode;
import com.calnolio.identifiable.shared.misc.ObjectIDNavigationPoint;
import com.calnolio.identifiable.shared.notification.NotificationKey;
import com.calnolio.lisa.applicationframe.navigation.InternalNavigationPoint;
import com.calnolio.lisa.applicationframe.navigation.NavigationException;
import com.calnolio.lisa.applicationframe.section.SectionClass;
import com.calnolio.lisa.doc.html.MediaBlock;
import com.calnolio.lisa.doc.html.ParagraphBlock;
import com.calnolio.lisa.doc.html.TextContent;
import com.calnolio.lisa.util.Resources;
import com.calnolio.lisa.util.SearchContext;
import com.calnolio.sarah.database.model.attribute.Attributable;
import com.calnolio.sarah.database.model.attribute.AttributableType;
import com.calnolio.sarah.database.model.attribute.AttributableUtil;
import com.calnolio.sarah.database.model.workspace.AbstractWorkspaceFolder;
import com.calnolio.sarah.database.model.workspace.SymbolEditable;
import com.calnolio.sarah.database.model.workspace.Workspace;
import com.calnolio.sarah.database.model.workspace.WorkspaceElement;
import com.calnolio.sarah.shared.datamodel.attribute.AttributableDimensionType;
import com.calnolio.sarah.shared.misc.SarahPermissions;
import com.calnolio.sarah.shared.workspace.WorkspaceElementTreeDataNode;

import java.util.Collections;
import java.util.List;
import java.util.Set;

import ln.base_data.Data;
import ln.base_data.i18n.UIName;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Symbol;
import ln.base_data.permission.Permission;
import ln.base_data.text.NameData;
import ln.imdb.persistent.LogConstructorElement;
import ln.imdb.snapshot.api.DefaultObjectGraphMember;
import ln.imdb.snapshot.api.InstanceConstructorElement;
import ln.imdb.txn.Transaction;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Provides convenient minimal implementation for {@link WorkspaceElement}.
 */
public abstract class AbstractWorkspaceElement extends DefaultIdentifiable implements FolderElement, WorkspaceElement, Attributable, SymbolEditable, DefaultObjectGraphMember {
	
	/**
	 * Holds the parent folder link. getParent and setParent delegate to it, and
	 * _ln_get/_ln_setFieldValue expose it as absolute index 3.
	 */
	private FolderElementParentSupport<AbstractWorkspaceFolder, AbstractWorkspaceElement> parentSupport;
	
	/**
	 * Stores a Symbol's icon ID, not the Symbol itself. getSymbol turns it back into a Symbol with
	 * Symbol.valueOf.
	 */
	private int persistentIcon;
	
	private int rowFormatID;
	
	// indexes of the own persistent fields, relative to the inherited ones
	private static int parentSupportIndex = 0;
	private static int persistentIconIndex = 1;
	private static int rowFormatIDIndex = 2;
	/**
	 * Three own fields on top of the 3 inherited ones gives the 6 that _ln_getFieldCount returns.
	 */
	private static int ownFieldCount = 3;
	
	protected AbstractWorkspaceElement() {
		super();
		// The transaction is fetched once and reused for both default writes below.
		Transaction transaction = Transaction.current();
		parentSupport = new FolderElementParentSupport<>();
		setTransactionalValue(Symbol.FOLDER_16.getIconID(), persistentIconIndex, transaction);
		// The default row format applies until setRowFormatID changes it.
		setTransactionalValue(Resources.FORMAT_CONTENT_BLACK, rowFormatIDIndex, transaction);
	}

	protected AbstractWorkspaceElement(NameData nameData) {
		super(nameData.getDataType());
		Transaction transaction = Transaction.current();
		parentSupport = new FolderElementParentSupport<>();
		setTransactionalValue(Symbol.FOLDER_16.getIconID(), persistentIconIndex, transaction);
		setTransactionalValue(Resources.FORMAT_CONTENT_BLACK, rowFormatIDIndex, transaction);
		// The name is set last and without firing, so constructing the element does not raise a
		// name change event.
		this.setNameWithoutFiring(nameData);
	}

	protected AbstractWorkspaceElement(LNElement xml) {
		super(xml);
		Transaction transaction = Transaction.current();
		parentSupport = new FolderElementParentSupport<>();
		setTransactionalValue(Symbol.FOLDER_16.getIconID(), persistentIconIndex, transaction);
		setTransactionalValue(Resources.FORMAT_CONTENT_BLACK, rowFormatIDIndex, transaction);
		// Runs after the folder icon default is stored, so the icon from the XML replaces it. A
		// missing attribute is handled however XMLUtil.getInteger treats it.
		readPersistentIcon(xml);
	}
	
	/**
	 * Package-private so that only classes in this package can fix the domain ID.
	 * AbstractPermissionDependentWorkspace passes its fixedOID through here.
	 */
	AbstractWorkspaceElement(long domainID, NameData nameData) {
		super(domainID, nameData);
		Transaction transaction = Transaction.current();
		parentSupport = new FolderElementParentSupport<>();
		setTransactionalValue(Symbol.FOLDER_16.getIconID(), persistentIconIndex, transaction);
		setTransactionalValue(Resources.FORMAT_CONTENT_BLACK, rowFormatIDIndex, transaction);
	}
	
	public abstract SectionClass getSectionClass();
	
	@NotNull
	public abstract UIName getLegacyName();
	
	@Nullable
	public abstract Set<Permission> getWriteAccessPermissions();
	
	@Override
	public final NotificationKey getNotificationKey() {
		// The key is built from the Workspace interface name, not from getClass(), so every
		// workspace element subclass shares one notification key.
		return new ClassNotificationKey(Workspace.class.getName());
	}
	
	@Override
	public long getWorkspaceOID() {
		// A workspace element is its own workspace, so its object ID is returned as the workspace
		// OID.
		return this.getObjectID();
	}
	
	@Override
	public AttributableDimensionType getAttributableDimensionType() {
		return AttributableDimensionType.UITYPE_INTERN;
	}
	
	public final short getChangeEventCategoryID() {
		return 13;
	}
	
	@Override
	public final InternalNavigationPoint createNavigationPoint() throws NavigationException {
		// Navigation goes to the workspace manager section for this element's object ID.
		// checkPermission ties it to the ShowWorkspaceManager customizing permission.
		return new ObjectIDNavigationPoint("workspaceManagerSection_", this.getNameData(), this.getObjectID()).checkPermission(SarahPermissions.CustomizingPermissions.ShowWorkspaceManager);
	}
	
	@Override
	public final TreeDataNode createTreeDataNode(@NotNull Symbol symbol, int i) {
		// The symbol and int parameters are not used. The node always takes this element's stored
		// symbol and row format, plus its class name and URI path.
		WorkspaceElementTreeDataNode node = new WorkspaceElementTreeDataNode(
			this.getObjectID(), this.getNameData(), false, this.getClass().getName(), IdentifiableUtil.getURIPath(this));
		node.setSymbol(this.getSymbol());
		node.setRowFormatID(this.getRowFormatID());
		node.setSectionClass(this.getSectionClass());
		return node;
	}
	
	@Override
	public TreeDataNode createIdentifiableView() {
		// Passes the element's own symbol and row format, though createTreeDataNode reads them
		// again itself.
		return this.createTreeDataNode(this.getSymbol(), this.getRowFormatID());
	}

	@Override
	@NotNull
	public NameData getWorkspaceName() {
		// Every workspace element returns this same fixed German UI name, whatever its own name.
		return (NameData) UIName.DE("Arbeitsbereiche");
	}
	
	@Override
	public final AbstractWorkspaceFolder getParent() {
		return parentSupport.getParent();
	}

	@Override
	public final void setParent(Folder newParent) {
		// Validation runs before parentSupport is touched, so a missing parent is rejected without
		// changing the link.
		IdentifiableUtil.validateParentPresence(newParent, this.getNameData());
		this.parentSupport.setParent(newParent, this);
	}

	public LNElement getLNXMLElement(String tag) {
		Transaction transaction = Transaction.current();
		LNElement xml = super.getLNXMLElement(tag, false);
		// The icon is written as its numeric ID from the transactional store. readPersistentIcon
		// reads the same attribute back, so the two must keep the attribute name in step.
		xml.setAttribute("persistentIcon", XMLUtil.toString(((Integer) getTransactionalValue(persistentIconIndex, transaction)).intValue()));
		// The subclass's workspace type byte is written as "type", for example 55 for the apps
		// workspace.
		xml.setAttribute("type", XMLUtil.toString(this.getWorkspaceType()));
		return xml;
	}
	
	@Override
	public FolderElement createCopy() {
		// Copying is refused unconditionally.
		throw new UnsupportedOperationException("snh - WorkspaceElements can not be copied!");
	}
	
	public int getRowFormatID() {
		Transaction transaction = Transaction.current();
		// Unboxes the Integer held by the change manager at own index 2, absolute field 5.
		return (Integer) getTransactionalValue(rowFormatIDIndex, transaction);
	}
	
	public final void setRowFormatID(int rowFormatID) {
		Transaction transaction = Transaction.current();
		// Only a real change is stored and announced. Setting the current value again schedules no
		// edit event.
		if (((Integer) getTransactionalValue(rowFormatIDIndex, transaction)).intValue() != rowFormatID) {
			setTransactionalValue(rowFormatID, rowFormatIDIndex, transaction);
			this.scheduleModelEditEvent();
		}
	}
	
	@Override
	public final void setSymbol(@NotNull Symbol symbol) {
		Transaction transaction = Transaction.current();
		// Validation comes first, so a rejected symbol leaves the stored icon unchanged.
		IdentifiableUtil.validateSymbolPresence(symbol, this.getNameData());
		setTransactionalValue(symbol.getIconID(), persistentIconIndex, transaction);
		// Unlike setRowFormatID, an edit event is scheduled even if the icon ID did not change.
		this.scheduleModelEditEvent();
	}
	
	@Override
	@NotNull
	public final Symbol getSymbol() {
		Transaction transaction = Transaction.current();
		// Only the icon ID is persisted, so the Symbol is rebuilt from it on each call.
		return Symbol.valueOf((Integer) getTransactionalValue(persistentIconIndex, transaction));
	}
	
	@Override
	public boolean match(@NotNull SearchContext searchContext) {
		// Matching uses only the element's attributes. No media document is passed.
		return AttributableUtil.contextMatchesAttributable(searchContext, this, (PersistentMediaDocument) null);
	}

	@Override
	@NotNull
	public List<? extends SearchElement> getChildren() {
		// Workspace elements have no search children, so search treats them as leaves.
		return Collections.emptyList();
	}

	@Override
	public AttributableType getAttributableType() {
		return AttributableType.LOCALE_BASED_ATTRIBUTABLE;
	}
	
	protected void fillWithKillRejectingReasons(@NotNull List<MediaBlock> fragment) {
		// Adds one paragraph whose "%1" placeholder is replaced by the element's model locale
		// name.
		fragment.add(new ParagraphBlock(
			new TextContent((Data) UIText.textDE("Der Arbeitsbereich '%1' kann nicht gelöscht werden!").param("%1", this.getModelLocaleName()).build())));
	}	
	
	@Override
	protected final void validateName(NameData nameData) {
		// Final, so subclasses cannot add name rules. Only presence is checked.
		IdentifiableUtil.validateNamePresence(nameData);
	}
	
	private void readPersistentIcon(LNElement xml) {
		Transaction transaction = Transaction.current();
		setTransactionalValue(XMLUtil.getInteger(xml, "persistentIcon"), persistentIconIndex, transaction);
	}

	@Override
	public Object _ln_getFieldValue(int i) {
		// Absolute indexes 0 to 2 belong to the superclass and 3 to 5 to this class. For example,
		// i = 4 gives i - 3 = 1, which is persistentIcon. Any index above 5 throws
		// IllegalStateException.
		if (i < 3) {
			return super._ln_getFieldValue(i);
		}
		switch (i - 3) {
			case 0:
				return parentSupport;
			case 1:
				return persistentIcon;
			case 2:
				return rowFormatID;
			default:
				throw new IllegalStateException("wrong index: " + i);
		}
	}

	@Override
	public void _ln_setFieldValue(int i, Object value) {
		// Uses the same index split as _ln_getFieldValue. Values are cast to the field type, so a
		// wrong type fails with ClassCastException.
		if (i < 3) {
			super._ln_setFieldValue(i, value);
			return;
		}
		switch (i - 3) {
			case 0:
				parentSupport = (FolderElementParentSupport) value;
				return;
			case 1:
				persistentIcon = (Integer) value;
				return;
			case 2:
				rowFormatID = (Integer) value;
				return;
			default:
				throw new IllegalStateException("wrong index: " + i);
		}
	}

	@Override
	public int _ln_getFieldCount() {
		// 3 inherited fields plus this class's 3.
		return 6;
	}

	@Override
	public String _ln_getFieldName(int i) {
		if (i < 3) {
			return super._ln_getFieldName(i);
		}
		switch (i - 3) {
			case 0:
				return "parentSupport";
			case 1:
				return "persistentIcon";
			case 2:
				return "rowFormatID";
			default:
				throw new IllegalStateException("wrong index: " + i);
		}
	}

	@Override
	public boolean _ln_isSwappedField(int i) {
		// None of this class's three fields is swapped.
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

	// reads a persistent field through the transaction's change manager
	private Object getTransactionalValue(int i, Transaction transaction) {
		// The constant 3 is the inherited field count. For example, own index 1 (the icon) becomes
		// absolute field 4 at the change manager.
		return _ln_getChangeManager(transaction).getFieldValue(this, i + 3, transaction);
	}

	// writes a persistent field through the transaction's change manager
	private void setTransactionalValue(Object value, int i, Transaction transaction) {
		_ln_getChangeManager(transaction).setFieldValue(this, i + 3, value, transaction);
	}

	private Object getSwapValue(int i, Transaction transaction) {
		// Unlike the transactional accessors, the offset here is taken from the superclass's
		// _ln_getFieldCount at call time.
		return transaction.readSwapData(this, i + super._ln_getFieldCount());
	}

	private void setSwapValue(Object value, int i, Transaction transaction) {
		transaction.writeSwapData(this, i + super._ln_getFieldCount(), (Data) value);
	}

	/**
	 * Unlike the other constructors, this one and the next neither create parentSupport nor store
	 * default icon and row format values.
	 */
	public AbstractWorkspaceElement(LogConstructorElement element) {
		super(element);
	}

	public AbstractWorkspaceElement(InstanceConstructorElement element) {
		super(element);
	}
}
