package com.calnolio.sarah.database.model.attribute;

import com.calnolio.identifiable.database.model.DefaultIdentifiable;
import com.calnolio.identifiable.database.model.Identifiable;
import com.calnolio.identifiable.database.model.folder.FolderElement;
import com.calnolio.identifiable.database.model.listener.DefaultPropertyChangeEvent;
import com.calnolio.identifiable.database.model.listener.IdentifiableDependencyManager;
import com.calnolio.identifiable.database.model.listener.PersistentNotificationKey;
import com.calnolio.identifiable.database.model.search.SearchElement;
import com.calnolio.identifiable.database.model.search.SearchElementStructureManager;
import com.calnolio.identifiable.database.model.search.Searchable;
import com.calnolio.lisa.doc.html.MediaBlock;
import com.calnolio.lisa.util.Resources;
import com.calnolio.lisa.util.SearchContext;
import com.calnolio.lisa.util.search.SearchUtil;
import com.calnolio.sarah.database.model.ModelRoot;
import com.calnolio.sarah.server.license.LicenseController;
import com.calnolio.sarah.shared.datamodel.attribute.AttributableDimensionType;
import com.calnolio.sarah.shared.misc.SarahPermissions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ln.base_data.Data;
import ln.base_data.other.Symbol;
import ln.base_data.permission.Permission;
import ln.base_data.text.Name;
import ln.base_data.text.NameData;
import ln.base_util.IteratorUtil;
import ln.base_util.Tree;
import ln.imdb.persistent.LogConstructorElement;
import ln.imdb.snapshot.api.DefaultObjectGraphMember;
import ln.imdb.snapshot.api.InstanceConstructorElement;
import ln.imdb.txn.Transaction;
import ln.xml.LNElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Persistent holder of the attribute tree. Its only own field, rootFolder, comes after the three
 * fields of the superclass, so persistent field index 3 is rootFolder.
 */
