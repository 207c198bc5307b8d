/*
 * Answers a status check: 200 OK when the application is RUNNING and has no recorded errors,
 * otherwise 503, with no body in either case. Only requests carrying a "database" URL property are
 * authenticated. For those, InfoRequest resolves the model key, checks that the database can be
 * opened and that a session cookie or Authorization header exists, and the credentials are then
 * built from one of them. Authentication errors become a UTF-8 text response whose status depends
 * on the error type.
 */
package com.calnolio.sarah.servlet.web.info;

import com.calnolio.http_server.HttpRequest;
import com.calnolio.lisa.web.shared.Credentials;
import com.calnolio.lisa.web.shared.HTTPExecutionContext;
import com.calnolio.lisa.web.shared.HTTPResponse;
import com.calnolio.lisa.web.shared.LNAuthenticateException;
import com.calnolio.lisa.web.shared.SessionCredentials;
import com.calnolio.lisa.web.shared.SessionHandlingType;
import com.calnolio.sarah.servlet.web.AbstractAuthenticationJettyServlet;
import com.calnolio.sarah.servlet.web.CredentialUtil;
import com.calnolio.user.server.DatabaseAccessType;

import java.nio.charset.StandardCharsets;

import ln.application.Application;
import ln.application.ApplicationState;
import ln.base_util.StringUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class InfoJettyServlet extends AbstractAuthenticationJettyServlet<InfoRequest> {

    /**
     * URL path of the info servlet
     */
    public static final String URL_INFO = "info";

    /**
     * Returns false for every request; the application state is instead examined in
     * doExecuteRequest, which answers 503 when it is not running.
     */
    @Override
    protected boolean doCheckApplicationIsRunning(final InfoRequest accessRequest) {
        return false;
    }

    /**
     * A "permission" URL property selects the REST client access type; any other request,
     * including one with no URL properties, gets the alternative client type.
     */
    @Override
    protected DatabaseAccessType getDatabaseAccessType(final InfoRequest accessRequest) {
        if (accessRequest.isRESRequest()) {
            return DatabaseAccessType.LOGIN_REST_CLIENT;
        } else {
            return DatabaseAccessType.LOGIN_ALTERNATIVE_CLIENT;
        }
    }

    @Override
    protected InfoRequest createAccessRequest(@NotNull final HttpRequest request, @NotNull final HTTPExecutionContext context) {
        return new InfoRequest(request);
    }

    /**
     * Requests without a "database" URL property skip authentication entirely, and null is
     * returned as their credentials.
     */
    @Override
    protected Credentials createCredentials(final InfoRequest accessRequest, final HTTPExecutionContext context) throws LNAuthenticateException {
        if (accessRequest.isLoginRequest()) {
            // Must run before getModelKey is read below, because the model key stays null until
            // authenticate resolves it; it also throws when the database cannot be opened or when
            // neither header nor cookie is present.
            accessRequest.authenticate();
            // A session id from the cookie takes precedence over an Authorization header when both
            // are present.
            if (!StringUtil.isEmpty(accessRequest.getSessionId())) {
                return new SessionCredentials(accessRequest.getSessionId());
            } else if (!StringUtil.isEmpty(accessRequest.getAuthorization())) {
                try {
                    return CredentialUtil.generateFromAuthorizationString(accessRequest.getAuthorization(), accessRequest.getModelKey(),
                            SessionHandlingType.ABORT);
                } catch (final LNAuthenticateException e) {
                    throw e;
                }
            } else {
                // Not reached in practice, because authenticate already threw
                // INVALID_USER_OR_PASSWORD when both values are empty by the same
                // StringUtil.isEmpty test.
                throw new IllegalStateException("snh: neither sessionID nor authorization available!");
            }
        }
        return null;
    }

    @Override
    protected HTTPResponse createAuthenticationExceptionResponse(@Nullable final InfoRequest request, final LNAuthenticateException e) {
        final HTTPResponse errorResponse;
        // Only SERVER_NOT_RUNNING maps to 503; every other error type, such as
        // INVALID_USER_OR_PASSWORD or a technical database error, yields 401.
        if (LNAuthenticateException.ErrorType.SERVER_NOT_RUNNING.equals(e.getErrorType())) {
            errorResponse = new HTTPResponse("503 Service Unavailable");
        } else {
            errorResponse = new HTTPResponse("401 Unauthorized");
        }
        errorResponse.getHTTPHeader().add("Content-Type", "text; charset=utf-8");
        errorResponse.setContent(e.getMessage().getBytes(StandardCharsets.UTF_8));
        return errorResponse;
    }

    @Override
    protected HTTPResponse doExecuteRequest(final InfoRequest request, final HTTPExecutionContext context) {
        final ApplicationState applicationState = Application.getApplicationState();
        // Both conditions are required, e.g. a RUNNING application that has recorded errors still
        // answers 503.
        if (applicationState == ApplicationState.RUNNING && !Application.hasErrors()) {
            return new HTTPResponse("200 OK");
        } else {
            return new HTTPResponse("503 Service Unavailable");
        }
    }

}
