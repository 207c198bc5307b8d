/*
 * Holds one model attribute as a transactional persistent object: its type byte, key, icon ID,
 * model-locale flag, the set of dimension types it is assigned to, and its place in an attribute
 * folder tree. The first five fields are read and written through readField and writeField, which
 * shift a static slot number by 3 and go through the current Transaction's change manager. The
 * _ln_ methods expose the same six Java fields by absolute index. Setters compare old and new
 * values, record change events and pass consequences on to the attribute value model, such as
 * renaming keys or removing values of dimensions that are no longer assigned. The panel methods,
 * XML export and import, and the folder and search hooks all work on these same fields.
 */
package com.calnolio.sarah.database.model.attribute;

import com.calnolio.changeevent.database.model.ChangeEventOwner;
import com.calnolio.changeevent.database.model.ChangeEventService;
import com.calnolio.changeevent.database.model.parameter.HiddenNameParameter;
import com.calnolio.changeevent.database.model.parameter.NameParameter;
import com.calnolio.changeevent.server.ChangeEventParameter;
import com.calnolio.identifiable.database.model.DefaultIdentifiable;
import com.calnolio.identifiable.database.model.IdentifiableUtil;
import com.calnolio.identifiable.database.model.folder.Folder;
import com.calnolio.identifiable.database.model.folder.FolderElementParentSupport;
import com.calnolio.identifiable.database.model.listener.DefaultPropertyChangeEvent;
import com.calnolio.identifiable.database.model.listener.IdentifiableDependencyManager;
import com.calnolio.identifiable.database.model.listener.PersistentListenerSubject;
import com.calnolio.identifiable.database.model.search.SearchElement;
import com.calnolio.identifiable.database.notification.ClassNotificationKey;
import com.calnolio.identifiable.server.model.PanelDataCapable;
import com.calnolio.identifiable.server.model.PanelDataProvider;
import com.calnolio.identifiable.shared.datamodel.AttributeNode;
import com.calnolio.identifiable.shared.datamodel.OptionalStructureChangeHint;
import com.calnolio.identifiable.shared.misc.ObjectIDNavigationPoint;
import com.calnolio.identifiable.shared.notification.NotificationKey;
import com.calnolio.lisa.applicationframe.navigation.InternalNavigationPoint;
import com.calnolio.lisa.applicationframe.navigation.NavigationException;
import com.calnolio.lisa.doc.html.ListBlock;
import com.calnolio.lisa.doc.html.ListBulletBlock;
import com.calnolio.lisa.doc.html.MediaBlock;
import com.calnolio.lisa.doc.html.ParagraphBlock;
import com.calnolio.lisa.doc.html.TextContent;
import com.calnolio.lisa.util.SearchContext;
import com.calnolio.sarah.database.model.ModelRoot;
import com.calnolio.sarah.database.model.changeevent.util.parameter.HiddenModelLocaleKeyParameter;
import com.calnolio.sarah.database.model.changeevent.util.parameter.IsModelLocaleParameter;
import com.calnolio.sarah.database.model.changeevent.util.parameter.ModelLocaleKeyParameter;
import com.calnolio.sarah.database.model.changeevent.util.parameter.ModelLocaleTypeParameter;
import com.calnolio.sarah.database.modelaccess.NotificationHandler;
import com.calnolio.sarah.server.license.LicenseController;
import com.calnolio.sarah.shared.datamodel.attribute.AttributableDimensionAssignmentContainer;
import com.calnolio.sarah.shared.datamodel.attribute.AttributableDimensionType;
import com.calnolio.sarah.shared.misc.SarahPermissions;
import com.calnolio.user.database.model.ModelLocaleHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Symbol;
import ln.base_data.text.Name;
import ln.base_data.text.NameData;
import ln.base_util.Util;
import ln.imdb.persistent.LogConstructorElement;
import ln.imdb.persistent.collections.PersistentHashSet;
import ln.imdb.persistent.collections.PersistentSet;
import ln.imdb.snapshot.api.DefaultObjectGraphMember;
import ln.imdb.snapshot.api.InstanceConstructorElement;
import ln.imdb.txn.Transaction;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

