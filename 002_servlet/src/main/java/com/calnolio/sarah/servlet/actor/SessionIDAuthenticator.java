/*
 * Decides whether an HTTP request may reach the stage endpoint. A WebSocket upgrade can be refused
 * outright when the instance is built to deny it; otherwise a Cookie header is looked up as a
 * session ID in the SessionManager, and only requests without one fall back to HTTP basic
 * authentication. Basic credentials are checked against a model's users when a ModelKey header is
 * present, otherwise against the administrators, reusing ActorSessionCallback's credential helpers
 * without opening a session.
 */
package com.calnolio.sarah.servlet.actor;

import com.calnolio.base.crypto.Password;
import com.calnolio.http.HttpStatus;
import com.calnolio.http.RHttpHeader;
import com.calnolio.http_server.HttpRequest;
import com.calnolio.http_server.authentication.AuthenticationResponse;
import com.calnolio.http_server.authentication.Authenticator;
import com.calnolio.http_server.authentication.BasicAuthenticator;
import com.calnolio.lisa.web.shared.DatabaseCredentials;
import com.calnolio.lisa.web.shared.LNAuthenticateException;
import com.calnolio.sarah.server.config.AdministratorManager;
import com.calnolio.sarah.server.session.SessionManager;

import java.util.Optional;
import java.util.function.BiPredicate;
import java.util.function.Function;

import ln.imdb.DatabaseAccessException;
import ln.imdb.DatabaseException;
import ln.imdb.TimeoutException;
import ln.imdb.string.WrongCharacterException;

import org.jetbrains.annotations.NotNull;

public class SessionIDAuthenticator implements Authenticator
{
    @NotNull
    private final String realm;
    private final boolean denyWebSocket;

    public SessionIDAuthenticator(@NotNull String realm, boolean denyWebSocket)
    {
        this.realm = realm;
        this.denyWebSocket = denyWebSocket;
    }

    @Override
    @NotNull
    public AuthenticationResponse authenticate(@NotNull HttpRequest request)
    {
        // This check comes first, so a denied upgrade is refused with 403 even when it carries a
        // valid session cookie.
        if (denyWebSocket && isWebSocketUpgrade(request))
        {
            return AuthenticationResponse.deny(HttpStatus.FORBIDDEN, Function.identity());
        }

        RHttpHeader header = request.header();
        Optional<String> cookieValue = header.firstValue("Cookie");
        if (cookieValue.isPresent())
        {
            // The whole Cookie header value is passed as the session ID; a present header with no
            // matching session gets 401 without trying basic authentication.
            return cookieValue
                .map(SessionManager.instance()::getSession)
                .isPresent()
                ? AuthenticationResponse.GRANTED
                : AuthenticationResponse.deny(HttpStatus.UNAUTHORIZED, Function.identity());
        }

        // Without a session cookie, fall back to basic authentication against
        // the model (if a model key header is given) or the administrators.
        Optional<String> modelKey = header.firstValue("ModelKey");
        // The choice is made once per request, and the remote host is passed only to the
        // administrator check.
        BiPredicate<String, Password> authenticate =
            modelKey.isPresent()
                ? (u, p) -> authenticateModelUser(modelKey.get(), u, p)
                : (u, p) -> authenticateAdministrator(
                    u, p, request.remoteAddress().host());
        BasicAuthenticator basicAuthenticator =
            new BasicAuthenticator(realm, authenticate);
        return basicAuthenticator.authenticate(request);
    }

    /**
     * Returns true unless AdministratorManager throws LNAuthenticateException; the credentials are
     * passed as a supplier, so whether and when they are built is left to AdministratorManager.
     */
    private static boolean authenticateAdministrator(
        @NotNull String userName, @NotNull Password password, String host)
    {
        try
        {
            AdministratorManager.getInstance().authenticate(
                userName,
                () -> ActorSessionCallback.createAdminCredentials(userName, password),
                host);
            return true;
        }
        catch (LNAuthenticateException e)
        {
            return false;
        }
    }

    /**
     * Success means authorization returned without throwing; the SessionUser is discarded and no
     * session is opened. The credentials use ABORT handling because false is passed as the kill
     * flag.
     */
    private static boolean authenticateModelUser(
        @NotNull String modelKey,
        @NotNull String userName,
        @NotNull Password password)
    {
        try
        {
            DatabaseCredentials credentials = ActorSessionCallback.createDatabaseCredentials(modelKey, userName, password, false);
            ActorSessionCallback.authorizeDatabaseCredentials(credentials);
            return true;
        }
        catch (TimeoutException | WrongCharacterException | DatabaseException |
               DatabaseAccessException | LNAuthenticateException e)
        {
            return false;
        }
    }

    /**
     * The value must equal "websocket" exactly; the comparison is case-sensitive, so "WebSocket"
     * is not treated as an upgrade.
     */
    private boolean isWebSocketUpgrade(@NotNull HttpRequest request)
    {
        return request.header()
            .firstValue("upgrade")
            .filter(s -> s.equals("websocket"))
            .isPresent();
    }
}
