/*
 * Checked exception raised when the marker config or its prelude cannot be read or run.
 */
package com.calnolio.sarah.server.obfuscation;

public class ObfuscationException extends Exception {
    public ObfuscationException(String message) {
        super(message);
    }

    public ObfuscationException(String message, Throwable cause) {
        super(message, cause);
    }
}