import org.eclipse.collections.impl.factory.Maps;
import org.eclipse.collections.impl.factory.Sets;
import org.eclipse.collections.impl.list.mutable.FastList;
import org.eclipse.collections.impl.set.mutable.UnifiedSet;
import org.jetbrains.annotations.NotNull;

/**
 * A persistent leaf in the attribute hierarchy: it is never a folder, has no search children and
 * sits in a PersistentAttributeFolder through parentSupport.
 */
public class PersistentAttribute extends DefaultIdentifiable implements AttributeHierarchyElement, ChangeEventOwner, PersistentListenerSubject, PanelDataCapable, PanelDataProvider, ModelLocaleHolder, DefaultObjectGraphMember {
    private byte type;
    private String key;
    private int iconID;
    private boolean isModelLocale;
    /**
     * Holds enum constant names rather than enum values, so membership checks use name() and
     * conversion back uses valueOf.
     */
    private PersistentSet<String> assignedDimensionTypeStrings;
    /**
     * Assigned directly in the constructors, not through writeField like the other fields.
     */
    private FolderElementParentSupport<PersistentAttributeFolder, AttributeHierarchyElement> parentSupport;
    // Field indices relative to the fields declared by the superclass
    private static int alfa;
    private static int beta;
    private static int gamma;
    private static int alfabeta;
    private static int charlie;
    private static int alfacharlie;
    /**
     * Next free slot offset; the static block reads it and advances it past the six slots of this
     * class.
     */
    private static int domain;

    /**
     * Rebuilds an attribute from XML. The empty set must be written into the charlie slot before
     * loadFromElement runs, because loading adds each AttributeDimensionType child into that set.
     * fireAttributeAdded comes last, after every field is populated.
     */
    public PersistentAttribute(LNElement element) {
        super(element);
        Transaction transaction = Transaction.current();
        this.writeField((Object)(new PersistentHashSet()), charlie, transaction);
        this.parentSupport = new FolderElementParentSupport();
        this.loadFromElement(element);
        ModelRoot.current().getAttributeModel().fireAttributeAdded(this);
    }

    /**
     * Creates a new attribute, giving the superclass the name's data type. Change event 1005 is
     * recorded first, then the fields are written, then one 1007 event each is recorded for type
     * and key.
     */
    public PersistentAttribute(byte type, String key, @NotNull Name name, @NotNull Symbol symbol, boolean modelLocale) {
        super(name.getDataType());
        Transaction transaction = Transaction.current();
        this.writeField(new PersistentHashSet(), charlie, transaction);
        this.parentSupport = new FolderElementParentSupport();
        ChangeEventService.get().create(this, 1005, new ChangeEventParameter[0]);
        this.writeField(type, alfa, transaction);
        this.writeField(key, beta, transaction);
        this.writeField(symbol.getIconID(), gamma, transaction);
        this.writeField(modelLocale, alfabeta, transaction);
        this.setName((NameData)name);
        ChangeEventService.get().create(this, 1007, new ChangeEventParameter[]{new ModelLocaleTypeParameter(type)});
        ChangeEventService.get().create(this, 1007, new ChangeEventParameter[]{new ModelLocaleKeyParameter(key)});
        // The isModelLocale event is recorded only when the stored type is 1, the same rule
        // setModelLocale follows.
        if ((Byte)this.readField(alfa, transaction) == 1) {
            ChangeEventService.get().create(this, 1007, new ChangeEventParameter[]{new IsModelLocaleParameter(modelLocale)});
        }

        ModelRoot.current().getAttributeModel().fireAttributeAdded(this);
    }

    @Override
    public AttributeHierarchyElement createCopy() {
        // Copying is not supported: every call throws UnsupportedOperationException.
        throw new UnsupportedOperationException("snh");
    }

    @Override
    public boolean setName(NameData name, boolean fireChange) {
        // Returns false and records nothing when the name is unchanged; otherwise records a 1007
        // event carrying the new name before the superclass stores it, and returns the superclass
        // result.
        if (Util.equals(this.getNameData(), name)) {
            return false;
        }
        ChangeEventService.get().create(this, 1007, new ChangeEventParameter[]{new NameParameter(name)});
        return super.setName(name, fireChange);
    }

