/*
 * A checked exception that carries only the caller's message text.
 */
package com.calnolio.sarah.server.model.xml;

public class InvalidPasswordException extends Exception {

    public InvalidPasswordException(final String message) {
        super(message);
    }

}
