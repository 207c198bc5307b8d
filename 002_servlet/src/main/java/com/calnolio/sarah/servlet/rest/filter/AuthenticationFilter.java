package com.calnolio.sarah.servlet.rest.filter;

import java.util.List;

import javax.ws.rs.NotAuthorizedException;
import javax.ws.rs.container.ContainerRequestContext;
import javax.ws.rs.container.ContainerRequestFilter;

import ln.base_util.Base64;
import ln.base_util.StringUtil;

import org.jetbrains.annotations.NotNull;

/**
 * Subclasses supply the credential checks; this class only picks the scheme from the first
 * Authorization value and rejects anything that is neither Basic nor Bearer.
 */
public abstract class AuthenticationFilter implements ContainerRequestFilter {
    /**
     * <b>The priority of this filter: {@value}.</b>
     */
    public static final int PRIORITY = 1042;

    /**
     * Scheme name of basic authorization.
     */
    private static final String BASIC_REALM = "Basic";

    /**
     * Scheme name of bearer token authorization.
     */
    private static final String TOKEN_REALM = "Bearer";

    /**
     * Default implementation of the {@link ContainerRequestFilter}. After the correct ways on how to authorize a
     * request have been identified, {@link #handleBasic} resp. {@link #handleBearer} is called appropriately. First
     * the {@link AuthorizationHeader} is parsed in order to decide which authorization method should be applied.
     * <br><br>
     * Following types are...
     * <ul>
     *     <li><b>...supported</b>: Basic, Bearer</li>
     *     <li><b>...called</b>: {@link #handleBasic} resp. {@link #handleBearer} if supported on the given request</li>
     *     <li><b>...not supported</b>: All other methods</li>
     * </ul>
     *
     * @param requestContext The current request that should be filtered.
     *
     * @see #handleBasic
     * @see #handleBearer
     */
    public void filter(@NotNull final ContainerRequestContext requestContext) {
        /* fetches the correct authorization header from the requestContext */
        final List<String> auth = requestContext.getHeaders().get("Authorization");
        // A missing header and an empty list of values are both rejected with 401.
        if (auth == null || auth.isEmpty())
            throw new NotAuthorizedException("No authorizations found");
        // Only the first Authorization value is used; any further values are ignored.
        final String rawHeader = auth.get(0);
        // An empty value is rejected here, before parse would turn it into an empty Basic token.
        if (StringUtil.isEmpty(rawHeader)) {
            throw new NotAuthorizedException("No supported authorization found");
        }
        // A value without a space is parsed as a bare Basic token, so "dXNlcjpwYXNz" is handled
        // like "Basic dXNlcjpwYXNz".
        final AuthorizationHeader header = AuthorizationHeader.parse(rawHeader);
        /* decision table */
        if (header.matchesScheme(BASIC_REALM)) {
            /* basic authorization detected so call handle method */
            handleBasic(requestContext, header);
        } else if (header.matchesScheme(TOKEN_REALM)) {
            /* bearer "token-based" authorization detected so call handle method */
            handleBearer(requestContext, header);
        } else {
            /* no supported authorization found */
            throw new NotAuthorizedException("No supported authorization method found");
        }

    }

    /* subclasses implement these methods */
    /* ----------------------------------------------------------------- */

    /**
     * This method allows to authorize the given <tt>requestContext</tt> with "user based" authorization. For example
     * basic authorization.
     * @param requestContext Is the received request that has to be properly authorized.
     * @param user Is the credentials received by the client.
     * @param pass Is the associated password corresponding to <tt>user</tt>.
     *
     * @throws NotAuthorizedException Must be thrown if <tt>requestContext</tt> could not be authorized.
     */
    protected abstract void authenticateUser(
            @NotNull final ContainerRequestContext requestContext,
            @NotNull final String user,
            @NotNull final String pass
    );

    /**
     * This method allows to authorize the given <tt>requestContext</tt> with "token based" authorization. For example
     * bearer authorization.
     * @param requestContext Is the received request that has to be properly authorized.
     * @param token Is the bearer token received by the server.
     *
     * @throws NotAuthorizedException Must be thrown if <tt>requestContext</tt> could not be authorized.
     */
    protected abstract void authenticateToken(
            @NotNull final ContainerRequestContext requestContext,
            @NotNull final String token
    );

    /* ----------------------------------------------------------------- */
    /* handler methods */

    private void handleBasic(
            final ContainerRequestContext requestContext,
            final AuthorizationHeader header
    ) {
        // A token that is not valid Base64 ends in 401, never in a decoding error.
        final String decoded;
        try {
            decoded = Base64.decode(header.token);
        } catch (final Base64.Base64FormatException ex) {
            // The single argument of NotAuthorizedException is the challenge of the 401 response,
            // so the scheme name is passed.
            throw new NotAuthorizedException(BASIC_REALM);
        }
        // The limit of 2 splits only at the first colon, so "bob:a:b" gives user "bob" and
        // password "a:b". ":x" and "x:" still give two parts, with an empty user or password.
        final String[] keyValues = decoded.split(":", 2);
        // Only a decoded value with no colon at all is rejected here.
        if (keyValues.length != 2) {
            throw new NotAuthorizedException(BASIC_REALM);
        }
        authenticateUser(
                requestContext,
                keyValues[0],
                keyValues[1]
        );
    }

    /**
     * The token is passed on exactly as parsed; all checking is up to authenticateToken.
     */
    private void handleBearer(
            final ContainerRequestContext requestContext,
            final AuthorizationHeader header
    ) {
        authenticateToken(requestContext, header.token);
    }

    /* ----------------------------------------------------------------- */
    /* utility classes */

    /**
     * Parsed Authorization header, split into scheme and token.
     */
    private static class AuthorizationHeader {

        /**
         * Never empty: parse strips the value before the first space, so the scheme cannot start
         * with whitespace.
         */
        private final String scheme;

        /**
         * Everything after the first space, stripped, so "Bearer   abc" gives "abc". The token may
         * still contain inner spaces.
         */
        private final String token;

        private AuthorizationHeader(@NotNull final String scheme,
                                    @NotNull final String token) {
            this.scheme = scheme;
            this.token = token;
        }

        /**
         * Parses the header and determines the supported scheme
         *
         * @param line The raw string line that should be parsed. This is usually the {@code line} part of the "Authorization" HTTP header.
         *
         * @return The parsed field of the raw
         */
        private static AuthorizationHeader parse(@NotNull final String line) {
            // Only a plain space separates scheme and token; a tab does not.
            final String header = line.strip();
            if (header.contains(" ")) {
                final int separationIndex = header.indexOf(' ');
                final String token = header.substring(separationIndex).strip();
                final String scheme = header.substring(0, separationIndex).strip();
                return new AuthorizationHeader(scheme, token);
            } else {
                /* fallback to basic auth */
                return new AuthorizationHeader(BASIC_REALM, header);
            }
        }

        /**
         * Case is ignored, so "basic" and "BASIC" both match "Basic".
         */
        private boolean matchesScheme(String scheme) {
            return this.scheme.equalsIgnoreCase(scheme);
        }
    }
}
