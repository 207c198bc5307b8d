package com.calnolio.sarah.servlet.start;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calnolio.sarah.server.config.SystemDatabase;
import com.calnolio.sarah.server.config.server.ServerConfig;
import com.calnolio.sarah.server.web.connection.JettyServerManager;

import java.io.IOException;
import java.net.ServerSocket;
import java.nio.file.Path;

import ln.application.Application;
import ln.application.ApplicationState;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A first start writes the configuration to the data folder; a second start reads it back instead
 * of building a new one: the HTTP port of the new configuration stays, though the second start
 * asks for another one.
 */
class SarahServerStartConfigTest {

    @TempDir
    Path dataDir;

    @Test
    void secondStartReadsStoredConfiguration() throws Exception {
        System.setProperty(SarahServerStart.DATA_DIR_PROPERTY, dataDir.toString());
        try {
            assertEquals(8123, startAndReadHttpPort(8123));
            assertTrue(SystemDatabase.SYSTEM_DB_FILE.isFile());
            assertEquals(8123, startAndReadHttpPort(8124));
        } finally {
            System.clearProperty(SarahServerStart.DATA_DIR_PROPERTY);
            System.clearProperty(SarahServerStart.HTTP_PORT_PROPERTY);
        }
    }

    private static int startAndReadHttpPort(int httpPortOfNewConfiguration) throws IOException {
        System.setProperty(SarahServerStart.HTTP_PORT_PROPERTY, String.valueOf(httpPortOfNewConfiguration));
        final int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        try {
            SarahServerStart.start(JettyServerManager.createTestComponentBuilder(port));
            assertEquals(ApplicationState.RUNNING, Application.getApplicationState());
            return ServerConfig.getInstance().getPortsConfig().getHttpPort();
        } finally {
            if (Application.getApplicationState() != ApplicationState.EMPTY) {
                Application.dispose();
            }
        }
    }
}
