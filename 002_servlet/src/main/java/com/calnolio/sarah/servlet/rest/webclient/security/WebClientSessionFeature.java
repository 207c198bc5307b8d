/*
 * Wires cookie-based session lookup and authentication into JAX-RS request handling. A
 * pre-matching filter resolves the JSESSIONID cookie through SessionManager and stores a found
 * WebClientSession as a request property. A later filter rejects requests that lack one with 401,
 * unless the resource method or class carries InsecureApi. An HK2 factory reads the same property
 * so resources can have the session injected.
 */
package com.calnolio.sarah.servlet.rest.webclient.security;

import com.calnolio.sarah.server.session.Session;
import com.calnolio.sarah.server.session.SessionManager;

import java.io.IOException;
import java.util.Map;

import javax.annotation.Priority;
import javax.ws.rs.container.ContainerRequestContext;
import javax.ws.rs.container.ContainerRequestFilter;
import javax.ws.rs.container.PreMatching;
import javax.ws.rs.container.ResourceInfo;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Cookie;
import javax.ws.rs.core.Feature;
import javax.ws.rs.core.FeatureContext;
import javax.ws.rs.core.NewCookie;
import javax.ws.rs.core.Response;
import javax.ws.rs.ext.Provider;

import org.glassfish.hk2.api.Factory;
import org.glassfish.hk2.utilities.binding.AbstractBinder;
import org.jetbrains.annotations.Nullable;

class WebClientSessionFeature implements Feature {

    /**
     * Request property name shared by the loading filter, getWebClientSession and the injection
     * factory.
     */
    private static final String SESSION_PROPERTY_KEY = "calnolio_web_client_session";

    /**
     * Returns null when no session was stored or when the property holds some other type.
     */
    @Nullable
    static WebClientSession getWebClientSession(ContainerRequestContext requestContext) {
        final Object session = requestContext.getProperty(SESSION_PROPERTY_KEY);
        if (session instanceof WebClientSession) {
            return (WebClientSession) session;
        }
        return null;
    }

    @Override
    public boolean configure(final FeatureContext context) {
        context
                .register(AuthenticationFilter.class)
                .register(SessionLoadingFilter.class)
                .register(new SessionBinder());
        return true;
    }

    @Priority(SecurityFeature.SECURITY_PRIORITY)
    @PreMatching
    @Provider
    static class SessionLoadingFilter implements ContainerRequestFilter {
        static final int PRIORITY = 1150;

        @Override
        public void filter(final ContainerRequestContext context) throws IOException {
            final Map<String, Cookie> cookies = context.getCookies();
            final Cookie jSessIdCookie = cookies.get("JSESSIONID");

            if (jSessIdCookie != null) {
                final String sessionId = jSessIdCookie.getValue();

                final Session webClientSession = SessionManager.instance().getSession(sessionId);
                if (webClientSession instanceof WebClientSession) {
                    context.setProperty(SESSION_PROPERTY_KEY, webClientSession);
                }
            }
        }

    }

    @Priority(1151)
    @Provider
    static class AuthenticationFilter implements ContainerRequestFilter {
        @Context
        ResourceInfo resourceInfo;
        @Override
        public void filter(final ContainerRequestContext context) throws IOException {
            // As a post-matching filter, this one sees resourceInfo naming the chosen method and
            // class; an InsecureApi annotation on either skips the check.
            if (resourceInfo.getResourceMethod().isAnnotationPresent(InsecureApi.class)
                    || resourceInfo.getResourceClass().isAnnotationPresent(InsecureApi.class)) {
                return;
            }

            WebClientSession session = getWebClientSession(context);
            if (session == null) {
                // Expire the session cookie
                final NewCookie c = new NewCookie("JSESSIONID", null, "/", null, "", 0, false);
                context.abortWith(Response.status(Response.Status.UNAUTHORIZED)
                        .cookie(c)
                        .build());
            }
        }

    }

    static class SessionBinder extends AbstractBinder {
        @Override
        protected void configure() {
            bindFactory(SessionFactory.class).to(WebClientSession.class);
        }

        static class SessionFactory implements Factory<WebClientSession> {
            @Context
            private ContainerRequestContext requestContext;

            @Override
            public WebClientSession provide() {
                // May return null, for example for InsecureApi resources called without a session.
                return getWebClientSession(requestContext);
            }

            @Override
            public void dispose(WebClientSession instance) { }
        }

    }
}
