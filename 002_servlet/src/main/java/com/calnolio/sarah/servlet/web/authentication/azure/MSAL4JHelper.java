/*
 * Wraps MSAL4J token calls behind static methods: a silent refresh for a known account,
 * on-behalf-of validation of an incoming access token, redemption of an authorization code, and
 * creation of a public client. Each confidential call asks the configuration to build its client
 * application, blocks on the returned future and turns a null result into
 * ServiceUnavailableException. The package-private code exchange converts every failure into
 * AzureAuthenticationException, whereas the public methods let library and concurrency exceptions
 * reach the caller.
 */
package com.calnolio.sarah.servlet.web.authentication.azure;

import com.calnolio.sarah.server.config.authentication.AzureAuthenticationConfig;
import com.calnolio.sarah.server.config.authentication.AzureAuthenticationConfigCore;
import com.microsoft.aad.msal4j.AuthorizationCodeParameters;
import com.microsoft.aad.msal4j.ConfidentialClientApplication;
import com.microsoft.aad.msal4j.IAccount;
import com.microsoft.aad.msal4j.IAuthenticationResult;
import com.microsoft.aad.msal4j.MsalException;
import com.microsoft.aad.msal4j.OnBehalfOfParameters;
import com.microsoft.aad.msal4j.PublicClientApplication;
import com.microsoft.aad.msal4j.SilentParameters;
import com.microsoft.aad.msal4j.UserAssertion;
import com.nimbusds.oauth2.sdk.AuthorizationCode;

import java.net.MalformedURLException;
import java.net.URI;
import java.text.ParseException;
import java.util.Collections;
import java.util.concurrent.ExecutionException;

import javax.ws.rs.ServiceUnavailableException;

import org.apache.commons.lang.exception.ExceptionUtils;
import org.jetbrains.annotations.NotNull;

public final class MSAL4JHelper {

    /**
     * Throws so that not even reflection can create an instance.
     */
    private MSAL4JHelper() {
        throw new UnsupportedOperationException();
    }

    public static IAuthenticationResult getAuthResultByAccount(AzureAuthenticationConfig config, IAccount account) throws Exception {
        // forceRefresh makes MSAL skip any cached token and redeem a refresh token for the
        // User.Read scope, so a newly issued token is returned rather than a cached one.
        final SilentParameters parameters = SilentParameters
                .builder(Collections.singleton("User.Read"), account)
                .forceRefresh(true)
                .build();
        final ConfidentialClientApplication clientApplication = config.buildApp();

        // get blocks until the request finishes; failures surface as ExecutionException or
        // InterruptedException.
        final IAuthenticationResult authenticationResult = clientApplication.acquireTokenSilently(parameters).get();
        try {
            if (authenticationResult != null) {
                return authenticationResult;
            }
        } catch (Exception e) {
            throw e;
        }
        throw new ServiceUnavailableException("authentication result was null");
    }

    public static IAuthenticationResult validateTokenOnBehalfOf(final AzureAuthenticationConfigCore config, final String accessToken) throws ExecutionException, InterruptedException, ParseException {
        // The caller's access token becomes the user assertion; exchanging it for a User.Read
        // token succeeds only if the service accepts it, which is what serves as validation.
        final OnBehalfOfParameters parameters = OnBehalfOfParameters.builder(
                Collections.singleton("User.Read"),
                new UserAssertion(accessToken)).build();
        final ConfidentialClientApplication clientApplication = config.buildApp();
        try {
            final IAuthenticationResult authenticationResult = clientApplication.acquireToken(parameters).get();
            if (authenticationResult == null) {
                throw new ServiceUnavailableException("authentication result was null");
            } else {
                return authenticationResult;
            }
        } catch (MsalException exception) {
            //get original exception
            Throwable cause = ExceptionUtils.getRootCause(exception);
            try {
                if (cause instanceof ParseException) {
                    throw (ParseException) cause;
                }
            } catch (Exception e) {
                throw e;
            }
            throw exception;
        }
    }

    @NotNull
    static IAuthenticationResult acquireTokenByCode(AzureAuthenticationConfig config, AuthorizationCode code, URI redirectURI) throws AzureAuthenticationException {
        try {
            // redirectURI must be the one used when the code was requested, or the exchange fails.
            final AuthorizationCodeParameters parameters = AuthorizationCodeParameters.builder(code.getValue(), redirectURI).build();
            final IAuthenticationResult authenticationResult = config.buildApp().acquireToken(parameters).get();
            if (authenticationResult == null) {
                throw new ServiceUnavailableException("authentication result was null");
            }
            return authenticationResult;
        } catch (Exception e) {
            // Every failure, including the null-result case just above, leaves as an
            // AzureAuthenticationException with the original exception as its cause.
            throw new AzureAuthenticationException(e);
        }

    }

    @NotNull
    static PublicClientApplication createPublicClientApplication(@NotNull AzureAuthenticationConfig config) throws MalformedURLException {
        return PublicClientApplication
                .builder(config.getClientId())
                .authority(config.getAuthority())
                .build();
    }
}
