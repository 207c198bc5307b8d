/*
 * Holds a persistent workspace entry made of a list of users and user groups, an icon and a
 * description document. It exposes these to the tree, navigation, search, permissions and XML
 * export. Values live in numbered fields that are read and written through the current
 * transaction's change manager. The private helpers map logical slots to field numbers, and the
 * _ln_ methods expose the same numbering to the persistence layer. Name, icon, description and
 * membership changes record change events or schedule edit events. The object registers each
 * member through the listener helper, and a killed member is removed from the list.
 */
package com.calnolio.sarah.database.model.task;

import com.calnolio.changeevent.database.model.ChangeEventService;
import com.calnolio.changeevent.database.model.parameter.HiddenNameParameter;
import com.calnolio.changeevent.database.model.parameter.NameParameter;
import com.calnolio.changeevent.server.ChangeEventParameter;
import com.calnolio.identifiable.database.model.DefaultIdentifiable;
import com.calnolio.identifiable.database.model.Identifiable;
import com.calnolio.identifiable.database.model.IdentifiableUtil;
import com.calnolio.identifiable.database.model.folder.Folder;
import com.calnolio.identifiable.database.model.folder.FolderElementParentSupport;
import com.calnolio.identifiable.database.model.listener.ListenerRegistrationHelper;
import com.calnolio.identifiable.database.model.listener.PersistentListener;
import com.calnolio.identifiable.database.model.listener.PersistentListenerSubject;
import com.calnolio.identifiable.database.model.search.SearchElement;
import com.calnolio.identifiable.database.model.util.PersistentMediaDocument;
import com.calnolio.identifiable.database.notification.ClassNotificationKey;
import com.calnolio.identifiable.database.notification.IdentifiableEditEvent;
import com.calnolio.identifiable.shared.datamodel.OptionalStructureChangeHint;
import com.calnolio.identifiable.shared.datamodel.TreeDataNode;
import com.calnolio.identifiable.shared.misc.ObjectIDNavigationPoint;
import com.calnolio.identifiable.shared.notification.NotificationKey;
import com.calnolio.lisa.applicationframe.navigation.InternalNavigationPoint;
import com.calnolio.lisa.applicationframe.navigation.NavigationException;
import com.calnolio.lisa.applicationframe.section.SectionClass;
import com.calnolio.lisa.doc.MediaDocumentProvider;
import com.calnolio.lisa.doc.html.MediaBlock;
import com.calnolio.lisa.doc.html.MediaDocument;
import com.calnolio.lisa.util.CollectionUtil;
import com.calnolio.lisa.util.Resources;
import com.calnolio.lisa.util.SearchContext;
import com.calnolio.sarah.database.model.attribute.Attributable;
import com.calnolio.sarah.database.model.attribute.AttributableType;
import com.calnolio.sarah.database.model.attribute.AttributableUtil;
import com.calnolio.sarah.database.model.workspace.AbstractWorkspaceFolder;
import com.calnolio.sarah.database.model.workspace.Workspace;
import com.calnolio.sarah.database.model.workspace.WorkspaceElement;
import com.calnolio.sarah.database.model.workspace.rql.WorkspaceRQLCapable;
import com.calnolio.sarah.database.model.xml.XMLRestoreContext;
import com.calnolio.sarah.database.modelaccess.NotificationHandler;
import com.calnolio.sarah.database.notification.ObjectNotificationKey;
import com.calnolio.sarah.shared.datamodel.attribute.AttributableDimensionType;
import com.calnolio.sarah.shared.misc.SarahPermissions;
import com.calnolio.sarah.shared.misc.TreeSectionClass;
import com.calnolio.sarah.shared.workspace.WorkspaceElementTreeDataNode;
import com.calnolio.user.database.model.LNConsultantUserLegacy;
import com.calnolio.user.database.model.PermissionHolder;
import com.calnolio.user.database.model.User;
import com.calnolio.user.database.model.UserGroup;
import com.calnolio.user.database.model.UserModel;

