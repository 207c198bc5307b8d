/*
 * Holds the settings for one search: an optional class filter, the name-and-attributes criteria
 * and the attribute search mode. It is built with create() and chained setters, each of which
 * returns the same instance so calls can be strung together.
 */
package com.calnolio.sarah.database.model.attribute.rqlsearch;

import ln.base_data.i18n.NameAndAttributes;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * the search settings for searching with {@link NameAndAttributes}
 */
public final class NameAndAttributesSearchRequest
{
    public static NameAndAttributesSearchRequest create()
    {
        return new NameAndAttributesSearchRequest();
    }

    //~ Instance Fields ------------------------------------------------------------------------------------------

    private Class                   clazz;

    /**
     * Stays null until setNameAndAttributes is called. RQLAttributeSearch rejects a request whose
     * value here is NIL.
     */
    private NameAndAttributes       nameAndAttributes;

    /**
     * Assigned only together with nameAndAttributes, so both are null or both were given in the
     * same call.
     */
    private AttributesSearchMode    attributesSearchMode;

    //~ Constructors ---------------------------------------------------------------------------------------------

    private NameAndAttributesSearchRequest()
    {

    }

    //~ Methods --------------------------------------------------------------------------------------------------

    @NotNull
    public NameAndAttributesSearchRequest setClazz(@NotNull Class clazz)
    {
        this.clazz = clazz;

        return this;
    }

	/**
	 * Returns null when setClazz was never called. RQLAttributeSearch then requires a non-empty
	 * name or non-empty attributes.
	 */
	@Nullable
	public Class getClazz()
    {
		return clazz;
	}

	@NotNull
    public NameAndAttributesSearchRequest setNameAndAttributes(@NotNull NameAndAttributes nameAndAttributes,
                                                               @NotNull AttributesSearchMode attributesSearchMode)
    {
        this.nameAndAttributes = nameAndAttributes;
        this.attributesSearchMode = attributesSearchMode;

        return this;
    }

    @Nullable
    public NameAndAttributes getNameAndAttributes()
    {
        return nameAndAttributes;
    }

    @Nullable
    public AttributesSearchMode getAttributesSearchMode()
    {
        return attributesSearchMode;
    }
}
