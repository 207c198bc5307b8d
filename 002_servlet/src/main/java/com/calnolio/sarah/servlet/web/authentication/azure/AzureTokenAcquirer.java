/*
 * Completes the sign-in once an authorization code has arrived. It redeems the code through
 * MSAL4JHelper, then checks that the issued ID token carries the nonce sent with the original
 * request, which guards against a replayed token.
 */
package com.calnolio.sarah.servlet.web.authentication.azure;

import com.calnolio.sarah.server.config.authentication.AzureAuthenticationConfig;
import com.microsoft.aad.msal4j.IAuthenticationResult;
import com.nimbusds.jwt.JWTParser;
import com.nimbusds.openid.connect.sdk.AuthenticationSuccessResponse;

import java.net.URI;
import java.text.ParseException;
import java.util.UUID;

import org.jetbrains.annotations.NotNull;

final class AzureTokenAcquirer {

    private final AuthenticationSuccessResponse response;
    private final AzureAuthenticationConfig config;
    private final URI redirectUri;

    static AzureTokenAcquirer create(@NotNull AuthenticationSuccessResponse response, @NotNull AzureAuthenticationConfig config, @NotNull URI redirectUri) {
        return new AzureTokenAcquirer(response, config, redirectUri);
    }

    private AzureTokenAcquirer(AuthenticationSuccessResponse response, AzureAuthenticationConfig config, URI redirectUri) {
        this.response = response;
        this.config = config;
        this.redirectUri = redirectUri;
    }

    @NotNull
    IAuthenticationResult acquireAuthenticationResult(UUID expectedNonce) throws AzureAuthenticationException {
        try {
            final IAuthenticationResult msal4jResult = MSAL4JHelper.acquireTokenByCode(config, response.getAuthorizationCode(), redirectUri);
            try {
                // The comparison is on strings, so the token must hold the UUID in its canonical
                // toString form. A token without a nonce claim yields null, which never matches,
                // and a null expectedNonce throws NullPointerException.
                if (!nonceMatches(expectedNonce.toString(), extractNonce(msal4jResult.idToken()))) {
                    throw new AzureAuthenticationException("Nonce in response of requesting access token does not match with nonce that were initiated before");
                }
                return msal4jResult;
            } catch (ParseException e) {
                throw e;
            }

        } catch (ParseException e) {
            throw new AzureAuthenticationException(e);
        }

    }

    private static boolean nonceMatches(String expectedNonce, String actualNonce) {
        return expectedNonce.equals(actualNonce);
    }

    /**
     * Parses the JWT without checking its signature and returns the nonce claim, or null when the
     * claim is absent.
     */
    private static String extractNonce(String token) throws ParseException {
        return (String) JWTParser.parse(token).getJWTClaimsSet().getClaim(AzureUrlParameter.NONCE.getValue());
    }
}
