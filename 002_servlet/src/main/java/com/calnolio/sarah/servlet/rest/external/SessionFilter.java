/*
 * Wraps each servlet API request. Before the resource runs, it resolves the caller's session from
 * the session cookie and rejects the request if the server is blocked. It then stores the session
 * as the "session" request property, registers it for the current thread and attaches its security
 * manager. After the response, it undoes the thread registration and the attachment. The resource
 * reads the same "session" property as its request executor, so this filter must run first.
 */
package com.calnolio.sarah.servlet.rest.external;

import com.calnolio.lisa.web.shared.LNAuthenticateException;
import com.calnolio.sarah.server.session.RestRequestExecutor;
import com.calnolio.sarah.server.session.Session;
import com.calnolio.sarah.server.session.SessionManager;
import com.calnolio.sarah.server.update.DurationPredictionManager;
import com.calnolio.user.shared.misc.UserPermissions;

import java.util.Map;

import javax.ws.rs.ForbiddenException;
import javax.ws.rs.ServiceUnavailableException;
import javax.ws.rs.container.ContainerRequestContext;
import javax.ws.rs.container.ContainerRequestFilter;
import javax.ws.rs.container.ContainerResponseContext;
import javax.ws.rs.container.ContainerResponseFilter;
import javax.ws.rs.core.Cookie;
import javax.ws.rs.ext.Provider;

import ln.base_util.StringUtil;

import org.jetbrains.annotations.NotNull;

/**
 * Filter applied to REST calls that require the access to a session
 */
@Provider
public class SessionFilter implements ContainerRequestFilter, ContainerResponseFilter {

    @Override
    public void filter(@NotNull ContainerRequestContext requestContext) {
        try {
            SessionManager sessionManager = SessionManager.instance();
            Session session = resolveSession(requestContext, sessionManager);
            // This runs before the property is set, so a blocked server leaves no session behind
            // and the response filter returns early.
            DurationPredictionManager.checkServerBlockedAndThrowException();

            requestContext.setProperty("session", session);
            sessionManager.registerCurrentThread(session);

            com.calnolio.permission.SecurityManager.attachSecurityManager(session.getSecurityManager());
        } catch (LNAuthenticateException e) {
            throw new ServiceUnavailableException();
        }
    }

    @Override
    public void filter(@NotNull ContainerRequestContext requestContext,
                       ContainerResponseContext responseContext) {
        // Null when the request filter threw before storing the session, such as for a missing
        // cookie. Nothing was registered in that case.
        Session session = (Session) requestContext.getProperty("session");
        if (session == null) {
            return;
        }

        SessionManager.unregisterCurrentThreadIfPossible(session);
        // Detach only when a security manager is actually attached.
        if (com.calnolio.permission.SecurityManager.getIfPresent() == null) {
            return;
        }

        com.calnolio.permission.SecurityManager.detachSecurityManager();
    }

    @NotNull
    private Session resolveSession(@NotNull ContainerRequestContext requestContext, SessionManager sessionManager) {
        // Starting from an empty ID lets a missing cookie and an empty cookie value fall into the
        // same 403 check.
        String sessionID = "";
        Map<String, Cookie> cookieMap = requestContext.getCookies();
        Cookie sessionIDCookie = cookieMap.get("calnolio_session_id");

        if (sessionIDCookie != null) {
            sessionID = sessionIDCookie.getValue();
        }

        if (StringUtil.isEmpty(sessionID)) {
            throw new ForbiddenException();
        }

        Session session = sessionManager.getSession(sessionID);
        // The instanceof test also rejects a null session for an unknown ID. It guarantees that
        // the resource's cast to RestRequestExecutor succeeds.
        if (!(session instanceof RestRequestExecutor)) {
            throw new ForbiddenException();
        }

        if (!session.getSessionUser().grantsLoginPermission(UserPermissions.LoginPermissions.LoginRESTClientPermission)){
            throw new ForbiddenException();
        }

        return session;
    }
}
