package com.calnolio.sarah.shared.web;

/**
 * The exception handler is used by the client adapter (if one has been provided) to notify the implementing program
 * about errors that occurred during a connection.
 */
public interface ConnectionExceptionHandler {

    /**
     * Handle an unexpected exception that occurred while communicating with the server.
     * Caution: the connection might still be usable, depending on the value of fatal.
     *
     * @param exception the exception that occurred
     * @param fatal true iff the connection was prematurely closed due to the exception occurred
     */
    void handleUnexpectedException(Exception exception, boolean fatal);
}
