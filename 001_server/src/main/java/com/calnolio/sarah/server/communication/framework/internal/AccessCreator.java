package com.calnolio.sarah.server.communication.framework.internal;

import org.jetbrains.annotations.NotNull;

/**
 * A (eventually anonymous or lambda) factory method implementation
 * that can create a specific access class. Used as interface type
 * in all concrete AccessProviderService classes.
 * 
 * @param <T> (sub-)class of Access
 */
@FunctionalInterface
public interface AccessCreator<T extends Access> {
	/**
     * @return A new <code>Access</code> object.
     */
    @NotNull
    T createAccess();

}
