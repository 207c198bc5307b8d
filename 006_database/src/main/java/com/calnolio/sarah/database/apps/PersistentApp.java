/*
 * Keeps one installed app as a persistent object: its owner, its blueprint, the module database ID
 * for each module alias, and the permissions it grants. The main constructor adds the app to the
 * app index, and doKill removes it again. Changes to the modules or permissions go through
 * fireProgramChanged, which tells the owner. setOwner and applyBlueprintMetaInformation also
 * schedule a model edit event. The persistence layer reads and writes the four own fields through
 * the _ln_ methods, which place them after the superclass fields in the order owner, blueprint,
 * aliasToModuleIDMap, permissions.
 */
package com.calnolio.sarah.database.apps;

import com.calnolio.identifiable.database.model.DefaultIdentifiable;
import com.calnolio.identifiable.database.model.IdentifiableUtil;
import com.calnolio.identifiable.database.model.folder.FolderElement;
import com.calnolio.identifiable.database.notification.ClassNotificationKey;
import com.calnolio.identifiable.database.notification.IdentifiableEditEvent;
import com.calnolio.identifiable.shared.datamodel.OptionalStructureChangeHint;
import com.calnolio.identifiable.shared.notification.NotificationKey;
import com.calnolio.sarah.database.model.IndexManager;
import com.calnolio.sarah.database.model.util.PersistentFields;
import com.calnolio.sarah.database.modelaccess.NotificationHandler;
import com.calnolio.sarah.shared.container.AppContainer;
import com.calnolio.sarah.shared.datamodel.app.IMDBModuleTreeDataNode;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ln.base_data.num.Int32;
import ln.base_data.permission.Permission;
import ln.base_data.text.Name;
import ln.base_data.text.NameData;
import ln.imdb.OwnerInformation;
import ln.imdb.Persistent;
import ln.imdb.persistent.LogConstructorElement;
import ln.imdb.persistent.collections.PersistentArrayList;
import ln.imdb.persistent.collections.PersistentList;
import ln.imdb.persistent.maps.PersistentHashMap;
import ln.imdb.persistent.maps.PersistentMap;
import ln.imdb.snapshot.api.DefaultObjectGraphMember;
import ln.imdb.snapshot.api.InstanceConstructorElement;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A program installed in a database: made from a {@link Blueprint}, owned by a model object, with
 * one module database per module alias of the blueprint and the permissions it grants. It is found
 * through the app index by the IDs of its module databases.
 */
@Persistent
public class PersistentApp extends DefaultIdentifiable implements App, DefaultObjectGraphMember {

    /**
     * Tells that the app of a folder element changed, so its view is to be rebuilt.
     */
    public static class ProgramChangedEvent extends IdentifiableEditEvent<NotificationKey, FolderElement> {

        private final PersistentApp app;

        public ProgramChangedEvent(@NotNull FolderElement object, @NotNull PersistentApp app) {
            // The notification key is built from the class name of AppSupportingFolderElement
            // rather than from this event class, so the event reaches listeners registered under
            // that key.
            super(new ClassNotificationKey(AppSupportingFolderElement.class.getName()), object, -1);
            this.app = app;
        }

        public PersistentApp getApp() {
            return app;
        }

        @Override
        public FolderElement getObject() {
            return getIdentifiable();
        }
    }

    /**
     * Must equal the number of switch cases in _ln_getFieldValue and _ln_setFieldValue and the
     * number of names given in _ln_getFieldName; the own fields use local indices 0 to 3.
     */
    private static final int FIELD_COUNT = 4;

    @Nullable
    private ModuleOwner owner;
    @Nullable
    private Blueprint blueprint;
    private PersistentMap<Name, Int32> aliasToModuleIDMap;
    private PersistentList<Permission> permissions;

