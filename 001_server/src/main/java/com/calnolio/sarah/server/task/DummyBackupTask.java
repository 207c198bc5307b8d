/*
 * Runs a test export of each given model while the server is blocked, stopping at the first
 * failure. execute marks the application as UPDATING, blocks the server with BACKUP_BLOCK_MESSAGE,
 * removes all sessions and calls dumpModels; nested finally blocks always reset the block state
 * and then remove the extended state. dumpModels exports each ModelJarFile's model with
 * BackupType.DUMMY, writing progress to the console and the optional ProcessLogger and status to
 * the optional StatusListener. A failure leaves its message in errorMessage and the failing model
 * key in currentDatabase.
 */
package com.calnolio.sarah.server.task;

import com.calnolio.lisa.util.interrupt.UserAbortedException;
import com.calnolio.lisa.util.status.Status;
import com.calnolio.lisa.util.status.StatusListener;
import com.calnolio.lisa.widgets.processlogger.ProcessLogger;
import com.calnolio.sarah.server.misc.SarahConsole;
import com.calnolio.sarah.server.misc.SarahServerExtendedState;
import com.calnolio.sarah.server.modelaccess.BackupRestoreUtils;
import com.calnolio.sarah.server.modelaccess.IMDBManager;
import com.calnolio.sarah.server.session.SessionManager;

import ln.application.Application;
import ln.base_data.Data;
import ln.base_data.exception.LNException;
import ln.base_data.i18n.UIText;
import ln.base_data.i18n.UITextBlock;
import ln.base_data.text.Text;
import ln.base_data.text.TextBlock;
import ln.base_log.Logger;
import ln.imdb.string.ModelKey;
import ln.imdb.util.TimeStamp;

import org.jetbrains.annotations.NotNull;

public class DummyBackupTask {

  /**
   * Passed to blockServer for the duration of the export.
   */
  public static final Data BACKUP_BLOCK_MESSAGE = UITextBlock.DE(
      "Der Server ist gesperrt, da zurzeit der testweise Export der Datenbank(en) durchgeführt wird.\n"
          + "Bitte haben Sie etwas Geduld und versuchen es später noch einmal!");

  private final SarahConsole console = SarahConsole.getInstance();
  private final ProcessLogger processLogger;
  private final StatusListener statusListener;
  private final ModelJarFile[] jarFiles;
  private Data errorMessage = Text.NIL;
  private String currentDatabase = null;
  /**
   * Forwards to statusListener only when it is non-null, letting dumpModels report status without
   * null checks.
   */
  private final StatusListener internalListener = new StatusListener() {
    @Override
    public void statusChanged(Status status) {
      if (statusListener != null) {
        statusListener.statusChanged(status);
      }
    }
  };

  public DummyBackupTask(StatusListener statusListener, ModelJarFile[] jarFiles, ProcessLogger processLogger) {
    this.statusListener = statusListener;
    this.jarFiles = jarFiles;
    this.processLogger = processLogger;
  }


  public void execute() {
    Application.extendApplicationStateWith(SarahServerExtendedState.UPDATING);
    try {

      IMDBManager.instance().blockServer(DummyBackupTask.BACKUP_BLOCK_MESSAGE);
      try {
        SessionManager sessionManager = SessionManager.instance();
        sessionManager.removeAllSessions(true);
        dumpModels();
      } finally {
        IMDBManager.instance().resetBlockState();
        if (isErrorOccurred()) {
          // jarFiles.length counts all requested models, not how many were exported before the
          // failure.
          logMessage(Text.valueOf("Error while Dummy Backup - tried to store " + jarFiles.length + " models"));
        }
      }
    } finally {
      Application.removeExtendedApplicationState(SarahServerExtendedState.UPDATING);
    }
  }

  public boolean isErrorOccurred() {
    return !errorMessage.isNIL();
  }

  /**
   * Returns the error message, or NIL if no error occurred
   *
   * @return error message
   */
  @NotNull
  Data getErrorMessage() {
    return errorMessage;
  }

  /**
   * Null unless an export failed; then the key of the failing model as a string.
   */
  public String getCurrentDatabase() {
    return currentDatabase;
  }


  private void dumpModels() {
    for (ModelJarFile jarFile : jarFiles) {

      // get key of next model to export
      ModelKey modelKey = jarFile.getModelKey();
      internalListener.statusChanged(new Status(
          UIText.textDE(
              "Datenbank '%1' wird exportiert... ").
              param("%1", modelKey.getName()).
              build(),
          null
      ));

      try {
        logMessage(UIText.textDE("Datenbank wird gesichert: %1").
            param("%1", modelKey.getName()).
            build());

        TimeStamp timeStamp = new TimeStamp();
        // Status updates from the export go to a no-op listener and are dropped; unlike
        // BackupTask, no directory or password is passed.
        BackupRestoreUtils.backupModel(
            "-",
            modelKey,
            null,
            x -> {
            },
            null,
            true,
            BackupRestoreUtils.BackupType.DUMMY
        );
        // successfully
        String message = "Dummy Backup of '" + modelKey + "' " + timeStamp;
        // The TimeStamp in this message was taken before the export started.
        logMessage(TextBlock.safeValueOf(message));
        Logger.debug(TextBlock.safeValueOf(message));

      } catch (Exception e) {
        UITextBlock message = UITextBlock.textGlobal("%1\n").
            param("%1",
                UITextBlock.textDE("Fehler : %1").param("%1", LNException.getMessageDataFrom(e)).build()
            ).
            build();
        logError(message);
        Logger.fatal(message, e);
        // The return below skips all remaining models; the finally blocks in execute still unblock
        // the server.
        this.errorMessage = message;
        currentDatabase = modelKey.toString();
        // stop at the first failing model
        return;
      }
    }
  }

  /**
   * Every message reaches the console with a trailing newline; a UserAbortedException from the
   * process logger is ignored so logging cannot end the export.
   */
  private void logMessage(@NotNull Data message) {
    console.appendMessage(UITextBlock.textGlobal("%1\n").param("%1", message).build());
    if (processLogger != null) {
      try {
        processLogger.logInfo(message);
      } catch (UserAbortedException ignored) {
        // ignored
      }
    }
  }

  private void logError(@NotNull Data message) {
    // Errors get a blank line before them on the console, unlike logMessage.
    console.appendMessage(UITextBlock.textGlobal("\n%1\n").param("%1", message).build());
    if (processLogger != null) {
      processLogger.logError(message);
    }
  }
}
