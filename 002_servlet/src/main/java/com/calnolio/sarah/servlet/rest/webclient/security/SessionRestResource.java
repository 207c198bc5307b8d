/*
 * Serves the web client's login, logout and session status as JSON. For a login, the static
 * authorizeWebClientSession first checks that the named database exists. It then builds
 * credentials through the CredentialProvider callback and authorizes them in a read access on that
 * database. Finally it creates the session and answers with the session cookie and the CSRF
 * cookie. Authentication failures from a login become a 401 carrying an ErrorState; logout and
 * status act on the WebClientSession injected for the current request.
 */
package com.calnolio.sarah.servlet.rest.webclient.security;

import com.calnolio.lisa.locale.UILocale;
import com.calnolio.lisa.web.shared.DatabaseCredentials;
import com.calnolio.lisa.web.shared.LNAuthenticateException;
import com.calnolio.lisa.web.shared.PlainCredentials;
import com.calnolio.lisa.web.shared.SessionHandlingType;
import com.calnolio.sarah.database.model.ModelRoot;
import com.calnolio.sarah.server.modelaccess.IMDBManager;
import com.calnolio.sarah.server.modelaccess.SarahReadAccess;
import com.calnolio.sarah.server.web.webservice.security.CsrfTokenUtils;
import com.calnolio.user.database.model.User;
import com.calnolio.user.server.DatabaseAccessType;
import com.calnolio.user.shared.misc.SessionUser;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.NewCookie;
import javax.ws.rs.core.Response;

import ln.base_util.StringUtil;
import ln.imdb.DatabaseAccessException;
import ln.imdb.DatabaseException;
import ln.imdb.TimeoutException;
import ln.imdb.string.ModelKey;
import ln.imdb.string.WrongCharacterException;

import org.jetbrains.annotations.NotNull;

/**
 * Login, logout and status of the web client's session. A login creates a WebClientSession and
 * answers with the session cookie and the CSRF token cookie.
 */
@Path("")
public class SessionRestResource {

    /**
     * Cookie name shared by the login answer and the clearing cookie of logout, so logout
     * overwrites exactly the cookie login set.
     */
    private static final String SESSION_COOKIE = "JSESSIONID";

    @Context
    private HttpServletRequest request;

    /**
     * Injected per request; logout and status act on it, so both work only for a request that
     * already carries a session.
     */
    @Context
    private WebClientSession session;

    @POST
    @Path("login")
    @InsecureApi
    @PublicApi
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    public Response login(LoginRequest loginRequest) {
        // An empty or missing language falls back to the default UI locale instead of failing the
        // login.
        UILocale locale = StringUtil.isEmpty(loginRequest.language) ? UILocale.getDefaultUILocale() : UILocale.getUILocale(loginRequest.language);
        String url = request.getRequestURL().toString();
        try {
            return authorizeWebClientSession(loginRequest.database, locale, modelKey -> {
                try {
                    return PlainCredentials.create(modelKey.toString(), loginRequest.user, loginRequest.password, loginRequest.authfactor,
                            SessionHandlingType.NEW_SESSION);
                } catch (WrongCharacterException e) {
                    // A name with characters the credentials reject becomes an authentication
                    // failure, so it reaches the 401 handling below.
                    throw LNAuthenticateException.createWrongCharacter(e);
                }
            }, request.getRemoteAddr(), url, url.startsWith("https://"));
        } catch (LNAuthenticateException e) {
            ErrorState errorState = new ErrorState();
            // Only an unknown or invalid database name is reported as UNKNOWN_DATABASE; every
            // other error type, technical errors included, is reported as
            // AUTH_INVALID_USER_OR_PASSWORD.
            errorState.code = e.getErrorType() == LNAuthenticateException.ErrorType.MODEL_KEY_MISSING
                    ? ErrorCode.UNKNOWN_DATABASE : ErrorCode.AUTH_INVALID_USER_OR_PASSWORD;
            errorState.message = e.getMessage();
            return Response.status(Response.Status.UNAUTHORIZED).entity(errorState).type(MediaType.APPLICATION_JSON).build();
        }
    }

    @POST
    @Path("logout")
    public Response logout() {
        // The Secure flag of the clearing cookie follows the scheme the session was created with,
        // read before the session is destroyed.
        boolean secure = session.isHttps();
        session.destroy();
        // A null value with max age 0 and the same path "/" tells the browser to drop the session
        // cookie.
        return Response.ok().cookie(new NewCookie(SESSION_COOKIE, null, "/", null, "", 0, secure, true)).build();
    }