    public PersistentApp(@Nullable ModuleOwner owner, @Nullable Blueprint blueprint) {
        super();
        this.owner = owner;
        this.blueprint = blueprint;
        this.aliasToModuleIDMap = new PersistentHashMap<>();
        this.permissions = new PersistentArrayList<>();
        // Adding the app to the app index here is matched by the removal in doKill; the restore
        // constructors at the end of the class do not do this.
        IndexManager.current().getAppIndex().getOrAdd(this);
    }

    @Override
    public Blueprint getBlueprint() {
        return blueprint;
    }

    @Nullable
    public ModuleOwner getOwner() {
        return owner;
    }

    public void setOwner(@Nullable ModuleOwner owner) {
        this.owner = owner;
        // Only a model edit event follows; fireProgramChanged is not called, so neither the old
        // nor the new owner gets appChanged here.
        scheduleModelEditEvent();
    }

    /**
     * The IDs of the module databases by module alias.
     */
    public Map<Name, Int32> getAliasToModuleIDMap() {
        // The view is read-only, so callers cannot edit the modules except through
        // applyBlueprintMetaInformation.
        return Collections.unmodifiableMap(aliasToModuleIDMap);
    }

    public Collection<Int32> getModuleIDs() {
        // The values are copied into a new list, so a caller can change the result without
        // touching the persistent map.
        return new ArrayList<>(aliasToModuleIDMap.values());
    }

    /**
     * Takes the module databases made for the modules of the blueprint.
     */
    public void applyBlueprintMetaInformation(@NotNull BlueprintMetaInformation blueprintInfo, @NotNull Map<Name, Int32> aliasToModuleID) {
        // Clearing first replaces the mapping as a whole: an alias that is absent from
        // aliasToModuleID is dropped rather than kept.
        aliasToModuleIDMap.clear();
        aliasToModuleIDMap.putAll(aliasToModuleID);
        fireProgramChanged();
        scheduleModelEditEvent();
    }

    public Collection<Permission> getPermissions() {
        return Collections.unmodifiableList(permissions);
    }

    public void setPermissions(@NotNull Collection<Permission> newPermissions) {
        permissions.clear();
        permissions.addAll(newPermissions);
        // Unlike applyBlueprintMetaInformation, no model edit event is scheduled after the
        // permissions change.
        fireProgramChanged();
    }

    /**
     * A copy of the permissions that can be sent to a client.
     */
    public List<Permission> getSerializablePermissions() {
        return new ArrayList<>(permissions);
    }

    public OwnerInformation createOwnerInformation() {
        // Object ID 0 is used when the app has no owner.
        return new OwnerInformation(owner == null ? 0 : owner.getObjectID());
    }

    @Override
    public NameData getNameData() {
        // Without a blueprint, the app falls back to the name data held by the identifiable
        // itself.
        return blueprint != null ? blueprint.getNameData() : super.getNameData();
    }

    /**
     * The view carries the permissions and the symbol of the owner; it is named after the blueprint,
     * the alternative view after the owner.
     */
    @Override
    public IMDBModuleTreeDataNode createTreeDataNode(boolean useAlternativeView) {
        // The owner's name is used only when the alternative view is asked for and an owner
        // exists; otherwise getNameData applies, which gives the blueprint name or the app's own
        // name.
        NameData name = useAlternativeView && owner != null ? owner.getNameData() : getNameData();
        IMDBModuleTreeDataNode node = new IMDBModuleTreeDataNode(getObjectID(), name, getClass().getName(),
                IdentifiableUtil.getURIPath(this));
        node.addPermissions(getSerializablePermissions());
        if (owner != null) {
            node.setSymbol(owner.getSymbol());
        }
        return node;
    }

    @Override
    public AppContainer createContainer() {
        // Without a blueprint, the container gets null in place of a blueprint view, together with
        // the read-only alias map.
        return new AppContainer(blueprint == null ? null : blueprint.createIdentifiableView(), getAliasToModuleIDMap());
    }

