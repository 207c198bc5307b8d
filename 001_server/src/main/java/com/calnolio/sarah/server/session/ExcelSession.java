package com.calnolio.sarah.server.session;

import com.calnolio.lisa.web.shared.DatabaseCredentials;
import com.calnolio.lisa.web.shared.LNAuthenticateException;
import com.calnolio.permission.UserSecurityManager;
import com.calnolio.sarah.server.communication.framework.servlet.ServletManager;
import com.calnolio.sarah.shared.communication.framework.ServerAccessException;
import com.calnolio.sarah.shared.communication.framework.internal.AccessRequest;
import com.calnolio.user.shared.misc.SessionUser;

import ln.imdb.DatabaseAccessException;
import ln.imdb.DatabaseException;
import ln.imdb.TimeoutException;
import ln.imdb.string.ModelKey;

import org.jetbrains.annotations.NotNull;

/**
 * A database user session for Excel add-in connections;
 * it only accepts servlet requests.
 *
 * @see ServletManager
 */
public class ExcelSession extends DatabaseUserSession {

    /**
     * Creates a new Excel session from a user object.
     *
     * @param credentials The credentials of the user trying to log in.
     * @param sessionID The id of the new session.
     *
     * @throws DatabaseException if the database access is locked.
     * @throws TimeoutException if getting authenticated user took too long.
     * @throws DatabaseAccessException if getting authenticated user failed.
     * @throws LNAuthenticateException if there are too many users logged in.
     */
    @NotNull
    public static ExcelSession create(@NotNull LNFCSession.SessionUserProvider userProvider,
                                      @NotNull DatabaseCredentials credentials, String sessionID, UserSecurityManager securityManager)
            throws DatabaseException, TimeoutException, DatabaseAccessException, LNAuthenticateException {

        // The user is fetched before the session exists, so a failed lookup creates and registers
        // nothing.
        SessionUser sessionUser = CalnoLioDatabaseUserSession.fetchSessionUser(userProvider,
                credentials.getUserName().stringValue(), credentials.getModelKey(),
                securityManager.getUserObjectID());

        // The constructor may throw on a missing license or too many logins; nothing is registered
        // then.
        ExcelSession result = new ExcelSession(credentials.getModelKey(), sessionUser, sessionID, securityManager);

        // Must follow the constructor; it registers the session and adds it as a database user
        // session.
        result.postConstruction();
        return result;
    }

    private ExcelSession(@NotNull ModelKey modelKey, SessionUser sessionUser, String sessionID,
                         UserSecurityManager securityManager)
            throws TimeoutException, DatabaseException, DatabaseAccessException, LNAuthenticateException {
        super(modelKey, sessionUser, sessionID, securityManager);
    }

    /**
     * Executes a servlet access request.
     *
     * @return The result of the request.
     * @throws IllegalArgumentException If the request is of any other type than {@code Type.SERVLET}.
     * @throws ServerAccessException If an error occurred at the server side.
     * @throws TimeoutException If the servlet execution timed out.
     */
    public Object executeRequest(AccessRequest request) throws TimeoutException, ServerAccessException {
        // Any other request type is refused with IllegalArgumentException.
        if (request.getRequestType() == AccessRequest.Type.SERVLET) {
            return servletManager.executeServlet(request, RESTAccessContext.noREST());
        } else {
            throw new IllegalArgumentException("snh: ExcelSessions only support servlet requests.");
        }
    }

    @Override
    protected void postConstruction() {
        // General registration comes first, then the entry as a database user session.
        super.postConstruction();
        SessionManager.instance().addDatabaseUserSession(this);
    }

    /**
     * Field initializers run after the superclass constructor, so this is set before create calls
     * postConstruction.
     */
    private ServletManager servletManager = new ServletManager(this);
}