    public final InternalNavigationPoint createNavigationPoint() throws NavigationException {
        // Points at this object by ID in the attributes section and is checked against the
        // ShowAttributes permission.
        return (new ObjectIDNavigationPoint("attributesSection_", this.getNameData(), this.getObjectID())).checkPermission(SarahPermissions.AttributePermissions.ShowAttributes);
    }

    public NotificationKey getNotificationKey() {
        // The key is built from the AttributeHierarchyElement interface name rather than the
        // runtime class, so every attribute returns the same notification key.
        return new ClassNotificationKey(AttributeHierarchyElement.class.getName());
    }

    public PersistentAttributeFolder getParent() {
        return this.parentSupport.getParent();
    }

    /**
     * The parent link lives in parentSupport, which also receives this element; getListIndex reads
     * the position from the same helper.
     */
    public void setParent(Folder folder) {
        this.parentSupport.setParent(folder, this);
    }

    @NotNull
    public final AttributeNode createIdentifiableView() {
        return this.createTreeDataNode(this.getSymbol());
    }

    public final AttributeNode createTreeDataNode(@NotNull Symbol symbol) {
        Transaction transaction = Transaction.current();
        // Type, key and model-locale flag come from the current transaction's values. The symbol
        // comes from the caller, while createIdentifiableView passes the stored one.
        AttributeNode node = new AttributeNode(this.getObjectID(), this.getNameData(), this.getClass().getName(), (Byte)this.readField(alfa, transaction), (String)this.readField(beta, transaction), (Boolean)this.readField(alfabeta, transaction), IdentifiableUtil.getURIPath(this));
        node.setSymbol(symbol);
        node.setShowChangeEventProtocolEnabled();
        return node;
    }

    @NotNull
    public Symbol getSymbol() {
        // The icon is stored as an int ID and turned back into a Symbol here; setPanelData stores
        // getIconID of the chosen symbol.
        return Symbol.valueOf(this.readIconID());
    }

    public boolean isFolder() {
        return false;
    }

    public final short getChangeEventCategoryID() {
        return 14;
    }

    protected void fillWithKillRejectingReasons(@NotNull List<MediaBlock> reasons) {
        // Reasons are added only when at least one dimension type is still assigned: a German
        // paragraph, then a bullet list with one entry per assigned type. With no assignments the
        // list is left untouched.
        Optional assignedTypes = this.findAssignedDimensionTypes();
        if (assignedTypes.isPresent()) {
            Set types = (Set)assignedTypes.get();
            ArrayList blocks = new ArrayList();
            blocks.add(new ParagraphBlock(new TextContent((Data)UIText.DE("Das Attribut ist noch den folgenden Dimensionen zugeordnet:"))));
            ListBlock listBlock = new ListBlock(false);

            AttributableDimensionType dimensionType;
            // The bullet is added in the loop's update clause, so each pass first reads the next
            // type and then adds its bullet.
            for(Iterator iterator = types.iterator(); iterator.hasNext(); listBlock.addBullet(new ListBulletBlock(dimensionType.toString()))) {
                dimensionType = (AttributableDimensionType)iterator.next();
            }

            blocks.add(listBlock);
            reasons.addAll(blocks);
        }

    }

    @NotNull
    public Map<String, Object> getPanelData() {
        // setPanelData reads these keys back. assignedDimensions lists only the types that
        // isDimensionTypeApplicable allows, each with its current assigned flag.
        Map panelData = Maps.mutable.empty();
        panelData.put("name", this.getNameData());
        panelData.put("type", this.getType());
        panelData.put("key", this.getKey());
        panelData.put("symbol", this.getSymbol());
        panelData.put("isModelLocale", this.isModelLocale());
        panelData.put("assignedDimensions", this.getAssignedDimensionContainers());
        return panelData;
    }

    public void setPanelData(Map panelData) {
        // Every key must be present: a missing symbol or isModelLocale throws NullPointerException
        // on getIconID or on unboxing, and a missing list fails when its iterator is taken. Name,
        // key, icon and flag are applied before the assignments, which replace the stored set, so
        // types left out of the list count as unassigned.
        List containers = (List)panelData.get("assignedDimensions");
        this.setName((NameData)panelData.get("name"));
        this.setKey((String)panelData.get("key"));
        this.setIconID(((Symbol)panelData.get("symbol")).getIconID());
        this.setModelLocale((Boolean)panelData.get("isModelLocale"));
        this.setAttributeAssignmentsFromContainer(containers);
        this.scheduleModelEditEvent();
    }