    /**
     * Adds the blueprint and the module databases to the element of the identifiable.
     */
    @Override
    public LNElement getLNXMLElement(String elementName, boolean withID) {
        LNElement element = super.getLNXMLElement(elementName, withID);
        if (blueprint != null) {
            // The attribute is written only when a blueprint exists, so a reader must treat a
            // missing blueprintOID as no blueprint.
            element.setAttribute("blueprintOID", XMLUtil.toString(blueprint.getObjectID()));
        }
        // One Module child is written per alias, in the iteration order of the persistent hash
        // map; for example, alias "main" with ID 12 gives alias="main" and moduleID="12".
        for (Map.Entry<Name, Int32> entry : aliasToModuleIDMap.entrySet()) {
            LNElement moduleElement = new LNElement("Module");
            moduleElement.setAttribute("alias", entry.getKey().stringValue());
            moduleElement.setAttribute("moduleID", XMLUtil.toString(entry.getValue().intValue()));
            element.addChild(moduleElement);
        }
        return element;
    }

    @Override
    protected void doKill(Set<OptionalStructureChangeHint> structureChangeHints) {
        // The app leaves the app index before the superclass kill runs.
        IndexManager.current().getAppIndex().remove(this);
        super.doKill(structureChangeHints);
    }

    private void fireProgramChanged() {
        // Only an owner that is a folder element gets the scheduled ProgramChangedEvent, while any
        // non-null owner is called directly. A folder element owner therefore gets both, and a
        // null owner gets neither.
        if (owner instanceof FolderElement) {
            NotificationHandler.current().schedule(new ProgramChangedEvent((FolderElement) owner, this));
        }
        if (owner != null) {
            owner.appChanged(this);
        }
    }

    @Override
    public Object _ln_getFieldValue(int index) {
        // Indices below the superclass field count belong to the superclass. For example, with 5
        // superclass fields, index 7 gives local index 2, which is aliasToModuleIDMap.
        int offset = super._ln_getFieldCount();
        if (index < offset) {
            return super._ln_getFieldValue(index);
        }
        switch (index - offset) {
            case 0:
                return owner;
            case 1:
                return blueprint;
            case 2:
                return aliasToModuleIDMap;
            case 3:
                return permissions;
            default:
                // Any index at or above the superclass count plus FIELD_COUNT ends up here.
                throw new IllegalStateException("wrong index: " + index);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void _ln_setFieldValue(int index, Object value) {
        int offset = super._ln_getFieldCount();
        if (index < offset) {
            super._ln_setFieldValue(index, value);
            return;
        }
        switch (index - offset) {
            case 0:
                owner = (ModuleOwner) value;
                return;
            case 1:
                blueprint = (Blueprint) value;
                return;
            case 2:
                // The unchecked casts rely on the stored values having the types the persistence
                // layer wrote for these positions.
                aliasToModuleIDMap = (PersistentMap<Name, Int32>) value;
                return;
            case 3:
                permissions = (PersistentList<Permission>) value;
                return;
            default:
                throw new IllegalStateException("wrong index: " + index);
        }
    }

    @Override
    public int _ln_getFieldCount() {
        return super._ln_getFieldCount() + FIELD_COUNT;
    }

    @Override
    public String _ln_getFieldName(int index) {
        int offset = super._ln_getFieldCount();
        if (index < offset) {
            return super._ln_getFieldName(index);
        }
        // The names are listed in the same local order as the switch cases, so reordering one
        // without the others would mismatch names and values.
        return PersistentFields.name(index, offset, "owner", "blueprint", "aliasToModuleIDMap", "permissions");
    }

    @Override
    public boolean _ln_isSwappedField(int index) {
        int offset = super._ln_getFieldCount();
        if (index < offset) {
            return super._ln_isSwappedField(index);
        }
        return PersistentFields.notSwapped(index, offset + FIELD_COUNT);
    }

    /**
     * These constructors only pass the element to the superclass; unlike the main constructor,
     * they neither create the collections nor add the app to the app index.
     */
    public PersistentApp(LogConstructorElement element) {
        super(element);
    }

    public PersistentApp(InstanceConstructorElement element) {
        super(element);
    }
}
