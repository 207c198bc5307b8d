/*
 * Wraps a DataModelGeneratorParameter so it can act as a cache key: equality and hash code both
 * delegate to the wrapped parameter, so two keys match exactly when their parameters are equal.
 */
package com.calnolio.sarah.client.communication.framework.datamodel;

import com.calnolio.sarah.shared.communication.framework.datamodel.DataModelGeneratorParameter;

import org.jetbrains.annotations.NotNull;

/**
 * The cache key for the cached {@link DataModel}s.
 */
public class DataModelCacheKey
{
    @NotNull
    private final DataModelGeneratorParameter dataModelGeneratorParameter;

    public DataModelCacheKey(@NotNull DataModelGeneratorParameter dataModelGeneratorParameter)
    {
        this.dataModelGeneratorParameter = dataModelGeneratorParameter;
    }

    @NotNull
    public DataModelGeneratorParameter getDataModelGeneratorParameter()
    {
        return dataModelGeneratorParameter;
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o)
        {
            return true;
        }
        // Comparing getClass() rather than using instanceof means a subclass key never equals a
        // plain key, even with an equal parameter.
        if (o == null || getClass() != o.getClass())
        {
            return false;
        }
        return dataModelGeneratorParameter.equals(((DataModelCacheKey) o).dataModelGeneratorParameter);
    }

    @Override
    public int hashCode()
    {
        // Matches equals by using the same parameter.
        return dataModelGeneratorParameter.hashCode();
    }
}
