package com.calnolio.sarah.servlet.rest.webclient.security;

/**
 * List of all error codes that the
 * web client can understand.
 */
public enum ErrorCode {
    /**
     * The web client reads these codes by name, so keep existing names stable.
     */
    AUTH_MISSING_2FA,
    AUTH_INVALID_USER_OR_PASSWORD,
    UNKNOWN_DATABASE,
    CLIENT_ERROR,
    SERVER_ERROR,
    MISSING_PERMISSIONS
}