    @GET
    @Path("status")
    @Produces(MediaType.APPLICATION_JSON)
    public SessionStatus status() {
        // This request itself keeps the session alive, so the whole timeout remains.
        SessionStatus status = new SessionStatus();
        status.remainingsessiontimeoutinmillis = session.getTimeout();
        return status;
    }

    /**
     * Authorizes the credentials on the named database, opens a web client session for the user
     * and answers 200 with the session and CSRF cookies.
     */
    @NotNull
    public static Response authorizeWebClientSession(String database, UILocale clientLocale, CredentialProvider credentialProvider,
                                                     String originalIpAddress, String originalRequestUrl, boolean useSecureCookies)
            throws LNAuthenticateException {
        ModelKey modelKey;
        try {
            // The ModelKey constructor rejects malformed names and getDatabase fails for unknown
            // ones; the returned database is not kept, the call only serves as an existence check.
            modelKey = new ModelKey(database);
            IMDBManager.instance().getDatabase(modelKey);
        } catch (WrongCharacterException | DatabaseException e) {
            // Both failures map to MODEL_KEY_MISSING, which login turns into UNKNOWN_DATABASE.
            throw new LNAuthenticateException(LNAuthenticateException.ErrorType.MODEL_KEY_MISSING);
        }
        // The provider is only asked once the model key is known to be valid, so it can use it
        // directly.
        DatabaseCredentials credentials = credentialProvider.createCredentials(modelKey);
        try {
            SessionUser sessionUser = authorize(credentials);
            WebClientSession session = WebClientSession.builder(modelKey, sessionUser, clientLocale, null,
                    "WebClient " + originalIpAddress, originalRequestUrl).createSession();
            // The session cookie gets the default max age (no expiry, so it lasts for the browser
            // session) and is HTTP-only; the CSRF cookie is built as a raw Set-Cookie header by
            // CsrfTokenUtils with the same Secure choice.
            return Response.ok()
                    .cookie(new NewCookie(SESSION_COOKIE, session.getSessionID(), "/", null, "", NewCookie.DEFAULT_MAX_AGE, useSecureCookies, true))
                    .header(HttpHeaders.SET_COOKIE, CsrfTokenUtils.createCsrfTokenForSetCookieHeaderValue(session.getCsrfToken(), useSecureCookies))
                    .build();
        } catch (DatabaseAccessException e) {
            // The executor wraps what the access body throws; a refused login thrown inside
            // authorize is unwrapped so the caller sees its original error type.
            if (e.getTargetException() instanceof LNAuthenticateException) {
                throw (LNAuthenticateException) e.getTargetException();
            }
            // Any other failure inside the access is reported as a technical error with its
            // message data.
            throw LNAuthenticateException.createTechnicalError(e.getMessageData());
        } catch (DatabaseException | TimeoutException e) {
            throw LNAuthenticateException.createTechnicalError(e.getMessageData());
        }
    }

    private static SessionUser authorize(DatabaseCredentials credentials) throws DatabaseException, TimeoutException, DatabaseAccessException {
        String userName = credentials.getUserName().stringValue();
        SarahReadAccess access = new SarahReadAccess(userName, "authorize web client") {
            @Override
            protected void execute() throws Exception {
                // Authorization runs inside the read access because the user model is only
                // reachable from the database root there.
                User user = ((ModelRoot) getRoot()).getUserModel().authorize(userName, credentials, DatabaseAccessType.LOGIN_REST_CLIENT);
                if (user == null) {
                    // A null user means the name or password did not match; the attempted name is
                    // kept on the exception.
                    LNAuthenticateException exception = new LNAuthenticateException(LNAuthenticateException.ErrorType.INVALID_USER);
                    exception.setAttemptedUserName(credentials.getUserName());
                    throw exception;
                }
                setResult(user.getSessionUser());
            }
        };
        // The result set by the access body is returned untyped, hence the cast.
        return (SessionUser) IMDBManager.instance().getBaseIMDB(credentials.getModelKey()).getDatabaseAccessExecutor().execute(access);
    }

    /**
     * Gives the credentials for the database the login is for.
     */
    @FunctionalInterface
    public interface CredentialProvider {
        /**
         * May itself refuse the login, e.g. when the user name has characters the credentials
         * reject.
         */
        DatabaseCredentials createCredentials(ModelKey modelKey) throws LNAuthenticateException;
    }
}