    public String getKey() {
        Transaction transaction = Transaction.current();
        return (String)this.readField(beta, transaction);
    }

    public boolean isModelLocale() {
        Transaction transaction = Transaction.current();
        return (Boolean)this.readField(alfabeta, transaction);
    }

    public byte getType() {
        Transaction transaction = Transaction.current();
        return (Byte)this.readField(alfa, transaction);
    }

    public void setAttributeAssignmentsFromContainer(List<AttributableDimensionAssignmentContainer> containers) {
        Transaction transaction = Transaction.current();
        // Only containers flagged as assigned contribute, and duplicate types collapse in the set.
        Set assignedNames = Sets.mutable.empty();
        Iterator containerIterator = containers.iterator();

        while(containerIterator.hasNext()) {
            AttributableDimensionAssignmentContainer container = (AttributableDimensionAssignmentContainer)containerIterator.next();
            if (container.isAssigned()) {
                assignedNames.add(container.getAttributableDimensionType().name());
            }
        }

        // The old names are copied before the persistent set is cleared, because the difference is
        // needed afterwards. Example: the set holds {A, B} and the containers assign B and C, so
        // removedNames is {A} and the stored set becomes {B, C}.
        Set removedNames = new UnifiedSet((PersistentSet)this.readField(charlie, transaction));
        removedNames.removeAll(assignedNames);
        ((PersistentSet)this.readField(charlie, transaction)).clear();
        ((PersistentSet)this.readField(charlie, transaction)).addAll(assignedNames);
        // Values are removed only for the dropped types. valueOf throws IllegalArgumentException
        // for a stored name that matches no enum constant.
        if (!removedNames.isEmpty()) {
            Set removedTypes = Sets.mutable.empty();
            Iterator nameIterator = removedNames.iterator();

            while(nameIterator.hasNext()) {
                String typeName = (String)nameIterator.next();
                removedTypes.add(AttributableDimensionType.valueOf(typeName));
            }

            ModelRoot.current().getAttributeValueModel().removeValues(this, removedTypes);
        }

        // The notification carries the new list of assigned types and is scheduled even when
        // nothing changed.
        NotificationHandler.current().schedule(new AttributeAssignmentChangeModelEvent(AttributeAssignmentNotificationKey.getInstance(), this, this.getAssignedAttributableDimensionTypes()));
        this.scheduleModelEditEvent();
    }

    public List<AttributableDimensionType> getAssignedAttributableDimensionTypes() {
        Transaction transaction = Transaction.current();
        List types = new FastList();

        String typeName;
        // Names are converted in the persistent set's iteration order; each is added in the update
        // clause after it is read, and an unknown name makes valueOf throw.
        for(Iterator iterator = ((PersistentSet)this.readField(charlie, transaction)).iterator(); iterator.hasNext(); types.add(AttributableDimensionType.valueOf(typeName))) {
            typeName = (String)iterator.next();
        }

        return types;
    }

    public boolean isAttributableDimensionTypeAssigned(AttributableDimensionType dimensionType) {
        Transaction transaction = Transaction.current();
        // Compares by enum constant name, the form in which assignments are stored.
        return ((PersistentSet)this.readField(charlie, transaction)).contains(dimensionType.name());
    }

    public void setAssignedAttributableDimensionTypes(List<AttributableDimensionType> assignedTypes) {
        // Builds one container for each enum constant, so any type missing from assignedTypes
        // becomes unassigned and its values are removed by the call below. Duplicates in the list
        // have no effect.
        ArrayList containers = new ArrayList();
        AttributableDimensionType[] allTypes = AttributableDimensionType.values();
        int count = allTypes.length;

        for(int index = 0; index < count; ++index) {
            AttributableDimensionType dimensionType = allTypes[index];
            containers.add(new AttributableDimensionAssignmentContainer(dimensionType, assignedTypes.contains(dimensionType)));
        }

        this.setAttributeAssignmentsFromContainer(containers);
    }

