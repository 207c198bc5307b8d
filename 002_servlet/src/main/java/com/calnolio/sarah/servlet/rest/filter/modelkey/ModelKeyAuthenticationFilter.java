package com.calnolio.sarah.servlet.rest.filter.modelkey;

import com.calnolio.sarah.servlet.rest.filter.DatabaseAuthenticationFilter;

import javax.annotation.Priority;
import javax.ws.rs.container.ContainerRequestContext;
import javax.ws.rs.ext.Provider;

import ln.imdb.string.ModelKey;

import org.jetbrains.annotations.NotNull;

/**
 * Authentication filter that requires model key and authorisation to access the database for a model key request property.
 */
@Provider
@Priority(1042)
public class ModelKeyAuthenticationFilter extends DatabaseAuthenticationFilter
{
    /**
     * Final, so subclasses cannot change where the key comes from. It re-reads the request instead
     * of the stored property, so this filter does not depend on ModelKeyRequiredFilter having run
     * first.
     */
    @Override
    @NotNull
    protected final ModelKey getModelKey(@NotNull ContainerRequestContext context)
    {
        // Missing, malformed or unknown keys surface here as BadRequestException before any
        // database authorisation is attempted.
        return ModelKeyRequiredFilter.getModelKeyFromRequestThrowException(context);
    }

    @Override
    protected String getDatabaseAccessName() {
        // Access name handed to the base filter; it is a plain string, so renaming a method does
        // not update it.
        return "getModelKey";
    }
}
