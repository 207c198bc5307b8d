/*
 * Checks that port changes are held as start-up values until the configuration is read again,
 * which stands for the next start. The system database is in a temporary installation folder.
 */
package com.calnolio.sarah.server.config.port;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calnolio.sarah.server.config.SystemDatabase;
import com.calnolio.sarah.server.config.TempInstallation;

import java.nio.file.Path;

import ln.xml.LNElement;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Ports changed in the admin client take effect at the next start: they are stored as start-up
 * values and become the active ones when the configuration is read back.
 */
class PortsConfigTest
{
    @TempDir
    static Path installationDir;

    @BeforeAll
    static void systemDatabaseInATempFolder()
    {
        TempInstallation.use(installationDir);
    }

    /**
     * Wraps the element in a ServerConfig parent and reads it into a fresh default, as at start;
     * initByLNElement must report success.
     */
    private static PortsConfig reload(PortsConfig config)
    {
        LNElement parent = new LNElement("ServerConfig");
        parent.addChild(config.getLNElement());
        PortsConfig read = PortsConfig.getDefault();
        assertTrue(read.initByLNElement(parent));
        return read;
    }

    @Test
    void portChangesWaitForTheNextStart()
    {
        SystemDatabase.ensureWriteAccessOnSystemIMDB(() -> {
            // Defaults: HTTP on at 80, HTTPS off at 443.
            PortsConfig config = PortsConfig.getDefault();
            assertTrue(config.isHttpEnabled());
            assertEquals(80, config.getHttpPort());
            assertFalse(config.isHttpsEnabled());
            assertEquals(443, config.getHttpsPort());
            // While nothing is pending, no start-up attribute is written.
            assertNull(config.getLNElement().getAttribute("startupHTTPPort"));

            // 8443 turns HTTPS on and -1 turns HTTP off, both only from the next start; the active
            // state stays as it was.
            config.setHttpsPort(8443);
            config.setHttpPort(-1);
            assertFalse(config.isHttpsEnabled());
            assertTrue(config.isHttpsEnabledAfterRestart());
            assertEquals(8443, config.getHttpsPortOnStartUp());

            // After reading back, the start-up values are the active ones, nothing is pending and
            // startupHTTPSPort is no longer written.
            PortsConfig restarted = reload(config);
            assertTrue(restarted.isHttpsEnabled());
            assertEquals(8443, restarted.getHttpsPort());
            assertFalse(restarted.isHttpEnabled());
            assertFalse(restarted.isHttpsEnabledAfterRestart());
            assertNull(restarted.getLNElement().getAttribute("startupHTTPSPort"));
        });
    }
}
