/*
 * Per-thread holder for the state of a running backup. Constructing one binds it to the current
 * thread, current() returns it or fails when no backup is running, and kill() unbinds it. The
 * BackupFile is set later, and reading it before then throws.
 */
package com.calnolio.sarah.database.model.xml;

import com.calnolio.sarah.server.model.xml.BackupFile;

public class XMLBackupContext {
    private static final ThreadLocal<XMLBackupContext> CURRENT = new ThreadLocal<>();

    private BackupFile backupFile;

    public static XMLBackupContext current() {
        final XMLBackupContext current = CURRENT.get();
        if (current == null) {
            throw new IllegalStateException("Can only be called by backing up models!!");
        }
        return current;
    }

    XMLBackupContext() {
        CURRENT.set(this);
    }

    public BackupFile getBackupFile() {
        if (backupFile == null)
            throw new IllegalStateException("BackupFile not set yet. Use only after backupFile is generated and set!");
        return backupFile;
    }

    public void setBackupFile(BackupFile backupFile) {
        this.backupFile = backupFile;
    }

    public void kill() {
        CURRENT.remove();
    }
}
