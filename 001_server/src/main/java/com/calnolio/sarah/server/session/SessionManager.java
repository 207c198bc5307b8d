package com.calnolio.sarah.server.session;

import com.calnolio.sarah.server.modelaccess.SessionListener;
import com.calnolio.sarah.shared.misc.ModelSessionKey;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import ln.application.ApplicationStateListener;
import ln.base_data.Data;
import ln.base_data.text.Text;
import ln.base_log.Logger;
import ln.imdb.string.ModelKey;
import ln.imdb.txn.Transaction;
import ln.imdb.txn.TransactionCancelCause;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Keeps the sessions of the server: all sessions by ID, the database user sessions per model in
 * login order, the last access and forced logout times, and the session each request thread works
 * for.
 */
public final class SessionManager {

    private static final SessionManager INSTANCE = new SessionManager();

    /**
     * How long {@link #waitForClientLogout(Session)} waits at most.
     */
    private static final long CLIENT_LOGOUT_WAIT_MILLIS = 30_000L;

    private final Map<String, Session> sessions = Collections.synchronizedMap(new LinkedHashMap<>());
    private final Map<ModelKey, List<DatabaseUserSession>> databaseUserSessions = new ConcurrentHashMap<>();
    private final Map<Session, Long> lastAccessTimes = new ConcurrentHashMap<>();
    private final Map<Session, Long> forcedLogoutTimes = new ConcurrentHashMap<>();
    private final Map<Thread, Session> threadSessions = new ConcurrentHashMap<>();
    private final List<SessionListener> listeners = new CopyOnWriteArrayList<>();
    private final AtomicLong sessionNumbers = new AtomicLong();

    private SessionManager() {
    }

    @NotNull
    public static SessionManager instance() {
        return INSTANCE;
    }

    /**
     * @return the session the current thread works for
     * @throws IllegalStateException if the thread is not registered
     */
    @NotNull
    public static Session currentSession() {
        Session session = currentSessionOrNull();
        if (session == null) {
            throw new IllegalStateException("snh: no session registered for thread " + Thread.currentThread().getName());
        }
        return session;
    }

    @Nullable
    public static Session currentSessionOrNull() {
        return INSTANCE.threadSessions.get(Thread.currentThread());
    }

    public static boolean isThreadRegistered() {
        return INSTANCE.threadSessions.containsKey(Thread.currentThread());
    }

    /**
     * Deregisters the current thread if it works for the given session.
     */
    public static void unregisterCurrentThreadIfPossible(@NotNull Session session) {
        if (INSTANCE.threadSessions.get(Thread.currentThread()) == session) {
            INSTANCE.deregisterCurrentThread(session);
        }
    }

