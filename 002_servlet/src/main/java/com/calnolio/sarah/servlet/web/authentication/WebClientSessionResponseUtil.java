/*
 * Finishes an external web-client login. It asks SessionRestResource to authorize a web-client
 * session using the data held by a WebClientLoginHandler, then redirects the client. A 200
 * response sends the client to its known URL plus "/ledgers" with the Set-Cookie headers. Any
 * other status, or an authentication exception, sends it to the login page with an error code and
 * the database name. Subclasses of the handler perform the redirect through moveResponse. The
 * temporary login session is destroyed after every attempt.
 */
package com.calnolio.sarah.servlet.web.authentication;

import com.calnolio.http.HttpStatus;
import com.calnolio.lisa.locale.UILocale;
import com.calnolio.lisa.web.shared.LNAuthenticateException;
import com.calnolio.sarah.server.session.AbstractSession;
import com.calnolio.sarah.server.session.ClientRequestContext;
import com.calnolio.sarah.servlet.rest.webclient.security.SessionRestResource;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.Response;

import ln.base_data.text.VarChar;
import ln.base_log.Logger;

import org.jetbrains.annotations.NotNull;

/**
 * <p>
 * Utility for some methods shared between the responses.
 * </p>
 */
public class WebClientSessionResponseUtil {

    // Prevent instance creation
    private WebClientSessionResponseUtil() {
        // Throwing here also blocks instances created through reflection.
        throw new UnsupportedOperationException("No instance necessary");
    }

    public static void redirectToNewWebClientSession(@NotNull WebClientLoginHandler handler) {
        try {
            // The database name and locale come from the client request context; credentials, IP
            // address and URL come from the handler's own fields.
            Response response = SessionRestResource.authorizeWebClientSession(
                    handler.getDatabaseName(),
                    handler.getClientLocale(),
                    handler.getCredentialProvider(),
                    handler.getOriginalIpAddress(),
                    handler.getOriginalRequestUrl(),
                    handler.isUseSecureCookies());
            handler.handleResponse(response);
        } catch (LNAuthenticateException ex) {
            // LNAuthenticateException is logged at fatal level before the client is sent to the
            // login page with the mapped error code.
            Logger.fatal(VarChar.safeValueOf("External login failed"), LNAuthenticateException.createByConvertingToUnsuppressed(ex));
            LoginErrorType errorType = LoginErrorType.calculateErrorType(ex);
            handler.handleServerError(errorType);
        } finally {
            // Runs after success, after a handled authentication failure, and when any other
            // exception propagates. In that last case no redirect is sent.
            handler.destroyTemporaryLoginSession();
        }
    }

    /**
     * Holds per-login data and turns the authorization result into a redirect. Subclasses decide
     * how the redirect is written by implementing moveResponse.
     */
    public abstract static class WebClientLoginHandler {

        /**
         * Used only by destroyTemporaryLoginSession.
         */
        private final AbstractSession session;
        private final ClientRequestContext clientRequestContext;
        private final SessionRestResource.CredentialProvider credentialProvider;
        private final String originalIpAddress;
        private final String originalRequestUrl;

        public WebClientLoginHandler(@NotNull AbstractSession session,
                                     @NotNull ClientRequestContext clientRequestContext,
                                     @NotNull SessionRestResource.CredentialProvider credentialProvider,
                                     @NotNull String originalIpAddress,
                                     @NotNull String originalRequestUrl) {
            this.session = session;
            this.clientRequestContext = clientRequestContext;
            this.credentialProvider = credentialProvider;
            this.originalIpAddress = originalIpAddress;
            this.originalRequestUrl = originalRequestUrl;
        }

        @NotNull
        public final String getDatabaseName() {
            return clientRequestContext.getDatabase();
        }

        @NotNull
        public final UILocale getClientLocale() {
            return clientRequestContext.getClientLocale();
        }

        @NotNull
        public final SessionRestResource.CredentialProvider getCredentialProvider() {
            return credentialProvider;
        }

        @NotNull
        public final String getOriginalIpAddress() {
            return originalIpAddress;
        }

        @NotNull
        public final String getOriginalRequestUrl() {
            return originalRequestUrl;
        }

        public final boolean isUseSecureCookies() {
            return clientRequestContext.getClientKnownUrl().toLowerCase(Locale.ROOT).startsWith("https://");
        }

        public final void handleResponse(@NotNull Response response) {
            // Only status 200 counts as success; for example, 204 or 302 also leads to the
            // server_error redirect.
            if (response.getStatus() == HttpStatus.OK.code()) {
                // success
                moveResponse(clientRequestContext.getClientKnownUrl() + "/ledgers", response.getStringHeaders().get(HttpHeaders.SET_COOKIE));
            } else {
                handleServerError(LoginErrorType.SERVER_ERROR);
            }
        }

        public final void handleServerError(@NotNull LoginErrorType errorType) {
            // failure: return to the client url and return the error code
            String knownUrl = clientRequestContext.getClientKnownUrl();
            String database = clientRequestContext.getDatabase();
            moveResponse(knownUrl + "/login?error=" + errorType.getErrorCode() + "#" + database, Collections.emptyList());
        }

        public final void destroyTemporaryLoginSession() {
            session.destroy();
        }

        /**
         * Receives the target URL and the cookies to send; the cookie list is empty on every error
         * path.
         */
        protected abstract void moveResponse(@NotNull String url, @NotNull List<String> cookies);
    }

    private enum LoginErrorType {
        NO_EXTERNAL_AUTH("no_external_auth"),
        DATABASE_NOT_FOUND("database_not_found"),
        SERVER_ERROR("server_error");

        private final String errorCode;

        LoginErrorType(String errorCode) {
            this.errorCode = errorCode;
        }

        @NotNull
        public static LoginErrorType calculateErrorType(LNAuthenticateException ex) {
            LoginErrorType errorType;
            // Password and database login exceptions are checked first, so they map to
            // no_external_auth even when MODEL_KEY_MISSING also applies. Every other case falls
            // through to server_error.
            if (ex.isUsePasswordLoginException() || ex.isUseDatabaseLoginException()) {
                errorType = LoginErrorType.NO_EXTERNAL_AUTH;
            } else if (ex.getErrorType() == LNAuthenticateException.ErrorType.MODEL_KEY_MISSING) {
                errorType = LoginErrorType.DATABASE_NOT_FOUND;
            } else {
                errorType = LoginErrorType.SERVER_ERROR;
            }
            return errorType;
        }

        public String getErrorCode() {
            return errorCode;
        }
    }

}
