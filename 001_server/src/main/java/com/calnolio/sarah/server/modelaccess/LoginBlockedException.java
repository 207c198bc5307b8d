package com.calnolio.sarah.server.modelaccess;

import ln.base_data.Data;
import ln.base_data.exception.LNCheckedException;

import org.jetbrains.annotations.NotNull;

/**
 * Exception, that gets thrown when a login is blocked
 * 
 *
 */
public class LoginBlockedException extends LNCheckedException {

    /**
     * Constructs an exception with the provided message.
     *
     * @param message the message
     */
    public LoginBlockedException(@NotNull final Data message) {
        // The message is required, and no cause is taken, so an underlying exception is not kept.
        super(message);
    }
}
