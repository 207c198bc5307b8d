package com.calnolio.sarah.server.task.update;

import com.calnolio.lisa.license.activation.LicensingState;
import com.calnolio.sarah.server.config.SystemDatabase;
import com.calnolio.sarah.server.config.SystemDatabaseRoot;
import com.calnolio.sarah.server.license.LicenseController;
import com.calnolio.sarah.server.misc.LauncherConfig;
import com.calnolio.sarah.server.misc.SarahServerExtendedState;
import com.calnolio.sarah.server.modelaccess.IMDBManager;
import com.calnolio.sarah.server.session.LNSASession;
import com.calnolio.sarah.server.session.SessionManager;
import com.calnolio.sarah.server.web.connection.JettyServerManager;

import ln.application.Application;
import ln.base_data.Data;
import ln.base_data.i18n.UITextBlock;

import org.jetbrains.annotations.Nullable;

/**
 * Blocks the server for an update. rollback lifts the block and restores the licensing state
 * captured when the step was created.
 */
public class BlockServerStep implements UpdateStep
{
  public static final Data UPDATE_BLOCK_MESSAGE = UITextBlock.DE(
      "Der Server wird gerade aktualisiert.\nDies kann einige Zeit beanspruchen, bitte versuchen Sie es später nochmal!");
  @Nullable
  private final LNSASession session;
  private final LicensingState previousLicensingState;

  /**
   * Creates the step and remembers the current licensing state.
   *
   * @param session the calling session, which stays connected while the server is blocked; may be null
   */
  BlockServerStep(@Nullable final LNSASession session)
  {
    // The licensing state is read here, so the step must be created before blockServerForUpdate
    // changes it through the license controller.
    this.session = session;
    // Remember the licensing state to restore it later
    previousLicensingState = SystemDatabase
        .ensureReadAccessOnSystemIMDB(() -> SystemDatabaseRoot.current().getLicenseModel().getLicensingState());
  }

  @Override
  public UpdatePhase getUpdatePhase()
  {
    return UpdatePhase.BLOCK_SERVER;
  }

  /**
   * Reverses the block flags and the licensing state. Removed sessions are not restored, and the
   * launcher config is left in place.
   */
  @Override
  public void rollback()
  {
    JettyServerManager.getInstance().setUpdateInProgress(false);
    IMDBManager.instance().resetBlockState();
    Application.removeExtendedApplicationState(SarahServerExtendedState.UPDATING);
    // Restore the remembered licensing state
    SystemDatabase.ensureWriteAccessOnSystemIMDB(() ->
        SystemDatabaseRoot.current().getLicenseModel().setLicensingState(previousLicensingState));
  }

  /**
   * Blocks the server for the update: marks the update as in progress, blocks the model access and removes all
   * sessions except the calling one.
   */
  void blockServerForUpdate()
  {
    JettyServerManager.getInstance().setUpdateInProgress(true);
    Application.extendApplicationStateWith(SarahServerExtendedState.UPDATING);
    IMDBManager.instance().blockServer(UPDATE_BLOCK_MESSAGE);
    // Let the launcher fall back to the current version
    LauncherConfig.activateFallbackToCurrentVersion();
    // Close connections
    if (session == null)
    {
      SessionManager.instance().removeAllSessions(false);
    }
    else
    {
      SessionManager.instance().removeAllSessionsExceptCaller(session);
    }
    final boolean isLicenseServer = SystemDatabase
        .<Boolean>ensureReadAccessOnSystemIMDB(() -> SystemDatabaseRoot.current().getLicense().isLicenseServer());
    // A license server is not blocked for licensing. The argument tells the controller whether a
    // calling session stays connected.
    if (!isLicenseServer)
    {
      LicenseController.getInstance().blockForUpdate(session != null);
    }
  }

  /**
   * Deletes the launcher configuration and restores the licensing state remembered on creation.
   */
  void unblockServer()
  {
    // Unlike rollback, this leaves the update flag, the model block and the UPDATING state set.
    LauncherConfig.delete();
    SystemDatabase.ensureWriteAccessOnSystemIMDB(() ->
        SystemDatabaseRoot.current().getLicenseModel().setLicensingState(previousLicensingState));
  }
}
