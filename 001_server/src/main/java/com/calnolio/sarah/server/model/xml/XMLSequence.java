/*
 * Declares a named unit of backup and restore work that reports whether it still has work to do. A
 * BackupContext or RestoreContext is passed into executeBackup or executeRestore, and either one
 * relays each status change to the StatusListener given when it was built. RestoreContext also
 * carries a newModelAccess flag that a caller sets and reads.
 */
package com.calnolio.sarah.server.model.xml;

import com.calnolio.lisa.util.status.Status;
import com.calnolio.lisa.util.status.StatusListener;

import java.io.IOException;

import ln.base_data.exception.LNCheckedException;

public interface XMLSequence
{
    String LOG_CATEGORY = "XML Sequence";

    /**
     * 
     * @return <code>true</code> if no more work has to be done.
     */
    boolean isFinished();

    void executeRestore(RestoreContext context, RestoreFile restoreFile) throws LNCheckedException, IOException;

    void executeBackup(BackupContext context, BackupFile backupFile) throws LNCheckedException, IOException;

    /**
     * Returns the name of the XMLSequence
     * @return the name of the XMLSequence
     */
    String getName();

    /**
     * Each status change is forwarded unchanged to the listener passed at construction; with a
     * null listener, the NullPointerException comes only at the first statusChanged call.
     */
    public abstract class Context implements StatusListener
    {
        private final StatusListener listener;

        public Context(StatusListener listener)
        {
            this.listener = listener;
        }

        @Override
        public void statusChanged(Status status)
        {
            listener.statusChanged(status);
        }

    }

    public static class BackupContext extends Context
    {
        public BackupContext(StatusListener listener)
        {
            super(listener);
        }
    }

    public static class RestoreContext extends Context
    {
        /**
         * Starts false and changes only through setNewModelAccess; nothing in this type reads it.
         */
        private boolean newModelAccess = false;

        public RestoreContext(StatusListener listener)
        {
            super(listener);
        }

        public boolean isNewModelAccess()
        {
            return newModelAccess;
        }

        public void setNewModelAccess(boolean newModelAccess)
        {
            this.newModelAccess = newModelAccess;
        }

    }
}
