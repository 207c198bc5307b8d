/*
 * Decides whether an object's attribute values satisfy a map of search attributes. The single
 * constant, PART_OF, accepts when every search key is present and each non-null search value
 * equals the stored value.
 */
package com.calnolio.sarah.database.model.attribute.rqlsearch;

import java.util.Map;

import ln.base_util.Util;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public enum AttributesSearchMode
{
    /**
     * The search-attributes must be subset (align, or part) of the object attributes
     */
    PART_OF
        {
            @Override
            public boolean verify(@Nullable Map<String, Object> attributeValues,
                                  @NotNull Map<String, Object> searchAttributes)
            {
                // An empty search map matches anything, even null attribute values, so this test
                // must come before the null check.
                if (searchAttributes.isEmpty())
                    return true;

                // A non-empty search can never be met by an object that has no attribute values.
                if (attributeValues == null || attributeValues.isEmpty())
                    return false;

                // For example, {color:null, size:3} matches {color:"red", size:3} but not
                // {size:3}, because the color key is missing there.
                for (Map.Entry<String, Object> attribute : searchAttributes.entrySet())
                {
                    if (!attributeValues.containsKey(attribute.getKey()))
                        return false;

                    // value == null: search for attribute
                    // value != null: search for attribute == value
                    if (attribute.getValue() != null &&
                            !Util.equals(attributeValues.get(attribute.getKey()), attribute.getValue()))
                        return false;
                }

                return true;
            }
        };

    public abstract boolean verify(@Nullable Map<String, Object> attributeValues,
                                   @NotNull Map<String, Object> searchAttributes);
}
