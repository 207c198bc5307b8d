package com.calnolio.sarah.server.modelaccess;

import com.calnolio.sarah.server.session.DatabaseUserSession;

/**
 * Interface to listen to changes in the session manager
 * 
 *
 */
public interface SessionListener {

    /**
     * Encapsulates a session manager event
     * 
     *
     */
    class Event {

        /**
         * Event type
         */
        public enum Type {

            /**
             * Database user session added
             */
            DATABASE_USER_SESSION_ADDED,
            /**
             * Database user session removed
             */
            DATABASE_USER_SESSION_REMOVED
        }

        /**
         * type and databaseUserSession are not final but have no setters, so they keep their
         * constructed values.
         */
        private Type type;
        private DatabaseUserSession databaseUserSession;
        /**
         * Position of the session in the session manager's database user session list.
         */
        private final int index;

        /**
         * Constructor
         * 
         * @param type
         * @param databaseUserSession
         * @param index
         */
        public Event(final Type type, final DatabaseUserSession databaseUserSession, final int index) {
            // Unlike ModuleListener events, this constructor is public and accepts any type,
            // session and index combination as given.
            this.type = type;
            this.databaseUserSession = databaseUserSession;
            this.index = index;
        }

        /**
         * Getter for database user session list index
         * 
         * @return
         */
        public int getIndex() {
            return index;
        }

        /**
         * Getter for event type
         * 
         * @return
         */
        public Type getType() {
            return type;
        }

        /**
         * Getter for database user session
         * 
         * @return
         */
        public DatabaseUserSession getDatabaseUserSession() {
            return databaseUserSession;
        }
    }

    /**
     * Called whenever the session manager changes
     * 
     * @param event
     */
    void sessionsChanged(final Event event);
}
