/*
 * Checked exception for failures in this sign-in flow, built from either a message or a cause.
 */
package com.calnolio.sarah.servlet.web.authentication.azure;

class AzureAuthenticationException extends Exception {

    AzureAuthenticationException(String message) {
        super(message);
    }

    AzureAuthenticationException(Throwable cause) {
        super(cause);
    }
}
