package com.calnolio.sarah.server.modelaccess;

/**
 * exception which is thrown when something goes wrong
 * 
 *
 */
public class SarahRuntimeException extends RuntimeException {

    /**
     * Stays null unless the two-argument constructor is used, so callers of getErrorCode must
     * handle null.
     */
    private String errorCode = null;

    public SarahRuntimeException() {
        super();
    }

    public SarahRuntimeException(final String message) {
        super(message);
    }

    /**
     * @param message   The message which should be shown to the user
     * @param errorCode The errorcode to identify error in a Frontend
     */
    public SarahRuntimeException(final String message, final String errorCode) {
        super(message);
        this.errorCode = errorCode;
    }

    /**
     * 
     * @return the errorCode
     */
    public String getErrorCode() {
        return errorCode;
    }

}