    public boolean match(@NotNull SearchContext context) {
        // Matches on the name string only.
        return context.found(this.getNameAsString());
    }

    @NotNull
    public List<? extends SearchElement> getChildren() {
        // An attribute is a leaf for search, so it has no children.
        return Collections.emptyList();
    }

    @NotNull
    public NameData getWorkspaceName() {
        Folder folder;
        // Climbs parents until it reaches the folder whose own parent is null. For example, an
        // attribute in folder B under root A returns A's name. With no parent at all, the
        // attribute's own name is returned.
        for(folder = this.getParent(); folder != null && folder.getParent() != null; folder = folder.getParent()) {
            ;
        }

        return folder == null ? this.getNameData() : folder.getNameData();
    }

    public boolean objectAllowsWriteAccess() {
        // Write access is decided by the attribute model as a whole, not per attribute.
        return ModelRoot.current().getAttributeModel().objectAllowsWriteAccess();
    }

    Object enhanceKeyName(Object value) {
        Transaction transaction = Transaction.current();
        // Only type 1 is processed: value must then be a String, which XMLUtil.enhanceName
        // transforms, and an empty result becomes null. For other types the value is returned
        // unchanged.
        if ((Byte)this.readField(alfa, transaction) == 1) {
            value = XMLUtil.enhanceName((String)value);
            value = ((String)value).length() == 0 ? null : value;
        }

        return value;
    }

    protected int getListIndex() {
        return this.parentSupport.getListIndex(this);
    }

    protected void doKill(Set<OptionalStructureChangeHint> hints) {
        // Removes values for every assigned type and fires the removal before recording the 1008
        // event. The name and key are read here and passed as hidden parameters.
        ModelRoot.current().getAttributeValueModel().removeValues(this, new UnifiedSet(this.getAssignedAttributableDimensionTypes()));
        ModelRoot.current().getAttributeModel().fireAttributeRemoved(this);
        ChangeEventService.get().create(this, 1008, new ChangeEventParameter[]{new HiddenNameParameter(this.getNameData()), new HiddenModelLocaleKeyParameter(this.getKey())});
    }

    private Optional<Set<AttributableDimensionType>> findAssignedDimensionTypes() {
        // Only names that match an enum constant are found, so unknown stored names are skipped
        // here instead of throwing. An empty result becomes Optional.empty, which
        // fillWithKillRejectingReasons uses to decide whether to add reasons.
        Set assigned = (Set)Stream.of(AttributableDimensionType.values()).filter((dimensionType) -> {
            Transaction transaction = Transaction.current();
            return ((PersistentSet)this.readField(charlie, transaction)).contains(dimensionType.name());
        }).collect(Collectors.toSet());
        return assigned.isEmpty() ? Optional.empty() : Optional.of(assigned);
    }

    private void setIconID(int iconID) {
        Transaction transaction = Transaction.current();
        // Writes unconditionally: there is no equality check and no change event.
        this.writeField(iconID, gamma, transaction);
    }

    private void setModelLocale(boolean modelLocale) {
        Transaction transaction = Transaction.current();
        // Acts only on a real change. The value model is then updated, and an isModelLocale edit
        // event goes both to listeners of this object and to the attribute model's persistent key.
        if ((Boolean)this.readField(alfabeta, transaction) != modelLocale) {
            this.writeField(modelLocale, alfabeta, transaction);
            if ((Byte)this.readField(alfa, transaction) == 1) {
                ChangeEventService.get().create(this, 1007, new ChangeEventParameter[]{new IsModelLocaleParameter((Boolean)this.readField(alfabeta, transaction))});
            }

            ModelRoot.current().getAttributeValueModel().updateModelLocale(this);
            IdentifiableDependencyManager.current().firePropertyChange(this, DefaultPropertyChangeEvent.createEditEvent(this, "isModelLocale"));
            IdentifiableDependencyManager.current().firePropertyChange(AttributeModel.getPersistentNotificationKey(), DefaultPropertyChangeEvent.createEditEvent(this, "isModelLocale"));
        }
    }

