/*
 * Adds the nonce expected for one external sign-in to the HTTP request and client application kept
 * by the base class, and reports its type as AZURE.
 */
package com.calnolio.sarah.servlet.web.authentication.azure;

import com.calnolio.http_server.HttpRequest;
import com.calnolio.sarah.servlet.web.authentication.AuthenticationRequest;
import com.calnolio.sarah.shared.misc.ExternalAuthenticationType;

public final class AzureAuthenticationRequest extends AuthenticationRequest {

    private final String expectedNonce;

    public AzureAuthenticationRequest(HttpRequest request, String clientApplication, String expectedNonce) {
        super(request, clientApplication);
        this.expectedNonce = expectedNonce;
    }

    @Override
    public ExternalAuthenticationType type() {
        return ExternalAuthenticationType.AZURE;
    }

    /**
     * Package-private, so only code in this package reads the nonce.
     */
    String getExpectedNonce() {
        return expectedNonce;
    }
}
