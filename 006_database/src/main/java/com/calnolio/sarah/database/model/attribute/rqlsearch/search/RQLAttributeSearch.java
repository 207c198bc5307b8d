/*
 * Finds objects by a global name, by attribute values, by a class filter, or by any mix of these.
 * findIdentifiables validates the request. It turns the typed attribute data into plain Java
 * values with convertAttributes and convertDataValue, then passes name, attributes, class and mode
 * to searchIdentifiables. When a name is given, that method starts from a name lookup and filters
 * the hits by attributes. With attributes but no name, it scans the attribute value map index
 * instead.
 */
package com.calnolio.sarah.database.model.attribute.rqlsearch.search;

import com.calnolio.base.collection.map.RMap;
import com.calnolio.identifiable.database.model.Identifiable;
import com.calnolio.identifiable.database.model.NameManager;
import com.calnolio.lisa.datawrapper.ValueConverter;
import com.calnolio.lisa.time.LisaTimeUtil;
import com.calnolio.sarah.database.model.IndexManager;
import com.calnolio.sarah.database.model.ModelRoot;
import com.calnolio.sarah.database.model.attribute.Attributable;
import com.calnolio.sarah.database.model.attribute.AttributeValueModel;
import com.calnolio.sarah.database.model.attribute.PersistentAttributeValueMap;
import com.calnolio.sarah.database.model.attribute.rqlsearch.AttributesSearchMode;
import com.calnolio.sarah.database.model.attribute.rqlsearch.NameAndAttributesSearchRequest;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import ln.base_data.Data;
import ln.base_data.DataType;
import ln.base_data.collection.ReadableDataMap;
import ln.base_data.i18n.NameAndAttributes;
import ln.base_data.num.Float64;
import ln.base_data.num.Int64;
import ln.base_data.other.Bool;
import ln.base_data.text.Text;
import ln.base_data.text.VarChar;
import ln.base_data.time.point.Date;
import ln.base_util.IteratorUtil;
import ln.base_util.StringUtil;
import ln.base_util.Util;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * helps to search {@code Identifiable}s by its <b>multilingual names</b> and/or <b>attributes</b>
 */
public final class RQLAttributeSearch
{
    /**
     * search objects with name and/or attributes
     *
     * @param request
     *            the request settings
     * @return {@code Iterator<T>} that match the request settings
     */
    public static Iterator<Identifiable> findIdentifiables(@NotNull NameAndAttributesSearchRequest request)
    {
        NameAndAttributes nameAndAttributes = request.getNameAndAttributes();
        // A NIL name-and-attributes object is rejected outright. A null one is allowed as long as
        // a class is given.
        if (nameAndAttributes != null && nameAndAttributes.isNIL())
            throw new IllegalArgumentException("NameAndAttributes is NIL.");

        // (no class && (no name and attributes || (globalName is NIL && no attributes))) => no valid request
        if (request.getClazz() == null &&
            (nameAndAttributes == null || nameAndAttributes.isNIL() || nameAndAttributes.getGlobalElementName()
                .isNIL() &&
            nameAndAttributes.getAttributes().isEmpty())) throw new IllegalArgumentException("Invalid search request.");

        // An empty global name counts as no name, so only the attributes or the class drive the
        // search.
        String name = (nameAndAttributes == null || StringUtil.isEmpty(nameAndAttributes.getGlobalElementName()
            .stringValue())) ? null : nameAndAttributes.getGlobalElementName().stringValue();

        // Keys become plain strings. A null attribute map passes through as null.
        Map<String, Object> attributes = nameAndAttributes != null ? convertAttributes(nameAndAttributes.getAttributes())
                : null;

        // An empty map is treated as no attributes, so searchIdentifiables neither filters by
        // attributes nor reads the mode.
        if (attributes != null && attributes.isEmpty())
            attributes = null;

        return searchIdentifiables(name, attributes, request.getClazz(), request.getAttributesSearchMode());
    }

    /**
     * convert the attribute type from data to plain object
     */
    private static Map<String, Object> convertAttributes(@Nullable ReadableDataMap<Text, Data> dataMap)
    {
        if (dataMap == null)
            return null;

        Map<String, Object> result = new HashMap<String, Object>();
        Iterator<RMap.Entry<Text, Data>> iter = dataMap.iterator();
        while (iter.hasNext())
        {
            RMap.Entry<Text, Data> entry = iter.next();
            result.put(entry.key().stringValue(), convertDataValue(entry.value()));
        }

        return result;
    }