public class AttributeModel extends DefaultIdentifiable
        implements PersistentNotificationKey, Searchable, DefaultObjectGraphMember
{
    /**
     * Property name carried by the add and remove events that this model fires for attributes.
     */
    private static String childrenPropertyName = "AttributeModel.property_children";

    private PersistentAttributeFolder rootFolder;

    /**
     * Relative to the superclass fields: readRootField and writeRootField add 3, so index 0
     * addresses persistent field 3 (rootFolder).
     */
    private static int rootFolderIndex = 0;
    private static int secondaryIndex = 1;

    /**
     * Notifications are keyed by the attribute model of the current ModelRoot.
     */
    public static PersistentNotificationKey getPersistentNotificationKey()
    {
        return ModelRoot.current().getAttributeModel();
    }

    public AttributeModel(long uid)
    {
        super(uid, (NameData) Name.valueOf("AttributeModel"));
    }

    /**
     * Returns the root folder of the tree of any number of nested AttributeFolders with arbitrarily
     * many attributes as leaves
     *
     * @return the root folder of the attribute model
     */
    public PersistentAttributeFolder getRootFolder()
    {
        // The root is read through the current transaction's change manager, never from the
        // rootFolder field directly. Only the generated accessors below touch that field.
        Transaction txn = Transaction.current();
        return (PersistentAttributeFolder) readRootField(rootFolderIndex, txn);
    }

    /**
     * Returns an Attribute identified by its key or null if no such Attribute was found
     *
     * @param key the key of the PersistentAttribute
     * @return The attribute or null
     */
    @Nullable
    public PersistentAttribute getAttribute(String key)
    {
        // Each call builds the whole key map, so a single lookup walks the entire tree.
        return buildAttributeMap().get(key);
    }

    /**
     * Returns a list of the {@link AttributableDimensionType}s assigned to the given {@link PersistentAttribute}
     *
     * @param attribute may be null; otherwise a {@link PersistentAttribute} which is contained in the model
     * @return the assigned AttributableDimensionTypes or an empty list if the attribute is null
     */
    public @NotNull List<AttributableDimensionType> getAssignedAttributableDimensions(PersistentAttribute attribute)
    {
        if (attribute == null)
        {
            return Collections.emptyList();
        }
        return attribute.getAssignedAttributableDimensionTypes();
    }

    /**
     * The persistent structure may contain more than one object which implements
     * the {@link AttributeHierarchyElement} interface or only has one of those objects. In
     * any case, all of the objects which implement the interface will be returned by this
     * method. This method does not filter the objects by their implementation or value of the interfaces.
     *
     * @return iterator with all AttributeHierarchyElements of the persistent attribute model
     */
    public Iterator<AttributeHierarchyElement> getPersistentAttributes()
    {
        // The root is read from the current transaction whenever the tree asks for it. Folders are
        // returned along with attributes, so callers filter by type.
        return IteratorUtil.getTreeIterator(new Tree<AttributeHierarchyElement>()
        {
            @Override
            public AttributeHierarchyElement getRoot()
            {
                Transaction txn = Transaction.current();
                return (PersistentAttributeFolder) readRootField(rootFolderIndex, txn);
            }

            @Override
            public Iterator<AttributeHierarchyElement> getChildren(AttributeHierarchyElement de)
            {
                // Only folders have children; every other element is treated as a leaf.
                if (de instanceof PersistentAttributeFolder)
                {
                    return new IteratorUtil.UnwrapIterator<AttributeHierarchyElement, FolderElement>(((PersistentAttributeFolder) de).getChildren().iterator())
                    {
                        @Override
                        public AttributeHierarchyElement unwrap(FolderElement orig)
                        {
                            // Assumes every folder child is an AttributeHierarchyElement; any
                            // other type fails the cast.
                            return ((AttributeHierarchyElement) orig);
                        }
                    };
                }
                else
                {
                    return IteratorUtil.getEmptyIterator();
                }
            }
        });
    }

    /**
     * Returns a map with the keys mapped to their respective PersistentAttribute.
     *
     * @return Map with the attribute keys and their respective PersistentAttributes
     */
    public Map<String, PersistentAttribute> buildAttributeMap()
    {
        Transaction txn = Transaction.current();
        Map<String, PersistentAttribute> rv = new HashMap<>();

        // This local shadows the rootFolder field; the value comes from the transaction.
        PersistentAttributeFolder rootFolder = (PersistentAttributeFolder) readRootField(rootFolderIndex, txn);
        mapAttributesByKey(rootFolder, rv);

        return rv;
    }

    /**
     * Returns all PersistentAttributes
     *
     * @param modelLocaleOnly if true, then only attributes bound to the model locale will be returned
     * @return List of PersistentAttributes contained in the attribute model
     */
    public List<PersistentAttribute> getAttributes(boolean modelLocaleOnly)
    {
        // Attributes are listed depth-first in folder child order. A subfolder's attributes appear
        // where that subfolder sits among its siblings.
        Transaction txn = Transaction.current();
        List<PersistentAttribute> rv = new ArrayList<>();

        PersistentAttributeFolder rootFolder = (PersistentAttributeFolder) readRootField(rootFolderIndex, txn);
        collectAttributes(rootFolder, modelLocaleOnly, rv);
        return rv;
    }

    /**
     * Returns all PersistentAttributes, which are assigned to the given {@link AttributableDimensionType}
     *
     * @param dimensionType AttributableDimensionType, to which the searched PersistentAttributes are assigned
     * @return List of PersistentAttributes which are assigned to the given AttributableDimensionType
     */
    public List<PersistentAttribute> getAllAttributesAssignedToAttributableDimension(AttributableDimensionType dimensionType)
    {
        // A null dimension type gives an empty list rather than an error.
        if (dimensionType == null)
        {
            //do nothing if no dimension type is given
            return Collections.emptyList();
        }

        List<PersistentAttribute> result = new ArrayList<>();
        Iterator<AttributeHierarchyElement> it = getPersistentAttributes();
        while (it.hasNext())
        {
            AttributeHierarchyElement next = it.next();

            if (!(next instanceof PersistentAttribute))
            {
                continue;
            }
            PersistentAttribute attribute = (PersistentAttribute) next;
            if (!attribute.isAttributableDimensionTypeAssigned(dimensionType))
            {
                continue;
            }

            result.add(attribute);
        }

        return result;
    }

    /**
     * Returns a map with all keys that are assigned to attributes of the given {@link AttributableDimensionType} and
     * their data types. The key is the attribute key and the value is the data type represented by a byte.
     * @param dimensionType AttributableDimensionType, to which the searched PersistentAttributes are assigned
     * @return not null
     */
    @NotNull
    public Map<String, Byte> getAllAttributeDataTypesForKeys(AttributableDimensionType dimensionType)
    {
        Map<String, Byte> rv = new HashMap<>();

        List<PersistentAttribute> attributes = getAllAttributesAssignedToAttributableDimension(dimensionType);
        for (PersistentAttribute attribute : attributes)
        {
            // If two attributes share a key, the one visited later overwrites the earlier entry.
            rv.put(attribute.getKey(), attribute.getType());
        }

        return rv;
    }

    /**
     * Implementation of the {@link Searchable} interface
     *
     * @return the result of searching through the attribute model with the given SearchContext
     */
    public Identifiable search(SearchContext context)
    {
        // The search starts at the root folder and adds no extra search elements.
        SearchElementStructureManager manager = new SearchElementStructureManager(getRootFolder(), new SearchElement[0]);
        return (Identifiable) SearchUtil.search(context, manager);
    }

    /**
     * @param dimensionType        {@link AttributableDimensionType} for which to check the attribute
     * @param modelLocaleOnly      if true it is checked whether the attribute is located in the model locale
     * @return true if there is one attribute in the model assigned to the {@link AttributableDimensionType}
     */
    public boolean hasAttributeFor(AttributableDimensionType dimensionType, boolean modelLocaleOnly)
    {
        if (dimensionType == null)
        {
            //do nothing if no dimension type is given
            return false;
        }

        Iterator<AttributeHierarchyElement> it = getPersistentAttributes();
        while (it.hasNext())
        {
            AttributeHierarchyElement next = it.next();

            if (!(next instanceof PersistentAttribute))
            {
                continue;
            }
            PersistentAttribute attribute = (PersistentAttribute) next;
            if (!attribute.isAttributableDimensionTypeAssigned(dimensionType))
            {
                continue;
            }

            // The locale filter runs only after the dimension check passes. The method returns on
            // the first attribute that passes both.
            if (modelLocaleOnly && !attribute.isModelLocale())
            {
                continue;
            }

            return true;
        }
        return false;
    }

    /**
     * Adds no reasons, so this model never contributes anything that blocks its deletion.
     */
    protected void fillWithKillRejectingReasons(@NotNull List<MediaBlock> mediaBlocks)
    {
    }

    public @NotNull Set<Permission> getWriteAccessPermissions()
    {
        return Set.of(SarahPermissions.AttributePermissions.ModifyAttributes);
    }

    //-------------------------------------------------------------------------------------
    // event handling
    //-------------------------------------------------------------------------------------

    void fireAttributeAdded(PersistentAttribute attribute)
    {
        IdentifiableDependencyManager idm = IdentifiableDependencyManager.current();
        idm.firePropertyChange(this, DefaultPropertyChangeEvent.createAddEvent(
                this, childrenPropertyName, attribute));
    }

    void fireAttributeRemoved(PersistentAttribute attribute)
    {
        IdentifiableDependencyManager idm = IdentifiableDependencyManager.current();
        idm.firePropertyChange(this, DefaultPropertyChangeEvent.createRemoveEvent(
                this, childrenPropertyName, attribute));
    }

    //-------------------------------------------------------------------------------------
    // model manipulation support

    void setRootFolder(PersistentAttributeFolder rootFolder)
    {
        Transaction txn = Transaction.current();

        // The root may only be replaced before the model is initialised; afterwards this throws.
        if (ModelRoot.isModelInitialized())
        {
            throw new IllegalStateException("snh: only allowed on database-import!");
        }

        writeRootField(rootFolder, rootFolderIndex, txn);
    }

    /**
     * Recursive depth-first walk. Every non-folder child is cast to PersistentAttribute, and a
     * duplicate key overwrites the earlier entry.
     */
    private void mapAttributesByKey(PersistentAttributeFolder persistentAttributeFolder, Map<String, PersistentAttribute> rv)
    {
        List children = persistentAttributeFolder.getChildren();
        for (Object child : children)
        {
            if (child instanceof PersistentAttributeFolder)
            {
                mapAttributesByKey((PersistentAttributeFolder) child, rv);
            }
            else
            {
                PersistentAttribute attribute = (PersistentAttribute) child;
                rv.put(attribute.getKey(), attribute);
            }
        }
    }

    private void collectAttributes(PersistentAttributeFolder persistentAttributeFolder, boolean modelLocaleOnly, List<PersistentAttribute> rv)
    {
        List children = persistentAttributeFolder.getChildren();
        for (Object child : children)
        {
            if (child instanceof PersistentAttributeFolder)
            {
                collectAttributes((PersistentAttributeFolder) child, modelLocaleOnly, rv);
            }
            else
            {
                if (!modelLocaleOnly || ((PersistentAttribute) child).isModelLocale())
                {
                    rv.add((PersistentAttribute) child);
                }
            }
        }
    }

    /**
     * Expects an "AttributeModelRoot" child, which is the shape getLNXMLElement writes.
     */
    void loadFromLNElement(LNElement loadElement)
    {
        Transaction txn = Transaction.current();

        //--- attribute model
        LNElement attributeModelDetailElement = loadElement.getChild("AttributeModelRoot");
        PersistentAttributeFolder rootFolder = new PersistentAttributeFolder(attributeModelDetailElement);
        // The new root is stored first and then read back from the transaction, so format and
        // symbol are set on the stored root.
        writeRootField(rootFolder, rootFolderIndex, txn);
        ((PersistentAttributeFolder) readRootField(rootFolderIndex, txn)).setRowFormatID(Resources.FORMAT_FOLDER_1_BLUE);
        ((PersistentAttributeFolder) readRootField(rootFolderIndex, txn)).setSymbol(Symbol.FOLDER_BLUE_16);
    }

    /**
     * Wraps the root folder as a single "AttributeModelRoot" child under the given tag.
     */
    protected LNElement getLNXMLElement(String tag)
    {
        Transaction txn = Transaction.current();

        LNElement rv = new LNElement(tag);

        LNElement modelElement = ((PersistentAttributeFolder) readRootField(rootFolderIndex, txn)).getLNXMLElement("AttributeModelRoot");
        rv.addChild(modelElement);

        return rv;
    }

    void addConsolidationUsageAndPeriod()
    {
        Transaction txn = Transaction.current();

        // Runs only with the consolidation license. Only consolidation_usage is checked, so if it
        // exists but consolidation_period is missing, the period attribute is not created.
        if (!LicenseController.getInstance().getLicense().isFIConsolidation_2_Enabled() || hasConsolidationUsageAttribute())
        {
            return;
        }

        //--- create consolidation usage and period attributes
        PersistentAttribute consoldationUsageAttribute = new PersistentAttribute(
                (byte) 1,
                "consolidation_usage",
                Name.valueOf("Verwendungszweck"),
                Symbol.ENTRY_GENERATOR_16, false
        );

        PersistentAttribute consoldationPeriodAttribute = new PersistentAttribute(
                (byte) 1,
                "consolidation_period",
                Name.valueOf("Periode"),
                Symbol.ENTRY_GENERATOR_16, false
        );

        // Both attributes go directly below the root folder and are assigned to VALUEHOLDER only.
        consoldationUsageAttribute.setParent((PersistentAttributeFolder) readRootField(rootFolderIndex, txn));
        consoldationPeriodAttribute.setParent((PersistentAttributeFolder) readRootField(rootFolderIndex, txn));

        consoldationUsageAttribute.setAssignedAttributableDimensionTypes(Collections.singletonList(AttributableDimensionType.VALUEHOLDER));
        consoldationPeriodAttribute.setAssignedAttributableDimensionTypes(Collections.singletonList(AttributableDimensionType.VALUEHOLDER));
    }

    void addConsolidationLinkAttribute()
    {
        Transaction txn = Transaction.current();

        if (!LicenseController.getInstance().getLicense().isFIConsolidation_2_Enabled() || hasConsolidationLinkAttribute())
        {
            return;
        }

        //--- create consolidation link attribute
        PersistentAttribute consoldationLinkAttribute = new PersistentAttribute(
                (byte) 1,
                "consolidation_link",
                Name.valueOf("Verkn\u00fcpfung"),
                Symbol.ENTRY_GENERATOR_16, false
        );

        consoldationLinkAttribute.setParent((PersistentAttributeFolder) readRootField(rootFolderIndex, txn));

        consoldationLinkAttribute.setAssignedAttributableDimensionTypes(Collections.singletonList(AttributableDimensionType.VALUEHOLDER));
    }

    private boolean hasConsolidationUsageAttribute()
    {
        // These keys must match the ones used when the consolidation attributes are created.
        return getAttribute("consolidation_usage") != null;
    }

    private boolean hasConsolidationLinkAttribute()
    {
        return getAttribute("consolidation_link") != null;
    }

    //--------------------------------------------------------------------------
    // start - generated code for direct manipulation of LiSA-fields 
    //--------------------------------------------------------------------------


    // _ln_getFieldValue(index) --> field at index 
    @Override
    public Object _ln_getFieldValue(int index)
    {
        try //--- start try exception bracket 
        {
            // Indices 0 to 2 belong to the superclass, 3 is rootFolder, and anything higher
            // throws. This layout must match _ln_getFieldCount.
            if (index < 3)
                return super._ln_getFieldValue(index);
            switch (index - 3)
            {
                case 0:
                    return this.rootFolder;
                default:
                    throw new IllegalStateException("wrong index: " + index);
            }
        } //--- end try exception bracket 
        catch (IllegalStateException e)
        {
            throw e; //--- rethrow exception 
        }
    }


    // _ln_setFieldValue(index, value) --> value at index
    @Override
    public void _ln_setFieldValue(int index, Object value)
    {
        try //--- start try exception bracket 
        {
            if (index < 3)
                super._ln_setFieldValue(index, value);
            else
                switch (index - 3)
                {
                    case 0:
                        this.rootFolder = (PersistentAttributeFolder) value;
                        break;
                    default:
                        throw new IllegalStateException("wrong index: " + index);
                }
        } //--- end try exception bracket 
        catch (IllegalStateException e)
        {
            throw e; //--- rethrow exception 
        }
    }


    // _ln_getFieldCount() --> count of fields
    @Override
    public int _ln_getFieldCount()
    {
        // Three superclass fields plus rootFolder. Adding a field means updating this count and
        // every switch below.
        return 3 + 1;
    }


    // _ln_getFieldName(index) --> name of field index
    @Override
    public String _ln_getFieldName(int index)
    {
        try //--- start try exception bracket 
        {
            if (index < 3)
                return super._ln_getFieldName(index);
            switch (index - 3)
            {
                case 0:
                    return "rootFolder";
                default:
                    throw new IllegalStateException("wrong index: " + index);
            }
        } //--- end try exception bracket 
        catch (IllegalStateException e)
        {
            throw e; //--- rethrow exception 
        }
    }


    // _ln_isSwappedField(index) --> is field swapped ?? 
    @Override
    public boolean _ln_isSwappedField(int index)
    {
        try //--- start try exception bracket 
        {
            if (index < 3)
                return super._ln_isSwappedField(index);
            switch (index - 3)
            {
                case 0:
                    // rootFolder is not swapped, so it is accessed through the change manager
                    // rather than swap data.
                    return false;
                default:
                    throw new IllegalStateException("wrong index: " + index);
            }
        } //--- end try exception bracket 
        catch (IllegalStateException e)
        {
            throw e; //--- rethrow exception 
        }
    }


    // support methods for read/writeRootField operations
    private Object readRootField(int fieldNumber, Transaction txn)
    {
        // Example: rootFolderIndex 0 reads absolute field 3.
        return _ln_getChangeManager(txn).getFieldValue(this, 3 + fieldNumber, txn);
    }


    private void writeRootField(Object value, int fieldNumber, Transaction txn)
    {
        _ln_getChangeManager(txn).setFieldValue(this, 3 + fieldNumber, value, txn);
    }


    // support methods for read/writeSwappedField operations
    private Object readSwappedField(int fieldNumber, Transaction txn)
    {
        return txn.readSwapData(this, super._ln_getFieldCount() + fieldNumber);
    }


    private void writeSwappedField(Object value, int fieldNumber, Transaction txn)
    {
        txn.writeSwapData(this, super._ln_getFieldCount() + fieldNumber, (Data) value);
    }


    // special constructor for log-constructed objects 
    public AttributeModel(LogConstructorElement lcElem)
    {
        super(lcElem);

    }


    // special constructor for instance-constructed objects 
    public AttributeModel(InstanceConstructorElement icElem)
    {
        super(icElem);

    }


    //--------------------------------------------------------------------------
    // end - generated code for direct manipulation of LiSA-fields 
    //--------------------------------------------------------------------------

}