    private void setKey(String key) {
        Transaction transaction = Transaction.current();
        // Acts only on a change. The old key is read before the write so that, after the 1007
        // event, the value model can rename entries from the old key to the new one.
        if (!Util.equals((String)this.readField(beta, transaction), key)) {
            String oldKey = (String)this.readField(beta, transaction);
            this.writeField(key, beta, transaction);
            ChangeEventService.get().create(this, 1007, new ChangeEventParameter[]{new ModelLocaleKeyParameter(key)});
            ModelRoot.current().getAttributeValueModel().renameKey(oldKey, key);
        }
    }

    private int readIconID() {
        Transaction transaction = Transaction.current();
        return (Integer)this.readField(gamma, transaction);
    }

    private List<AttributableDimensionAssignmentContainer> getAssignedDimensionContainers() {
        // Yields one container per applicable type, in enum declaration order, each flagged with
        // whether that type is currently assigned.
        ArrayList containers = new ArrayList();
        AttributableDimensionType[] allTypes = AttributableDimensionType.values();
        int count = allTypes.length;

        for(int index = 0; index < count; ++index) {
            AttributableDimensionType dimensionType = allTypes[index];
            if (this.isDimensionTypeApplicable(dimensionType)) {
                containers.add(new AttributableDimensionAssignmentContainer(dimensionType, this.isAttributableDimensionTypeAssigned(dimensionType)));
            }
        }

        return containers;
    }

    private boolean isDimensionTypeApplicable(AttributableDimensionType dimensionType) {
        // CONSOLIDATIONPARTNER is offered only when the license reports isFIBasis, UITYPE_INTERN
        // is never offered, and every other type always is.
        switch (dimensionType) {
            case CONSOLIDATIONPARTNER:
                return LicenseController.getInstance().getLicense().isFIBasis();
            case UITYPE_INTERN:
                return false;
            default:
                return true;
        }
    }

    public LNElement getLNXMLElement(String name) {
        Transaction transaction = Transaction.current();
        // Writes type, key, iconID and isModelLocale as attributes, plus one
        // AttributeDimensionType child per stored name. The child attribute name
        // attributeDimsionType is spelled the same way in loadFromElement, and the two must match
        // for a round trip.
        LNElement element = super.getLNXMLElement(name, false);
        element.setAttribute("type", XMLUtil.toString(((Byte)this.readField(alfa, transaction)).byteValue()));
        element.setAttribute("key", XMLUtil.toString((String)this.readField(beta, transaction)));
        element.setAttribute("iconID", XMLUtil.toString(((Integer)this.readField(gamma, transaction)).intValue()));
        element.setAttribute("isModelLocale", XMLUtil.toString(((Boolean)this.readField(alfabeta, transaction)).booleanValue()));
        Iterator iterator = ((PersistentSet)this.readField(charlie, transaction)).iterator();

        while(iterator.hasNext()) {
            String typeName = (String)iterator.next();
            LNElement child = new LNElement("AttributeDimensionType");
            child.setAttribute("attributeDimsionType", XMLUtil.toString(typeName));
            element.addChild(child);
        }

        return element;
    }

    private void loadFromElement(LNElement element) {
        Transaction transaction = Transaction.current();
        // Reads the attributes that getLNXMLElement writes; only isModelLocale has a default,
        // false, when it is absent. Each child's name is added as it stands, without checking it
        // against the enum.
        this.writeField(XMLUtil.getByte(element, "type"), alfa, transaction);
        this.writeField(XMLUtil.getString(element, "key"), beta, transaction);
        this.writeField(XMLUtil.getInteger(element, "iconID"), gamma, transaction);
        this.writeField(XMLUtil.getBoolean(element, "isModelLocale", false), alfabeta, transaction);
        List children = element.getChildren("AttributeDimensionType");
        Iterator iterator = children.iterator();

        while(iterator.hasNext()) {
            LNElement child = (LNElement)iterator.next();
            ((PersistentSet)this.readField(charlie, transaction)).add(XMLUtil.getString(child, "attributeDimsionType"));
        }

    }

