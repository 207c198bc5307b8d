/*
 * Guards state-changing requests with a double-submit check: the XSRF-TOKEN cookie must equal the
 * X-XSRF-TOKEN header. With a session, that token must also be the session's current token;
 * without one, it must pass CsrfTokenUtils validation. The filter is registered only when the
 * global CSRF switch is on, and it runs at priority 1050, after the internal API filter at 1000.
 * Every failure throws a 401 client error. For a stale or invalid token, a replacement cookie is
 * first written to the response so the next request can carry it.
 */
package com.calnolio.sarah.servlet.rest.webclient.security;

import com.calnolio.sarah.server.web.webservice.security.CsrfTokenUtils;

import java.io.IOException;
import java.util.Set;

import javax.annotation.Priority;
import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.ClientErrorException;
import javax.ws.rs.container.ContainerRequestContext;
import javax.ws.rs.container.ContainerRequestFilter;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Cookie;
import javax.ws.rs.core.Feature;
import javax.ws.rs.core.FeatureContext;
import javax.ws.rs.core.Response;
import javax.ws.rs.ext.Provider;

import ln.base_data.Data;
import ln.base_data.text.Text;
import ln.base_log.Logger;

import org.jetbrains.annotations.NotNull;

public class CsrfProtectionFeature implements Feature {
    /**
     * Only GET and HEAD skip the check; any other method, including OPTIONS, must carry matching
     * tokens.
     */
    private static final Set<String> SAFE_METHODS = Set.of("GET", "HEAD");

    @Override
    public boolean configure(@NotNull FeatureContext context) {
        // The switch is read when the application is configured, so changing it later does not add
        // or remove the filter.
        if (CsrfTokenUtils.CSRF_PROTECTION_ENABLED) {
            context.register(CsrfProtectionFilter.class);
        }
        // Returns true even when nothing was registered, so the feature counts as enabled either
        // way.
        return true;
    }

    @Priority(SecurityFeature.CSRF_PRIORITY)
    @Provider
    static class CsrfProtectionFilter implements ContainerRequestFilter {
        /**
         * Injected servlet response, used only to write a renewed cookie header.
         */
        @Context
        private HttpServletResponse response;

        @Override
        public void filter(@NotNull ContainerRequestContext requestContext) throws IOException {
            if (SAFE_METHODS.contains(requestContext.getMethod())) {
                return;
            }

            // The cookie must be present, since its value is what the header has to repeat.
            Cookie csrfCookie = requestContext.getCookies().get("XSRF-TOKEN");
            if (csrfCookie == null) {
                Logger.debug(CsrfProtectionFeature.class.getSimpleName(), (Data) Text.valueOf("CSRF token cookie is missing."));
                throw new CsrfException(String.format("CSRF token cookie '%s' is required.", "XSRF-TOKEN"));
            }
            String csrfCookieToken = csrfCookie.getValue();

            String headerToken = requestContext.getHeaderString("X-XSRF-TOKEN");
            if (headerToken == null) {
                Logger.debug(CsrfProtectionFeature.class.getSimpleName(), (Data) Text.valueOf("CSRF token header is missing."));
                throw new CsrfException(String.format("CSRF token header '%s' is required.", "X-XSRF-TOKEN"));
            }

            // Plain exact string equality; for example, cookie abc and header ABC fail here.
            if (!headerToken.equals(csrfCookieToken)) {
                Logger.debug(CsrfProtectionFeature.class.getSimpleName(), (Data) Text.valueOf("Mismatch between CSRF token header and cookie."));
                throw new CsrfException("CSRF token header and cookie do not match.");
            }

            // With a session, the session's token decides: a cookie and header that match each
            // other are still rejected if they differ from the session's current token.
            WebClientSession session = WebClientSessionFeature.getWebClientSession(requestContext);
            if (session != null) {
                if (!session.getCsrfToken().equals(headerToken)) {
                    // Handle case where session contains outdated CSRF token - renew locally
                    renewCookie(session.getCsrfToken(), session.isHttps());
                    Logger.debug(CsrfProtectionFeature.class.getSimpleName(), (Data) Text.valueOf("Provided CSRF token does not match session token."));
                    // The request still fails even though a fresh cookie went out; only a
                    // following request can use the new token.
                    throw new CsrfException("Invalid CSRF token provided. A new CSRF token cookie was set.");
                }
            } else {
                // session is not available - validate the CSRF token signature
                if (!CsrfTokenUtils.validateCsrfToken(headerToken)) {
                    // use fallback method for setting new cookie - check the request headers for the origin scheme
                    final String originalRequestUrl = requestContext.getHeaderString("X-Original-Request-URL");
                    if (originalRequestUrl != null) {
                        renewCookie(CsrfTokenUtils.createRandomCsrfToken(), originalRequestUrl.startsWith("https://"));
                        Logger.debug(CsrfProtectionFeature.class.getSimpleName(), (Data) Text.valueOf("Provided CSRF token has an invalid signature."));
                        throw new CsrfException("Invalid CSRF token provided. A new CSRF token cookie was set.");
                    }
                    // Without that header the scheme is unknown, so no cookie is set and the
                    // request just fails. A token that passes validation falls through and the
                    // request proceeds.
                    throw new CsrfException("Invalid CSRF token provided.");
                }
            }
        }

        /**
         * setHeader replaces any Set-Cookie value already on this response rather than adding a
         * second one.
         */
        private void renewCookie(@NotNull String token, boolean secure) {
            Logger.debug(CsrfProtectionFeature.class.getSimpleName(), (Data) Text.valueOf("Renew CSRF token cookie."));
            response.setHeader("Set-Cookie", CsrfTokenUtils.createCsrfTokenForSetCookieHeaderValue(token, secure));
        }
    }

    /**
     * Every CSRF failure maps to 401 Unauthorized with the given message.
     */
    private static final class CsrfException extends ClientErrorException {
        public CsrfException(String message) {
            super(message, Response.Status.UNAUTHORIZED);
        }
    }
}
