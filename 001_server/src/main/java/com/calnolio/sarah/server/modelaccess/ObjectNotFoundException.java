package com.calnolio.sarah.server.modelaccess;

import ln.base_data.Data;
import ln.base_data.exception.LNCheckedException;
import ln.base_data.exception.LNException;

import org.jetbrains.annotations.NotNull;

/**
 * 
 *         class to signal that an object was not found.
 * 
 */
public class ObjectNotFoundException extends LNCheckedException {

    /**
     * Constructs an exception with no message.
     */
    public ObjectNotFoundException() {
        // Carries no message.
        super();
    }

    /**
     * Constructs an exception with the provided message.
     *
     * @param message the message
     */
    public ObjectNotFoundException(@NotNull final Data message) {
        super(message);
    }

    /**
     * Constructor
     * 
     * @param e exception
     */
    public ObjectNotFoundException(final Exception e) {
        // Takes over the message data of the wrapped exception and keeps that exception as the
        // cause.
        super(LNException.getMessageDataFrom(e), e);
    }

}
