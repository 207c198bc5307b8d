/*
 * Writes backup log messages to the server console and ignores database-name and status
 * notifications.
 */
package com.calnolio.sarah.server.task;

import com.calnolio.lisa.util.status.Status;
import com.calnolio.sarah.server.misc.SarahConsole;

import ln.base_data.Data;
import ln.base_data.i18n.UITextBlock;

import org.jetbrains.annotations.NotNull;

public class ConsoleBackupTaskListener implements BackupTaskListener {

    private boolean headerWritten = false;
    private final SarahConsole console = SarahConsole.getInstance();

    @Override
    public void currentlyProcessedDatabase(@NotNull Data name) {
        // ignore this
    }

    @Override
    public void statusChanged(Status status) {
        // nothing to do here
    }

    @Override
    public void logBackupWork(@NotNull Data message, LogType type) {
        // The first message is appended unchanged; every later one is wrapped with a trailing
        // newline, so A then B appear as A, then B plus a newline.
        if (headerWritten) {
            message = UITextBlock.textGlobal("%1\n").param("%1", message).build();
        } else {
            headerWritten = true;
        }
        console.appendMessage(message);
    }
}