    /**
     * Waits until the client of the session has logged out (the session is gone), at most 30 seconds.
     */
    public static void waitForClientLogout(@NotNull Session session) {
        long end = System.currentTimeMillis() + CLIENT_LOGOUT_WAIT_MILLIS;
        while (INSTANCE.sessions.containsKey(session.getSessionID()) && session.isSessionValid() && System.currentTimeMillis() < end) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    /**
     * @return a new thread that times out idle sessions and unused databases; it starts when the application runs
     */
    @NotNull
    public static ApplicationStateListener createTimeoutController() {
        return new SessionTimeoutController();
    }

    public long nextSessionNumber() {
        return sessionNumbers.incrementAndGet();
    }

    /**
     * Registers a session under its ID.
     */
    public void registerSession(@NotNull Session session) {
        sessions.put(session.getSessionID(), session);
        lastAccessTimes.put(session, System.currentTimeMillis());
    }

    public void addSession(@NotNull Session session) {
        registerSession(session);
    }

    public void addSamlAuthSession(@NotNull SamlAuthSession session) {
        registerSession(session);
    }

    /**
     * Adds the session to the database user sessions of its model and tells the listeners.
     */
    public void addDatabaseUserSession(@NotNull DatabaseUserSession session) {
        if (!sessions.containsKey(session.getSessionID())) {
            registerSession(session);
        }
        List<DatabaseUserSession> list = databaseUserSessions.computeIfAbsent(session.getModelKey(), k -> new CopyOnWriteArrayList<>());
        int index;
        synchronized (list) {
            if (list.contains(session)) {
                return;
            }
            list.add(session);
            index = list.size() - 1;
        }
        fire(new SessionListener.Event(SessionListener.Event.Type.DATABASE_USER_SESSION_ADDED, session, index));
    }

    @Nullable
    public Session getSession(@Nullable String sessionID) {
        return sessionID == null ? null : sessions.get(sessionID);
    }

    @Nullable
    public DatabaseUserSession getDatabaseUserSession(@NotNull ModelSessionKey key) {
        Session session = getSession(key.getSessionID());
        return session instanceof DatabaseUserSession ? (DatabaseUserSession) session : null;
    }

    @NotNull
    public Set<Session> getAllSessions() {
        synchronized (sessions) {
            return new HashSet<>(sessions.values());
        }
    }

    @NotNull
    public List<Session> getSessions(@NotNull Predicate<Session> filter) {
        synchronized (sessions) {
            return sessions.values().stream().filter(filter).collect(Collectors.toList());
        }
    }

    public int getSessionCount() {
        return sessions.size();
    }

    @NotNull
    public Iterator<DatabaseUserSession> getAllDatabaseUserSessions(@NotNull ModelKey modelKey) {
        return getAllDatabaseUserSessionsAsOrderedList(modelKey).iterator();
    }

    /**
     * @return the database user sessions of the model in login order
     */
    @NotNull
    public List<DatabaseUserSession> getAllDatabaseUserSessionsAsOrderedList(@NotNull ModelKey modelKey) {
        List<DatabaseUserSession> list = databaseUserSessions.get(modelKey);
        return list == null ? Collections.emptyList() : new ArrayList<>(list);
    }

    public int getDatabaseUserSessionCount(@NotNull ModelKey modelKey) {
        List<DatabaseUserSession> list = databaseUserSessions.get(modelKey);
        return list == null ? 0 : list.size();
    }

    /**
     * @return the number of users logged in to the model
     */
    public int numberOfUserCurrentlyLoggedInFor(@NotNull ModelKey modelKey) {
        return getDatabaseUserSessionCount(modelKey);
    }

    /**
     * @return the number of users logged in to the model of the current session; 0 without database
     *         user session
     */
    public int getUsersForCurrentSession() {
        Session session = currentSessionOrNull();
        if (session instanceof DatabaseUserSession) {
            ModelKey modelKey = ((DatabaseUserSession) session).findModelKey();
            return modelKey == null ? 0 : getDatabaseUserSessionCount(modelKey);
        }
        return 0;
    }

    /**
     * @return the anonymous ID of the current session's user, null without session
     */
    @Nullable
    public String getCurrentSessionAnonymousUserId() {
        Session session = currentSessionOrNull();
        return session == null || session.getSessionUser() == null ? null : session.getSessionUser().getAnonymousUser();
    }

    public void registerCurrentThread(@NotNull Session session) {
        threadSessions.put(Thread.currentThread(), session);
        updateLastExecutionTime(session, false);
    }

    public void deregisterCurrentThread(@NotNull Session session) {
        threadSessions.remove(Thread.currentThread(), session);
        updateLastExecutionTime(session, false);
    }

    /**
     * @return the threads working for the session now
     */
    @NotNull
    public List<Thread> getActiveThreads(@NotNull Session session) {
        List<Thread> result = new ArrayList<>();
        threadSessions.forEach((thread, s) -> {
            if (s == session) {
                result.add(thread);
            }
        });
        return result;
    }

    /**
     * Whether the request the current thread executes may be aborted by its client.
     */
    public boolean isRequestAbortable() {
        Session session = currentSessionOrNull();
        return session instanceof CalnoLioClientSession
                && ((CalnoLioClientSession) session).getSessionHandler().getServletManager().isAbortableRequest();
    }

    /**
     * Notes an access of the session, which puts off its timeout.
     *
     * @param forcedLogoutHandled whether a planned forced logout is kept; else it is dropped
     */
    public void updateLastExecutionTime(@NotNull Session session, boolean forcedLogoutHandled) {
        if (sessions.containsKey(session.getSessionID())) {
            lastAccessTimes.put(session, System.currentTimeMillis());
            if (!forcedLogoutHandled) {
                forcedLogoutTimes.remove(session);
            }
        }
    }

    public long getLastAccessTime(@NotNull Session session) {
        return lastAccessTimes.getOrDefault(session, System.currentTimeMillis());
    }

    /**
     * @return the time at which a session that was told of its forced logout is removed, -1 if it
     *         was not told yet
     */
    public long getForcedLogoutTime(@NotNull Session session) {
        return forcedLogoutTimes.getOrDefault(session, -1L);
    }

    public void setForcedLogoutTime(@NotNull Session session, long time) {
        forcedLogoutTimes.put(session, time);
    }

    public boolean removeSession(@Nullable String sessionID) {
        return removeSession(sessionID, TransactionCancelCause.OTHER);
    }

    /**
     * Removes and destroys the session; running transactions of its threads are cancelled.
     *
     * @return whether the session was there
     */
    public boolean removeSession(@Nullable String sessionID, @NotNull TransactionCancelCause cause) {
        if (sessionID == null) {
            return false;
        }
        Session session = sessions.remove(sessionID);
        if (session == null) {
            return false;
        }
        for (Thread thread : getActiveThreads(session)) {
            Transaction txn = Transaction.getTransaction(thread);
            if (txn != null && thread != Thread.currentThread()) {
                txn.cancelTransaction((Data) Text.valueOf("The session was closed."), cause);
            }
        }
        lastAccessTimes.remove(session);
        forcedLogoutTimes.remove(session);
        if (session instanceof DatabaseUserSession) {
            removeDatabaseUserSession((DatabaseUserSession) session);
        }
        // a session that removes itself as it is destroyed is not destroyed twice
        if (session.isSessionValid()) {
            session.destroy();
        }
        return true;
    }

    /**
     * Removes all sessions.
     *
     * @param cancelRunningTransactions whether transactions running for the sessions are cancelled
     */
    public void removeAllSessions(boolean cancelRunningTransactions) {
        for (Session session : getAllSessions()) {
            if (cancelRunningTransactions) {
                removeSession(session.getSessionID(), TransactionCancelCause.CANCELLED_AUTOMATICALLY);
            } else if (sessions.remove(session.getSessionID()) != null) {
                lastAccessTimes.remove(session);
                forcedLogoutTimes.remove(session);
                if (session instanceof DatabaseUserSession) {
                    removeDatabaseUserSession((DatabaseUserSession) session);
                }
                session.destroy();
            }
        }
    }

    /**
     * Removes all sessions but the given one, whose user asked for it.
     */
    public void removeAllSessionsExceptCaller(@NotNull Session caller) {
        for (Session session : getAllSessions()) {
            if (session != caller) {
                removeSession(session.getSessionID(), TransactionCancelCause.CANCELLED_AUTOMATICALLY);
            }
        }
    }

    /**
     * Tells the admin clients that the session data changed.
     */
    public void notifyLNSASessions() {
        for (Session session : getSessions(LNSASession.class::isInstance)) {
            ((LNSASession) session).notifySessionData();
        }
    }

    /**
     * Tells the clients logged in to the model that the session data changed.
     */
    public void notifyLNFCSessions(@NotNull ModelKey modelKey) {
        for (DatabaseUserSession session : getAllDatabaseUserSessionsAsOrderedList(modelKey)) {
            if (session instanceof LNFCSession) {
                ((LNFCSession) session).notifySessionData();
            }
        }
    }

    /**
     * Logs where the threads of all database user sessions stand, to find what used up the memory.
     */
    public void logAllDatabaseUserSessionStackTraces(@NotNull OutOfMemoryError error) {
        StringBuilder text = new StringBuilder("Out of memory: ").append(error.getMessage()).append('\n');
        for (List<DatabaseUserSession> list : databaseUserSessions.values()) {
            for (DatabaseUserSession session : list) {
                text.append(session).append(":\n");
                for (Thread thread : getActiveThreads(session)) {
                    text.append("  ").append(thread.getName()).append('\n');
                    for (StackTraceElement element : thread.getStackTrace()) {
                        text.append("    at ").append(element).append('\n');
                    }
                }
            }
        }
        Logger.warning((Data) Text.valueOf(text.toString()));
    }

    public void addListener(@NotNull SessionListener listener) {
        listeners.add(listener);
    }

    public void removeListener(@NotNull SessionListener listener) {
        listeners.remove(listener);
    }

    private void removeDatabaseUserSession(@NotNull DatabaseUserSession session) {
        for (List<DatabaseUserSession> list : databaseUserSessions.values()) {
            int index;
            synchronized (list) {
                index = list.indexOf(session);
                if (index < 0) {
                    continue;
                }
                list.remove(index);
            }
            fire(new SessionListener.Event(SessionListener.Event.Type.DATABASE_USER_SESSION_REMOVED, session, index));
        }
    }

    private void fire(@NotNull SessionListener.Event event) {
        for (SessionListener listener : listeners) {
            listener.sessionsChanged(event);
        }
    }
}
