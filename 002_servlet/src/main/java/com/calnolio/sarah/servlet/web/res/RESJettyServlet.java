/*
 * Serves REST requests in a session-based servlet. Credentials come from a session id when present
 * and otherwise from the Authorization header, and new sessions are created as REST client logins.
 * After authentication, a kill-session request destroys the current session. Any other request
 * goes to the first registered handler that claims it, and that handler must also grant access.
 * Authentication failures become 401 plain-text responses, permission denial gives 403, and an
 * unclaimed path gives 500.
 */
package com.calnolio.sarah.servlet.web.res;

import com.calnolio.http_server.HttpRequest;
import com.calnolio.lisa.web.shared.Credentials;
import com.calnolio.lisa.web.shared.DatabaseCredentials;
import com.calnolio.lisa.web.shared.HTTPExecutionContext;
import com.calnolio.lisa.web.shared.HTTPResponse;
import com.calnolio.lisa.web.shared.LNAuthenticateException;
import com.calnolio.lisa.web.shared.SessionHandlingType;
import com.calnolio.lisa.web.shared.UserAlreadyLoggedInException;
import com.calnolio.sarah.server.modelaccess.LoginBlockedException;
import com.calnolio.sarah.server.session.LNFCSession;
import com.calnolio.sarah.server.session.Session;
import com.calnolio.sarah.server.session.SessionManager;
import com.calnolio.sarah.server.web.connection.HTTPErrorResponseSupport;
import com.calnolio.sarah.servlet.web.AbstractAuthenticationJettyServlet;
import com.calnolio.sarah.servlet.web.CredentialUtil;
import com.calnolio.sarah.servlet.web.session.SessionJettyServlet;
import com.calnolio.sarah.servlet.web.session.UploadAccessHandlerFactory;
import com.calnolio.user.server.DatabaseAccessType;

import java.util.ArrayList;
import java.util.List;

import ln.base_util.StringUtil;
import ln.imdb.DatabaseAccessException;
import ln.imdb.DatabaseException;
import ln.imdb.TimeoutException;
import ln.imdb.string.ModelKey;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class RESJettyServlet extends SessionJettyServlet<RQLAccessRequest>
{
    /**
     * doExecuteRequest checks these in insertion order, and the constructor registers only the
     * module handler.
     */
    private final List<ResRequestHandler> handlers = new ArrayList<>();

    public RESJettyServlet()
    {
        handlers.add(new ModuleResRequestHandler());
    }

    /**
     * Creates a REST client login session and stores its id in the access request.
     */
    @Override
    protected Session createSession(RQLAccessRequest accessRequest, HTTPExecutionContext context) throws DatabaseAccessException, DatabaseException, TimeoutException, LNAuthenticateException, UserAlreadyLoggedInException, LoginBlockedException
    {
        // Uses the same DatabaseAccessType that getDatabaseAccessType returns. The access request
        // then keeps the new session id for the rest of its handling.
        Session session = LNFCSession.create(AbstractAuthenticationJettyServlet::updateLastLogin,
                AbstractAuthenticationJettyServlet::getSessionUser,
                (DatabaseCredentials) context.getCredentials(),
                context.getSecurityManager(),
                context.getClientName(),
                DatabaseAccessType.LOGIN_REST_CLIENT,
                false, UploadAccessHandlerFactory.createForLNFCSession());
        accessRequest.setSessionId(session.getSessionID());
        return session;
    }

    @Override
    protected RQLAccessRequest createAccessRequest(@NotNull HttpRequest httpRequest, @NotNull HTTPExecutionContext context) throws LNAuthenticateException
    {
        return new RQLAccessRequest(httpRequest, context);
    }

    @Override
    protected HTTPResponse createAuthenticationExceptionResponse(@Nullable RQLAccessRequest accessRequest, LNAuthenticateException e)
    {
        HTTPResponse response = new HTTPResponse("401 Unauthorized");
        // The connection is closed after the 401. The exception message becomes the plain-text
        // body before the error support adds its data from the same exception.
        response.setKeepAliveConnection(false);
        response.setContentTextPlain(e.getMessage());
        HTTPErrorResponseSupport
                .createByActionRequest(e)
                .updateHTTPResponse(response);
        return response;
    }

    @Override
    protected Credentials createCredentials(RQLAccessRequest accessRequest, HTTPExecutionContext context) throws LNAuthenticateException
    {
        // A session id takes precedence, so a request carrying both a session id and an
        // Authorization header is authenticated by the session alone.
        if (!StringUtil.isEmpty(accessRequest.getSessionID()))
        {
            return CredentialUtil.generateFromSessionString(accessRequest.getSessionID());
        }
        else if (StringUtil.isEmpty(accessRequest.getAuthorizationHeader()))
        {
            // Bei Session-Benutzung ist Authorization Header nicht notwendig
            throw LNAuthenticateException.createInvalidUserOrPassword();
        }
        else
        {
            // With a model key, the credentials are bound to that model and ask for a new session;
            // without one, only the header is used.
            ModelKey modelKey = accessRequest.getModelKey();

            if (modelKey == null)
            {
                return CredentialUtil.generateFromAuthorizationString(accessRequest.getAuthorizationHeader());
            }
            return CredentialUtil.generateFromAuthorizationString(accessRequest.getAuthorizationHeader(), modelKey, SessionHandlingType.NEW_SESSION);
        }
    }

    @Override
    protected DatabaseAccessType getDatabaseAccessType(RQLAccessRequest accessRequest)
    {
        return DatabaseAccessType.LOGIN_REST_CLIENT;
    }

    @Override
    protected HTTPResponse doExecuteRequest(RQLAccessRequest accessRequest, HTTPExecutionContext context)
    {
        // Checked before any handler lookup, so no handler ever sees a kill-session request, and
        // the current session is destroyed with a 200 reply.
        if (accessRequest.killSessionRequest())
        {
            // Special case for kill session request
            SessionManager.currentSession().destroy();
            return new HTTPResponse("200 OK");
        }
        else
        {
            for (ResRequestHandler handler : handlers)
            {
                // The first responsible handler decides alone. If it denies permission, the result
                // is 403, even if a later handler would also match.
                if (handler.isResponsibleForRequest(accessRequest))
                {
                    if (!handler.isAccessPermissionGranted(context))
                    {
                        return ErrorResponses.createTextResponse(String.format("Permission not granted for path: '%s' by handler '%s'!", accessRequest.getURIPath().stringValue(), handler.getClass()),
                                accessRequest.getResponseFormat(), "403 Forbidden");
                    }
                    else
                    {
                        return handler.handleRequest(accessRequest, context);
                    }
                }
            }
            // Reached only when no registered handler claims the path.
            return ErrorResponses.createTextResponse(String.format("No suitable handler found for path: '%s'!", accessRequest.getURIPath().stringValue()), accessRequest.getResponseFormat(),
                    "500 Internal Server Error");
        }
    }
}
