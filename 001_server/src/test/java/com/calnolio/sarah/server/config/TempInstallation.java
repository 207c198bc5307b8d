package com.calnolio.sarah.server.config;

import com.calnolio.sarah.server.misc.SarahPathes;

import java.io.File;
import java.nio.file.Path;

import ln.application.Application;

/**
 * For tests: the installation folder, and with it the system database, in a temp folder.
 */
public final class TempInstallation
{
    private TempInstallation()
    {
    }

    public static void use(Path installationDir)
    {
        System.setProperty("calnolio.installationDir", installationDir.toString());
        Application.setApplicationPaths(new SarahPathes() {
            @Override
            public File getWorkingDir()
            {
                return installationDir.toFile();
            }
        });
    }
}
