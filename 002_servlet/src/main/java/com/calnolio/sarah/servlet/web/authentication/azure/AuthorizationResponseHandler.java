/*
 * Turns the query parameters of the redirect back from the authorization service into a Nimbus
 * OpenID Connect response and decides the next step. A success response is checked to carry only
 * an authorization code. It is then handed, together with the configuration and the redirect URI,
 * to an AzureTokenAcquirer for the code exchange. An error response becomes an
 * AzureAuthenticationException carrying the service's error code and description. The handler
 * keeps only the request it was created for.
 */
package com.calnolio.sarah.servlet.web.authentication.azure;

import com.calnolio.sarah.server.config.authentication.AzureAuthenticationConfig;
import com.nimbusds.oauth2.sdk.ParseException;
import com.nimbusds.openid.connect.sdk.AuthenticationErrorResponse;
import com.nimbusds.openid.connect.sdk.AuthenticationResponse;
import com.nimbusds.openid.connect.sdk.AuthenticationResponseParser;
import com.nimbusds.openid.connect.sdk.AuthenticationSuccessResponse;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.jetbrains.annotations.NotNull;

final class AuthorizationResponseHandler {

    final static String validationFailurePrefix = "Failed to validate data received from Authorization service - ";

    private final AzureAuthenticationRequest request;

    static AuthorizationResponseHandler create(@NotNull AzureAuthenticationRequest request) {
        return new AuthorizationResponseHandler(request);
    }

    private AuthorizationResponseHandler(AzureAuthenticationRequest request) {
        this.request = request;
    }

    @NotNull
    AzureTokenAcquirer parseAuthenticationResponse(AzureAuthenticationConfig config, String requestURL) throws URISyntaxException, AzureAuthenticationException, ParseException {
        // The parameters come from the stored request's URL properties, while requestURL serves
        // only as the base URI.
        Map<String, List<String>> multiValueMap = AuthorizationResponseHandler.toMultiValueMap(request.getRequest().urlProperties());
        // The same URI is later passed to the token exchange, which under OAuth 2.0 must match the
        // redirect URI of the authorization request.
        final URI originalRedirectUri = new URI(requestURL);
        AuthenticationResponse response = AuthenticationResponseParser.parse(originalRedirectUri, multiValueMap);

        if (isSuccessResponse(response)) {
            AuthenticationSuccessResponse successResponse = (AuthenticationSuccessResponse) response;
            validateArtifacts(successResponse);
            return AzureTokenAcquirer.create(successResponse, config, originalRedirectUri);
        } else {
            // Any non-success response is cast as an error response; any other subtype would raise
            // ClassCastException here.
            AuthenticationErrorResponse errorResponse = (AuthenticationErrorResponse) response;
            throw new AzureAuthenticationException(String.format("Request for auth code failed: %s - %s",
                    errorResponse.getErrorObject().getCode(), errorResponse.getErrorObject().getDescription()));
        }
    }

    /**
     * Wraps each property value in a one-element immutable list, the shape the Nimbus parser
     * takes; an empty Properties yields an empty map.
     */
    static Map<String, List<String>> toMultiValueMap(Properties properties) {
        Map<String, List<String>> multiValueMap = new HashMap<>();
        properties.forEach((key, value) -> multiValueMap.put(key.toString(), List.of(value.toString())));
        return multiValueMap;
    }

    private static boolean isSuccessResponse(AuthenticationResponse response) {
        return response instanceof AuthenticationSuccessResponse;
    }

    // Only an authorization code, without ID token or access token, is accepted
    private static void validateArtifacts(AuthenticationSuccessResponse response) throws AzureAuthenticationException {
        if (response.getIDToken() != null || response.getAccessToken() != null || response.getAuthorizationCode() == null) {
            throw new AzureAuthenticationException(validationFailurePrefix + "unexpected set of artifacts received");
        }
    }
}
