package com.calnolio.sarah.servlet.rest.webclient.security;

import org.jetbrains.annotations.NotNull;

/**
 * Extra state attached to a WebClientSession, stored under its key and told when the session ends.
 */
public interface WebClientSessionProperty {
    /**
     * This method is pretty much required to be constant
     *
     * @return the key under which the properties instance of this class can be saved per session
     */
    @NotNull
    String getPropertyKey();

    /**
     * This method is executed during the shutdown phase inside the write-access in which the {@link WebClientSession#destroy()} is executed.
     *
     * @param session the session which is destroyed.
     */
    default void sessionDestroyed(@NotNull WebClientSession session) {
    }
}
