package com.calnolio.sarah.server.session;

import com.calnolio.permission.UserSecurityManager;
import com.calnolio.user.shared.misc.SessionUser;

import java.util.UUID;

import org.jetbrains.annotations.NotNull;

/**
 * Base of the sessions: a new session gets a random ID and keeps its user, client name and
 * security manager. A subclass registers the session with the {@link SessionManager} in
 * {@link #postConstruction()}, which its factory calls once the session is built.
 */
public abstract class AbstractSession implements Session {

    /**
     * Sessions time out after 30 minutes without a request, unless a subclass says otherwise.
     */
    static final long DEFAULT_TIMEOUT_MILLIS = 30L * 60L * 1000L;

    private final String sessionID = UUID.randomUUID().toString();
    private final SessionUser sessionUser;
    private final String clientName;
    private final UserSecurityManager securityManager;
    private final long creationTime = System.currentTimeMillis();

    /**
     * Set by {@link #destroy()}; subclasses check it so their clean-up runs once.
     */
    protected volatile boolean destroyed;

    protected AbstractSession(SessionUser sessionUser, String clientName, UserSecurityManager securityManager) {
        this.sessionUser = sessionUser;
        this.clientName = clientName;
        this.securityManager = securityManager;
    }

    /**
     * Registers the session; called once after construction.
     */
    protected abstract void postConstruction();

    @Override
    public String getSessionID() {
        return sessionID;
    }

    @Override
    public String getClientName() {
        return clientName;
    }

    @Override
    public SessionUser getSessionUser() {
        return sessionUser;
    }

    @Override
    public UserSecurityManager getSecurityManager() {
        return securityManager;
    }

    /**
     * Ends the session: it is no longer valid and leaves the {@link SessionManager}, so a logoff,
     * a takeover or an end by the administrator leaves no dead session behind.
     */
    @Override
    public void destroy() {
        destroyed = true;
        SessionManager.instance().removeSession(sessionID);
    }

    @Override
    public long getTimeout() {
        return DEFAULT_TIMEOUT_MILLIS;
    }

    @Override
    public boolean isSessionValid() {
        return !destroyed;
    }

    @Override
    public String getStatus() {
        return getClass().getSimpleName() + " " + sessionID + " of " + (sessionUser == null ? "-" : sessionUser.getName())
                + " on " + clientName + " since " + new java.util.Date(creationTime) + "\n";
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + sessionID + "]";
    }
}
