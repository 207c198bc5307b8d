/*
 * Binds a security manager and a session for the admin user named in the request property
 * "authenticatedAdminUser" to the current thread, and unbinds them when the response passes
 * through. Its priority of 1043 is one above AuthenticationFilter.PRIORITY.
 */
package com.calnolio.sarah.servlet.rest.filter;

import com.calnolio.permission.UserSecurityManager;
import com.calnolio.sarah.server.config.SystemDatabase;
import com.calnolio.sarah.server.session.LNSASession;
import com.calnolio.sarah.server.session.Session;
import com.calnolio.sarah.server.session.SessionManager;
import com.calnolio.sarah.servlet.web.session.UploadAccessHandlerFactory;
import com.calnolio.user.database.model.User;
import com.calnolio.user.database.model.UserModelHolder;
import com.calnolio.user.shared.misc.SessionUser;

import java.io.IOException;

import javax.annotation.Priority;
import javax.ws.rs.container.ContainerRequestContext;
import javax.ws.rs.container.ContainerRequestFilter;
import javax.ws.rs.container.ContainerResponseContext;
import javax.ws.rs.container.ContainerResponseFilter;
import javax.ws.rs.ext.Provider;

/**
 * Attaches a {@link com.calnolio.permission.SecurityManager} and a session for the authenticated admin user
 * on each request and detaches them again on the response.
 */
@Provider
@Priority(SecurityManagerContainerFilter.PRIORITY)
public final class SecurityManagerContainerFilter implements ContainerRequestFilter, ContainerResponseFilter {
    /**
     * <b>The priority of this filter: {@value}</b>
     */
    public static final int PRIORITY = 1043;

    @Override
    public void filter(ContainerRequestContext containerRequestContext) throws IOException {
        // The value must be a String, since any other type fails the cast. A missing property
        // stops the request before any database access.
        final String adminUserName = (String) containerRequestContext.getProperty("authenticatedAdminUser");
        if (adminUserName == null) {
            throw new IllegalStateException("no admin user name set");
        }

        // The user lookup, the security manager attach and the session registration all run inside
        // one read access on the user database.
        SystemDatabase.executeReadAccessOnUserIMDB(() -> {
            final User authenticatedAdminUser = UserModelHolder.current()
                    .getUserModel()
                    .getUser(adminUserName);

            if (authenticatedAdminUser == null) {
                throw new IllegalStateException("no user found");
            }

            // One security manager instance is both attached and handed to the session, so
            // permission checks and the session share the same rules.
            final SessionUser sessionUser = authenticatedAdminUser.getSessionUser();
            final UserSecurityManager securityManager = sessionUser.createSecurityManager();
            // attach the security manager
            com.calnolio.permission.SecurityManager.attachSecurityManager(securityManager);
            // register the session for the current thread
            SessionManager.instance().registerCurrentThread(
                    LNSASession.create(
                            sessionUser,
                            "adminRestClient",
                            securityManager,
                            UploadAccessHandlerFactory.createForLNSASession()
                    )
            );
        });
    }

    @Override
    public void filter(ContainerRequestContext requestContext, ContainerResponseContext responseContext) throws IOException {
        // Checking presence first covers responses whose request filter threw before attaching,
        // for example when no admin name or user was found.
        if (com.calnolio.permission.SecurityManager.getIfPresent() != null) {
            com.calnolio.permission.SecurityManager.detachSecurityManager();
        }

        // The session is unregistered only when one is bound, which also covers requests that
        // never got as far as registering one.
        final Session currentLnsaSession = SessionManager.currentSessionOrNull();
        if (currentLnsaSession != null) {
            SessionManager.unregisterCurrentThreadIfPossible(currentLnsaSession);
        }

    }
}