    public Object _ln_getFieldValue(int index) {
        // Indices below 3 belong to the superclass; 3 to 8 map to the six fields in declaration
        // order, so 3 is type and 8 is parentSupport. This matches readField's offset of 3 and the
        // slots from the static block. Any other index throws IllegalStateException.
        if (index < 3) {
            return super._ln_getFieldValue(index);
        } else {
            switch(index - 3) {
                case 0:
                    return this.type;
                case 1:
                    return this.key;
                case 2:
                    return this.iconID;
                case 3:
                    return this.isModelLocale;
                case 4:
                    return this.assignedDimensionTypeStrings;
                case 5:
                    return this.parentSupport;
                default:
                    throw new IllegalStateException("wrong index: " + index);
            }
        }
    }

    public void _ln_setFieldValue(int index, Object value) {
        // Uses the same index layout as _ln_getFieldValue; value must have the matching boxed
        // type, or the cast throws ClassCastException.
        if (index < 3) {
            super._ln_setFieldValue(index, value);
        } else {
            switch(index - 3) {
                case 0:
                    this.type = ((Byte)value).byteValue();
                    break;
                case 1:
                    this.key = (String)value;
                    break;
                case 2:
                    this.iconID = ((Integer)value).intValue();
                    break;
                case 3:
                    this.isModelLocale = ((Boolean)value).booleanValue();
                    break;
                case 4:
                    this.assignedDimensionTypeStrings = (PersistentSet)value;
                    break;
                case 5:
                    this.parentSupport = (FolderElementParentSupport)value;
                    break;
                default:
                    throw new IllegalStateException("wrong index: " + index);
            }
        }

    }

    public int _ln_getFieldCount() {
        // The 3 superclass fields plus the 6 declared here.
        return 9;
    }

    public String _ln_getFieldName(int index) {
        // Names follow the same index order as _ln_getFieldValue and _ln_setFieldValue.
        if (index < 3) {
            return super._ln_getFieldName(index);
        } else {
            switch(index - 3) {
                case 0:
                    return "type";
                case 1:
                    return "key";
                case 2:
                    return "iconID";
                case 3:
                    return "isModelLocale";
                case 4:
                    return "assignedDimensionTypeStrings";
                case 5:
                    return "parentSupport";
                default:
                    throw new IllegalStateException("wrong index: " + index);
            }
        }
    }

    public boolean _ln_isSwappedField(int index) {
        // None of the six fields of this class is swapped.
        if (index < 3) {
            return super._ln_isSwappedField(index);
        } else {
            switch(index - 3) {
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
                case 5:
                    return false;
                default:
                    throw new IllegalStateException("wrong index: " + index);
            }
        }
    }

    // Reads a persistent field through the transaction's change manager
    private Object readField(int index, Transaction transaction) {
        // Slot numbers from the static block are shifted by 3 to the absolute index: alfa is 0, so
        // it reads index 3, the type field.
        return this._ln_getChangeManager(transaction).getFieldValue(this, index + 3, transaction);
    }

    // Writes a persistent field through the transaction's change manager
    private void writeField(Object value, int index, Transaction transaction) {
        // Uses the same shift of 3 as readField, so a read and a write of one slot reach the same
        // absolute index.
        this._ln_getChangeManager(transaction).setFieldValue(this, index + 3, value, transaction);
    }

    private Object readSwapField(int index, Transaction transaction) {
        return transaction.readSwapData(this, index + super._ln_getFieldCount());
    }

    private void writeSwapField(Object value, int index, Transaction transaction) {
        transaction.writeSwapData(this, index + super._ln_getFieldCount(), (Data)value);
    }

    public PersistentAttribute(LogConstructorElement element) {
        // Only delegates to the superclass: unlike the other constructors it writes no empty set,
        // creates no parent support and fires no added event.
        super(element);
    }

    public PersistentAttribute(InstanceConstructorElement element) {
        // Behaves like the constructor above, delegating everything to the superclass.
        super(element);
    }

    static {
        // domain has no initializer, so it starts at Java's default 0. alfa becomes 0, beta 1,
        // gamma 2, alfabeta 3, charlie 4 and alfacharlie 5, and domain ends at 6. Shifted by 3,
        // these slots match cases 0 to 5 of the _ln_ switches.
        alfa = domain;
        beta = domain + 1;
        gamma = domain + 2;
        alfabeta = domain + 3;
        charlie = domain + 4;
        alfacharlie = domain + 5;
        domain = domain + 6;
    }
}
