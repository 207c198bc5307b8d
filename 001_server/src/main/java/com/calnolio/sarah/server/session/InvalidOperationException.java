/*
 * Checked exception that carries only a message text and no cause.
 */
package com.calnolio.sarah.server.session;

public class InvalidOperationException extends Exception {
    public InvalidOperationException(String txt) {
        super(txt);
    }
}