import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import ln.base_data.Data;
import ln.base_data.i18n.UIName;
import ln.base_data.other.Symbol;
import ln.base_data.permission.Permission;
import ln.base_data.text.Name;
import ln.base_data.text.NameData;
import ln.base_util.Util;
import ln.imdb.DatabaseAccess;
import ln.imdb.persistent.LogConstructorElement;
import ln.imdb.persistent.collections.PersistentArrayList;
import ln.imdb.persistent.collections.PersistentList;
import ln.imdb.snapshot.api.DefaultObjectGraphMember;
import ln.imdb.snapshot.api.InstanceConstructorElement;
import ln.imdb.txn.Transaction;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

import org.jetbrains.annotations.NotNull;

public class TasksOfUsersModel extends DefaultIdentifiable implements Workspace,
        PersistentListener, Attributable, MediaDocumentProvider, WorkspaceRQLCapable,
        DefaultObjectGraphMember {

    /**
     * Backing fields for field numbers 3 to 6; iconID, description and usersAndGroups are touched
     * directly only by the _ln_ accessors, while other methods reach their values through
     * getStoredValue and setStoredValue.
     */
    private int iconID;
    private PersistentMediaDocument description;

    private PersistentList<Identifiable> usersAndGroups;
    /**
     * Unlike the other three, parentSupport is assigned directly by the name and XML constructors
     * and used directly by getParent, setParent and getListIndex.
     */
    private FolderElementParentSupport<AbstractWorkspaceFolder, WorkspaceElement> parentSupport;

    /**
     * Logical slots added to parentSupportIndex (3) to form a field number: iconIndex 0 maps to
     * field 3, descriptionIndex 1 to field 4, usersAndGroupsIndex 2 to field 5, matching the
     * switch cases in the _ln_ accessors.
     */
    private static int iconIndex = 0;
    private static int descriptionIndex = 1;
    private static int usersAndGroupsIndex = 2;
    private static int parentSupportIndex = 3;
    private static int spareIndex = 4;

    /**
     * Creates a new model from a name, starting with the default task icon and an empty member
     * list; the creation change event is recorded before the name is applied.
     */
    public TasksOfUsersModel(@NotNull Name someName) {
        super(someName.getDataType());
        Transaction txn = Transaction.current();
        setStoredValue(Symbol.TASK_MYTASKS_16.getIconID(), iconIndex, txn);
        setStoredValue(new PersistentArrayList(), usersAndGroupsIndex, txn);
        parentSupport = new FolderElementParentSupport<AbstractWorkspaceFolder, WorkspaceElement>();
        ChangeEventService.get().create(this, 1005, new ChangeEventParameter[0]);
        setName((NameData) someName);
        final User currentUser = UserModel.currentUser();
        // Without a current user no creation permission is granted; otherwise the creator receives
        // the write tree permission for this object's ID.
        if (currentUser != null) {
            currentUser.addCreationPermission(this,
                    SarahPermissions.TreePermissions.create(getObjectID(), true));
        }
        handleDomainID();
    }

    /**
     * Restores a model from XML: the defaults set first are then overwritten or extended by
     * readFromXMLElement, and unlike the name constructor it records no creation event and grants
     * no permission.
     */
    public TasksOfUsersModel(LNElement someElement) {
        super(someElement);
        Transaction txn = Transaction.current();
        setStoredValue(Symbol.TASK_MYTASKS_16.getIconID(), iconIndex, txn);
        // The empty list must exist before readFromXMLElement runs, because that method appends
        // restored members to it rather than replacing it.
        setStoredValue(new PersistentArrayList(), usersAndGroupsIndex, txn);
        parentSupport = new FolderElementParentSupport<AbstractWorkspaceFolder, WorkspaceElement>();
        readFromXMLElement(someElement);
        handleDomainID();
    }

    /**
     * Copying is not supported; every call throws.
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
    public void setParent(Folder aParent) {
        parentSupport.setParent(aParent, this);
    }

    @Override
    public AttributableType getAttributableType() {
        return AttributableType.LOCALE_BASED_ATTRIBUTABLE;
    }

    /**
     * Only a name that differs by Util.equals records change event 1007 carrying the new name and
     * reaches the superclass; an equal name returns false with no event.
     */
    @Override
    public boolean setName(NameData aValue, boolean notifyViews) {
        if (!Util.equals(getNameData(), aValue)) {
            ChangeEventService changeEventService = ChangeEventService.get();
            changeEventService.create(this,
                    1007, new ChangeEventParameter[]{new NameParameter(aValue)});
            return super.setName(aValue, notifyViews);
        }
        else {
            return false;
        }
    }

    /**
     * Builds a new section descriptor on every call from the current name, description and symbol;
     * the generator is given as a class-name string, so it must match that client class name
     * exactly.
     */
    @Override
    public SectionClass getSectionClass() {
        return new TreeSectionClass(getObjectID(), getNameData(), "com.calnolio.sarah.client.task.TaskSectionGenerators$TasksOfUsersGenerator",
                getMediaDocument(), getSymbol(), true);
    }

    /**
     * Read and write checks both use the tree permission for this object ID; isWrite selects which
     * one.
     */
    @Override
    @NotNull
    public Permission getPermission(boolean isWrite) {
        return SarahPermissions.TreePermissions.create(getObjectID(), isWrite);
    }

    /**
     * The icon symbol and row format arguments are ignored; this and createIdentifiableView return
     * the same kind of node from createWorkspaceElementNode.
     */
    @SuppressWarnings("unchecked")
    @Override
    public final TreeDataNode createTreeDataNode(@NotNull Symbol anIconSymbol, int aRowFormatID) {

        return createWorkspaceElementNode();
    }

    @Override
    public final TreeDataNode createIdentifiableView() {
        return createWorkspaceElementNode();
    }

    @Override
    public byte getWorkspaceType() {
        return 16;
    }

    /**
     * The navigation point targets the workspace manager section for this object and requires the
     * ShowWorkspaceManager customizing permission rather than this object's tree permission.
     */
    @Override
    public InternalNavigationPoint createNavigationPoint() throws NavigationException {
        return new ObjectIDNavigationPoint(
                "workspaceManagerSection_",
                getNameData(), getObjectID()).checkPermission(
                SarahPermissions.CustomizingPermissions.ShowWorkspaceManager);
    }

    /**
     * Returns a class-level key built from the Workspace interface name, so it does not
     * distinguish instances; scheduleObjectEditEvent uses an object key instead and only checks
     * this one for null.
     */
    @Override
    public NotificationKey getNotificationKey() {
        return new ClassNotificationKey(Workspace.class.getName());
    }

    /**
     * Converts the stored icon ID back to a Symbol; the unboxing needs the icon slot to be set,
     * which the name and XML constructors do.
     */
    @Override
    @NotNull
    public Symbol getSymbol() {
        Transaction txn = Transaction.current();
        return Symbol.valueOf((Integer)getStoredValue(iconIndex, txn));
    }

    /**
     * Position of this object in its parent folder's list, as tracked by parentSupport.
     */
    protected int getListIndex() {
        return parentSupport.getListIndex(this);
    }

    /**
     * Merges the new document into the stored one with PersistentMediaDocument.updateBy, stores
     * whatever that returns and schedules a model edit event on every call, even when the content
     * is unchanged.
     */
    @Override
    public void setDescription(MediaDocument aDoc) {
        Transaction txn = Transaction.current();
        setStoredValue(PersistentMediaDocument.updateBy((PersistentMediaDocument)getStoredValue(descriptionIndex, txn), aDoc, getObjectID()), descriptionIndex, txn);
        scheduleModelEditEvent();
    }

    protected void fillWithKillRejectingReasons(@NotNull List<MediaBlock> aReasons) {
    }

    /**
     * Returns early when the icon ID is unchanged, so no edit event is scheduled for a no-op.
     */
    @Override
    public void setSymbol(@NotNull Symbol aValue) {

        Transaction txn = Transaction.current();
        if(aValue.getIconID() == ((Integer)getStoredValue(iconIndex, txn)).intValue()) {
            return;
        }
        setStoredValue(aValue.getIconID(), iconIndex, txn);
        scheduleModelEditEvent();
    }

    /**
     * The unchecked cast relies on every stored entry being a PermissionHolder, which
     * getLNXMLElement also assumes when it casts each entry.
     */
    public List<PermissionHolder> getUsersAndGroups() {
        Transaction txn = Transaction.current();
        return CollectionUtil.unmodifiableList((PersistentList)getStoredValue(usersAndGroupsIndex, txn));
    }

    /**
     * Replaces the members in place when they differ: the same persistent list object stays
     * stored, is cleared and refilled, then an object edit event is scheduled and listeners are
     * told of the change. Equal input changes nothing and fires nothing.
     */
    public void setUsersAndGroups(List<Identifiable> aUsers) {
        Transaction txn = Transaction.current();
        if (!Util.equals((PersistentList)getStoredValue(usersAndGroupsIndex, txn), aUsers)) {
            ((PersistentList)getStoredValue(usersAndGroupsIndex, txn)).clear();
            ((PersistentList)getStoredValue(usersAndGroupsIndex, txn)).addAll(aUsers);
            scheduleObjectEditEvent();
            // Runs only after the list holds its new contents; register reads the same list.
            fireListenerModified();
        }
    }

    /**
     * Collects users from the members: a User is added directly, a UserGroup contributes its
     * getTransitiveActiveUsers, and any other entry is ignored. The HashSet removes duplicates,
     * e.g. members [u1, group of u1 and u2] give {u1, u2}. Directly listed users are added without
     * any active check.
     */
    public Set<User> getAllUsers() {
        Transaction txn = Transaction.current();
        Set<User> users = new HashSet<User>();
        for (PermissionHolder ph : (PersistentList<PermissionHolder>)getStoredValue(usersAndGroupsIndex, txn)) {
            if (ph instanceof User) {
                users.add((User) ph);
                continue;
            }

            if (ph instanceof UserGroup) {
                Set<User> userSet = ((UserGroup)ph).getTransitiveActiveUsers();
                users.addAll(userSet);
            }
            
        }
        return users;
    }

    /**
     * Registers every current member through the helper; subjectKilled then removes a killed
     * member from the same list.
     */
    @Override
    public void register(ListenerRegistrationHelper aHelper) {
        Transaction txn = Transaction.current();
        aHelper.registerAll((PersistentList)getStoredValue(usersAndGroupsIndex, txn));
    }

    /**
     * Removes the killed member from the member list; unlike setUsersAndGroups it schedules no
     * edit event and fires no listener change.
     */
    @Override
    public void subjectKilled(PersistentListenerSubject aSubject) {
        Transaction txn = Transaction.current();
        PersistentList folders = (PersistentList)getStoredValue(usersAndGroupsIndex, txn);
        folders.remove(aSubject);

    }

    public final short getChangeEventCategoryID() {
        return 13;
    }

    /**
     * On deletion the stored description is replaced by the result of
     * PersistentMediaDocument.delete, and change event 1008 is recorded with the name in a hidden
     * parameter.
     */
    @Override
    protected void doKill(Set<OptionalStructureChangeHint> aHints) {
        Transaction txn = Transaction.current();
        setStoredValue(PersistentMediaDocument.delete((PersistentMediaDocument)getStoredValue(descriptionIndex, txn)), descriptionIndex, txn);
        ChangeEventService.get().create(this,
                1008, new ChangeEventParameter[]{new HiddenNameParameter(getNameData())});
    }

    @Override
    public long getWorkspaceOID() {
        return getObjectID();
    }

    @Override
    public AttributableDimensionType getAttributableDimensionType() {
        return null;
    }

    /**
     * Matching combines the attributable data of this object with the stored description document.
     */
    @Override
    public boolean match(@NotNull SearchContext context) {
        Transaction txn = Transaction.current();
        return AttributableUtil.contextMatchesAttributable(context, this,
                (PersistentMediaDocument)getStoredValue(descriptionIndex, txn));
    }

    /**
     * Always an empty list; members are not exposed as search children.
     */
    @NotNull
    @Override
    public List<? extends SearchElement> getChildren() {
        return Collections.emptyList();
    }

    @Override
    public MediaDocument getMediaDocument() {
        Transaction txn = Transaction.current();
        return PersistentMediaDocument.toMediaDocument((PersistentMediaDocument)getStoredValue(descriptionIndex, txn));
    }

    /**
     * The workspace name is a fixed German UI name, the same for every instance and independent of
     * this object's own name.
     */
    @Override
    @NotNull
    public NameData getWorkspaceName() {
        return (NameData) UIName.DE("Arbeitsbereiche");
    }

    /**
     * Schedules an edit event for this object unless it was created in the current access
     * or has no notification key.
     */
    private void scheduleObjectEditEvent() {
        DatabaseAccess dba = DatabaseAccess.current();
        if (dba.isNewCreated(this)) {
            return;
        }

        NotificationKey nk = getNotificationKey();
        if (nk == null) {
            return;
        }

        // The event is keyed by this object's ID, not by the class-level key from
        // getNotificationKey.
        NotificationHandler.current().schedule(
                new IdentifiableEditEvent(
                new ObjectNotificationKey(getObjectID()), this, -1));
    }

    /**
     * Shared by createTreeDataNode and createIdentifiableView; the node carries object ID, name,
     * class name and URI path, and the section class is rebuilt for each node.
     */
    private WorkspaceElementTreeDataNode createWorkspaceElementNode() {
        WorkspaceElementTreeDataNode tdn = new WorkspaceElementTreeDataNode(
                getObjectID(),getNameData() , false, this.getClass().getName(),
                IdentifiableUtil.getURIPath(this));

        tdn.setRowFormatID(Resources.FORMAT_CONTENT_BLACK);
        tdn.setSectionClass(getSectionClass());
        tdn.setShowChangeEventProtocolEnabled();
        return tdn;
    }

    /**
     * Exports icon, description and one User child per member holding only its object ID;
     * readFromXMLElement reads the same iconID, DescriptionMediaDocument and User/userOID names
     * back.
     */
    @Override
    public LNElement getLNXMLElement(String aTagName) {
        Transaction txn = Transaction.current();
        LNElement element = super.getLNXMLElement(aTagName, false);
        element.setAttribute("iconID", XMLUtil.toString(((Integer)getStoredValue(iconIndex, txn)).intValue()));
        PersistentMediaDocument.fillXMLElement(element, (PersistentMediaDocument)getStoredValue(descriptionIndex, txn), "DescriptionMediaDocument");
        for (Iterator itered = ((PersistentList)getStoredValue(usersAndGroupsIndex, txn)).iterator(); itered.hasNext();) {
            Identifiable identifiable = (Identifiable)itered.next();
            // Every entry must be a PermissionHolder or this cast throws ClassCastException.
            PermissionHolder ph = (PermissionHolder)identifiable;
            LNElement userElement = new LNElement("User");
            userElement.setAttribute("userOID", XMLUtil.toString(ph.getObjectID()));
            element.addChild(userElement);
        }
        return element;
    }

    /**
     * Appends to the existing list, so it relies on the constructor having stored an empty list
     * and would duplicate members if run twice.
     */
    private void readFromXMLElement(LNElement aElement) {
        Transaction txn = Transaction.current();
        setStoredValue(XMLUtil.getInteger(aElement, "iconID"), iconIndex, txn);
        setStoredValue(PersistentMediaDocument.fromXMLElement(aElement, "DescriptionMediaDocument",
                "description", this.getObjectID()), descriptionIndex, txn);

        for (LNElement itered : (List<LNElement>)(List)aElement.getChildren("User")) {
            // Entries flagged by LNConsultantUserLegacy are skipped and so are left out of the
            // restored members.
            if (LNConsultantUserLegacy.isLNConsultantUser(itered, "userOID")) {
                continue;
            }
            // Each remaining userOID is resolved to an object through XMLRestoreContext before
            // being added.
            Identifiable userOID = XMLRestoreContext.getIdentifiableThrowRuntimeException(itered, "userOID");
            ((PersistentList)getStoredValue(usersAndGroupsIndex, txn)).add(userOID);
        }
    }

    /**
     * Sets none of the defaults the other constructors set: no icon, member list, parentSupport,
     * change event or domain handling.
     */
    public TasksOfUsersModel(LogConstructorElement logConstructorElement) {
        super(logConstructorElement);
    }

    public TasksOfUsersModel(InstanceConstructorElement instanceConstructorElement) {
        super(instanceConstructorElement);
    }


    /**
     * Field numbers below 3 belong to the superclass; 3 to 6 map to iconID, description,
     * usersAndGroups and parentSupport. Example: index 5 gives 5 - 3 = 2, usersAndGroups, the same
     * field getStoredValue reaches for usersAndGroupsIndex 2 + 3. Any index above 6 throws
     * IllegalStateException.
     */
    @Override
    public Object _ln_getFieldValue(int index) {
        if (index < parentSupportIndex) {
            return super._ln_getFieldValue(index);
        }
        switch (index - parentSupportIndex) {
            case 0: return iconID;
            case 1: return description;
            case 2: return usersAndGroups;
            case 3: return parentSupport;
            default: throw new IllegalStateException ("wrong index: " + index);
        }
    }

    /**
     * Uses the same numbering as _ln_getFieldValue; each value is cast to the field's type, so a
     * wrong type throws ClassCastException and a null for index 3 throws NullPointerException on
     * unboxing.
     */
    @Override
    public void _ln_setFieldValue(int index,Object value) {
        if (index < parentSupportIndex) {
            super._ln_setFieldValue(index, value);
            return;
        }
        switch (index - parentSupportIndex) {
            case 0: this.iconID = ((Integer)value).intValue(); return;
            case 1: this.description = (PersistentMediaDocument)value; return;
            case 2: this.usersAndGroups = (PersistentList)value; return;
            case 3: this.parentSupport = (FolderElementParentSupport)value; return;
            default: throw new IllegalStateException ("wrong index: " + index);
        }
    }

    /**
     * Three delegated field numbers (0 to 2) plus the four declared here.
     */
    @Override
    public int _ln_getFieldCount() {
        return 7;
    }

    /**
     * Names follow the same numbering and must stay aligned with the two accessors above.
     */
    @Override
    public String _ln_getFieldName(int index) {
        if (index < parentSupportIndex) {
            return super._ln_getFieldName(index);
        }
        switch (index - parentSupportIndex) {
            case 0: return "iconID";
            case 1: return "description";
            case 2: return "usersAndGroups";
            case 3: return "parentSupport";
            default: throw new IllegalStateException ("wrong index: " + index);
        }
    }


    /**
     * None of this class's four fields is swapped.
     */
    @Override
    public boolean _ln_isSwappedField(int index) {
        if (index < parentSupportIndex) {
            return super._ln_isSwappedField(index);
        }
        switch (index - parentSupportIndex) {
            case 0: return false;
            case 1: return false;
            case 2: return false;
            case 3: return false;
            default: throw new IllegalStateException ("wrong index: " + index);
        }
    }


    // Field values are read and written through the transaction's change manager.
    private Object getStoredValue(int stringIndex, Transaction txn) {
        // Adds parentSupportIndex to the slot, e.g. descriptionIndex 1 reads field 4, the
        // description field in _ln_getFieldValue.
        return _ln_getChangeManager(txn).getFieldValue(this, stringIndex + parentSupportIndex, txn);
    }

    /**
     * Writes use the same mapping as reads, so a slot and its field stay in step.
     */
    private void setStoredValue(Object value, int stringIndex, Transaction txn) {
        _ln_getChangeManager(txn).setFieldValue(this, stringIndex + parentSupportIndex, value, txn);
    }

    private Object getSwappedValue(int stringIndex, Transaction txn) {
        return txn.readSwapData(this, stringIndex + super._ln_getFieldCount());
    }

    private void setSwappedValue(Object value, int stringIndex, Transaction txn) {
        txn.writeSwapData(this, stringIndex + super._ln_getFieldCount(), (Data)value);
    }
}
