package com.calnolio.sarah.server.misc;

import com.calnolio.sarah.server.config.server.ServerConfig;
import com.calnolio.sarah.server.license.LicenseController;

import ln.application.ApplicationState;
import ln.application.ApplicationStateListener;

/**
 * Ensures that the default backup encryption password is set once the server is running and no standard
 * encryption password exists yet.
 */
public class BackupEncryptionLegacyChecker implements ApplicationStateListener
{

    @Override
    public void applicationStateChanged(ApplicationState state)
    {
        // Acts only on RUNNING and only while no standard encryption password exists. Otherwise
        // state changes leave the backup encryption configuration untouched.
        if(state == ApplicationState.RUNNING &&
                ServerConfig.getInstance().getBackupEncryptionConfig().hasNoStandardEncryptionPassword())
        {
            ServerConfig.getInstance().updateDefaultBackupEncryptionConfig(LicenseController.getInstance().getLicense());
        }
    }

}