    /**
     * Bool becomes boolean, Date becomes its persistent day value, Float64 becomes double and
     * Int64 becomes long. NIL becomes null, so PART_OF then only checks that the key exists.
     */
    private static Object convertDataValue(Data value)
    {
        if (value.isNIL())
            return null;

        DataType type = value.getDataType();

        if (Util.equals(type, Bool.TYPE))
        {
        	return ((Bool) value).isTrue();
        }
        else if (Util.equals(type, VarChar.TYPE))
        {
            String val = ValueConverter.toString(value);
            // An empty string also becomes null, which turns the criterion into a key-only check.
            return StringUtil.isEmpty(val) ? null : val;
        }
        else if (Util.equals(type, ln.base_data.time.point.Date.TYPE))
        {
            return LisaTimeUtil.dateToLisaDay((ln.base_data.time.point.Date)value).toPersistent();
        }
        else if (Util.equals(type, Float64.TYPE))
        {
            return ((Float64)value).doubleValue();
        }
        else if (Util.equals(type, Int64.TYPE))
        {
            return ((Int64) value).longValue();
        }

        // Any other data type ends the whole search with this exception.
        throw new UnsupportedOperationException("snh");
    }

    /**
     * help method to search objects
     *
     * @return {@code Iterator<T>} that match the request settings
     */
    private static Iterator<Identifiable> searchIdentifiables(@Nullable String name,
                                                              @Nullable final Map<String, Object> searchAttributes,
                                                              @Nullable final Class superClass,
                                                              @Nullable final AttributesSearchMode searchMode)
    {
        // With nothing to filter on, the result is empty rather than every object.
        if (name == null && searchAttributes == null && superClass == null)
            return IteratorUtil.getEmptyIterator();

        Iterator<Identifiable> nameSearchResult = null;

        if (name != null)
        {
            // superClass is passed to the name lookup, so the filter on its hits below tests only
            // the attributes.
            nameSearchResult = NameManager.searchAll(name, superClass, null, true);
        }

        if (searchAttributes != null)
        {
            // check keys of attributes
            for (String key : searchAttributes.keySet())
            {
                // Empty keys are rejected before any search starts. This check runs only when
                // attributes are given.
                if (StringUtil.isEmpty(key))
                    throw new IllegalArgumentException("NameAndAttribute attribute key is empty!");
            }

            if (nameSearchResult == null)
            {
                // Without a name, the search walks all elements of the attribute value map index,
                // so its cost grows with the number of objects that have attributes.
                Iterator<PersistentAttributeValueMap> attributeResult = IndexManager
                    .current().getPersistentAttributeValueMapIndex().getAllElements();

                return new IteratorUtil.TypeFilterIterator<Identifiable, PersistentAttributeValueMap>(attributeResult)
                {
                    @Override
                    public Identifiable filter(PersistentAttributeValueMap persistentAttributeValueMap)
                    {
                    	Attributable attributable = persistentAttributeValueMap.getAttributable();
                        // The class test runs first, so verify is skipped for objects of other
                        // classes. isAssignableFrom also lets subclasses of superClass through.
                        return (superClass == null || superClass.isAssignableFrom(attributable.getClass())) &&
                               searchMode.verify(persistentAttributeValueMap.getValueMap(), searchAttributes)
                               ? attributable
                               : null;
                    }
                };
            }
            else
            {
                final AttributeValueModel attributeValueModel = ModelRoot.current().getAttributeValueModel();
                return new IteratorUtil.FilterIterator<Identifiable>(nameSearchResult)
                {
                    @Override
                    public boolean accept(Identifiable identifiable)
                    {
                        // searchAttributes is non-empty here, so an object with no attributes can
                        // never satisfy it.
                        if (!(identifiable instanceof Attributable))
                            return false; // no attribute so no match

                        Attributable attributable = (Attributable) identifiable;
                        // Here the values are read through the attribute value model for each hit,
                        // while the index branch reads each stored value map directly.
                        Map<String, Object> attributes = attributeValueModel.getAttributeValueMap(attributable);
                        return searchMode.verify(attributes, searchAttributes);
                    }
                };
            }
        }

        // A name without attributes returns the name hits unchanged. With only a class, an
        // empty-name lookup with the last flag set to false lists the objects of that class.
        if (nameSearchResult == null)
            nameSearchResult = NameManager.searchAll("", superClass, null, false);

        return nameSearchResult;
    }
}
