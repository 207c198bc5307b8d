/*
 * Starts the application with a test component builder on a free port, checks that it is RUNNING,
 * expects status 200 from GET /info, and then disposes it. The finally block puts the state back
 * to EMPTY and clears the data folder property, whether the checks pass or fail.
 */
package com.calnolio.sarah.servlet.start;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.calnolio.sarah.server.web.connection.JettyServerManager;

import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Path;

import ln.application.Application;
import ln.application.ApplicationState;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Starts the server's Application as {@link SarahServerStart} does, on a free port with a data
 * folder of its own, asks the info servlet over HTTP and stops the application again.
 */
class SarahServerStartTest {

    @TempDir
    Path dataDir;

    @Test
    void startAnswersInfoAndStops() throws Exception {
        final int port;
        // Binding to port 0 lets the system pick a free port. The socket closes right away, so
        // Jetty can bind that number, though another process could take it first.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        // Set before the start so the start finds the temporary folder, and cleared afterwards so
        // no later test in the same JVM sees it.
        System.setProperty(SarahServerStart.DATA_DIR_PROPERTY, dataDir.toString());
        try {
            SarahServerStart.start(JettyServerManager.createTestComponentBuilder(port));
            assertEquals(ApplicationState.RUNNING, Application.getApplicationState());

            final HttpURLConnection connection = (HttpURLConnection) new URL("http://localhost:" + port + "/info").openConnection();
            connection.setConnectTimeout(10_000);
            connection.setReadTimeout(30_000);
            try {
                assertEquals(200, connection.getResponseCode());
            } finally {
                connection.disconnect();
            }
        } finally {
            // Checked first because the start may fail before any application exists.
            if (Application.getApplicationState() != ApplicationState.EMPTY) {
                Application.dispose();
            }
            System.clearProperty(SarahServerStart.DATA_DIR_PROPERTY);
        }
        // Checked after the finally block, so it confirms that dispose brought the application
        // back to EMPTY.
        assertEquals(ApplicationState.EMPTY, Application.getApplicationState());
    }
}
