/*
 * Checks that clearing the server configuration cache brings back the configured HTTP monitor
 * value after a different value was set between two clears, with the installation paths in a
 * temporary folder.
 */
package com.calnolio.sarah.server.config.server;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.calnolio.sarah.server.config.TempInstallation;

import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Clearing the cache makes each value read from the configuration again, every time it is cleared.
 */
class ServerConfigCacheTest
{
    @TempDir
    static Path installationDir;

    @BeforeAll
    static void systemDatabaseInATempFolder()
    {
        TempInstallation.use(installationDir);
    }

    @Test
    void aSecondClearResetsTheValuesSetSinceTheFirst()
    {
        boolean configured = ServerConfig.getInstance().getPortsConfig().isHTTPMonitorAvailable();
        ServerConfigCache cache = new ServerConfigCache();
        cache.clear();
        cache.setHttpMonitorAvailable(!configured);
        // The second clear drops the opposite value set after the first, so the configured one is
        // read again.
        cache.clear();
        assertEquals(configured, cache.isHttpMonitorAvailable());
        // After a clear the cache holds four entries.
        assertEquals(4, cache.size());
    }
}
