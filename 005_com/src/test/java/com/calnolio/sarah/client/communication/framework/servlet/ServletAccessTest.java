/*
 * Starts a server through ServerProcess in a temp folder and logs an administrator client into it.
 * The test then asks the admin servlet for a download key for one of the server's log files and
 * fetches that file through StreamedResponseServletAccess with its own response handler. It checks
 * that the handler ran exactly once and that the first 40 bytes match the file on disk. The server
 * property, user.home and the program id are saved first and restored in nested finally blocks,
 * after the application is disposed; the server stops last.
 */
package com.calnolio.sarah.client.communication.framework.servlet;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.calnolio.program.ProgramEnvironment;
import com.calnolio.sarah.client.SarahClient;
import com.calnolio.sarah.client.communication.SarahAccessBridge;
import com.calnolio.sarah.client.communication.ServerException;
import com.calnolio.sarah.client.start.SarahClientStart;
import com.calnolio.sarah.client.start.ServerProcess;
import com.calnolio.sarah.shared.communication.servlet.plain.DownloadStreamingPlainServlet;
import com.calnolio.sarah.shared.communication.servlet.plain.admin.AdminSessionPlainServlet;
import com.calnolio.sarah.shared.web.FileContainer;
import com.calnolio.sarah.shared.web.SarahResponse;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

import ln.application.Application;
import ln.base_data.text.Text;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ServletAccessTest {

    /**
     * Holds the server's data and the client's home folder.
     */
    @TempDir
    Path tempDir;

    /** A streamed servlet's call (an administrator downloads a server log) is answered through the response handler. */
    @Test
    void streamedServletAnswersThroughItsResponseHandler() throws Exception {
        ServerProcess server = ServerProcess.start(tempDir, SarahClient.class);
        String oldServer = System.getProperty(SarahClientStart.SERVER_PROPERTY);
        String oldUserHome = System.getProperty("user.home");
        ProgramEnvironment environment = ProgramEnvironment.get();
        String oldProgramId = environment.programId;
        try {
            // Waits for the server before any client setting points at it.
            server.waitUntilAnswering();
            // The client reaches the server through this system property, using the port the
            // started server reports.
            System.setProperty(SarahClientStart.SERVER_PROPERTY, "http://localhost:" + server.port);
            System.setProperty("user.home", Files.createDirectories(tempDir.resolve("home")).toString());
            ServerProcess.runAdministratorApplication();
            SarahAccessBridge.getInstance().login("Master", "simsalabim", null, null, false);
            // Takes the first .log file in the server's log folder; orElseThrow fails the test if
            // the server has written none.
            Path log = Files.list(tempDir.resolve("server-data").resolve("server").resolve("log"))
                    .filter(file -> file.toString().endsWith(".log")).findFirst().orElseThrow();
            // Only the file name is sent; the server returns a key that the download below uses.
            String key = ServletAccess.get(AdminSessionPlainServlet.class).executeDownloadLogFile(log.getFileName().toString());

            AtomicInteger handled = new AtomicInteger();
            // The handler counts its calls and turns the foreign server's response into a
            // SarahResponse, making any error a ServerException with the translated message.
            FileContainer file = StreamedResponseServletAccess.get(DownloadStreamingPlainServlet.class, (response, controller) -> {
                handled.incrementAndGet();
                return SarahResponse.createFromResponseOfForeignServer(response,
                        error -> new ServerException(Text.safeValueOf(error.getTranslatedErrorMessage())), false);
            }).executeDownload(key);
            assertEquals(1, handled.get());
            try (InputStream in = file.getInputStream()) {
                // Compares only a 40-byte prefix. Arrays.copyOf pads with zeros, so a file shorter
                // than 40 bytes is compared with zeros at its end.
                assertArrayEquals(Arrays.copyOf(Files.readAllBytes(log), 40), Arrays.copyOf(in.readAllBytes(), 40));
            }
        } finally {
            // Each finally nests the next, so a failing dispose still restores the properties and
            // the program id and stops the server.
            try {
                Application.dispose();
            } finally {
                ServerProcess.restore(SarahClientStart.SERVER_PROPERTY, oldServer);
                ServerProcess.restore("user.home", oldUserHome);
                environment.programId = oldProgramId;
                server.stop();
            }
        }
    }
}
