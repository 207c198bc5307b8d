package com.calnolio.sarah.admin.start;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calnolio.identifiable.shared.datamodel.TreeDataNode;
import com.calnolio.lisa.applicationframe.section.SectionClass;
import com.calnolio.lisa.license.activation.LicensingState;
import com.calnolio.lisa.web.shared.LNAuthenticateException;
import com.calnolio.sarah.client.SarahClient;
import com.calnolio.sarah.client.communication.SarahAccessBridge;
import com.calnolio.sarah.client.communication.ServerException;
import com.calnolio.sarah.client.communication.framework.servlet.ServletAccess;
import com.calnolio.sarah.client.speedtest.SpeedTestRun;
import com.calnolio.sarah.server.config.user.UserModelInitializer;
import com.calnolio.sarah.shared.communication.servlet.imdb.SectionClassServlet;
import com.calnolio.sarah.shared.communication.servlet.imdb.admin.AdminAuthenticationServlet;
import com.calnolio.sarah.shared.communication.servlet.plain.GeneralSessionPlainServlet;
import com.calnolio.sarah.shared.communication.servlet.plain.admin.AdminSessionPlainServlet;
import com.calnolio.sarah.shared.web.FileContainer;
import com.calnolio.sarah.shared.web.FileContextType;
import com.calnolio.sarah.shared.web.FileTransmissionContext;
import com.calnolio.sarah.shared.web.FileTransmissionType;
import com.calnolio.sarah.shared.workspace.WorkspaceElementTreeDataNode;
import com.calnolio.sarah.servlet.start.SarahServerStart;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URI;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.jar.JarFile;
import java.util.jar.Manifest;
import java.util.stream.Collectors;

import ln.application.Application;
import ln.application.ApplicationState;
import ln.base_data.text.Name;
import ln.imdb.DatabaseType;
import ln.imdb.string.ModelKey;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Starts a server on a free port with a data folder of its own, runs the admin client as
 * {@link SarahAdminClientStart} does (without its windows), logs the administrator of the new
 * server in through the client's access bridge and reads the sections the server offers: unlicensed,
 * the databases section is the "server not activated" one, and the admin client opens the first
 * section it supports, the configuration, as the "server not activated" section.
 * <p>
 * The server runs in a process of its own ({@link SarahServerStart}'s main): server and client
 * each run an {@link Application}, which is one per process, and some of their components share an
 * id (UI controller, actor stage, OTP key).
 */
class SarahAdminClientStartTest {

    /**
     * The password of the administrator a new server creates (DefaultUserModelInitializer).
     */
    private static final String ADMIN_PASSWORD = "simsalabim";

    /**
     * The keys of the sections the admin client opens (SarahAdminClientUIController), in no order.
     */
    private static final Set<String> ADMIN_CLIENT_SECTION_KEYS = Set.of("imdb_node", "server_node", "user_node", "serverLogfile_node");

    @TempDir
    Path tempDir;

    @Test
    void administratorLogsInAndReadsTheSectionsOfTheServer() throws Exception {
        final int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        Process server = startServer(port);
        String oldServer = System.getProperty(SarahAdminClientStart.SERVER_PROPERTY);
        String oldUserHome = System.getProperty("user.home");
        try {
            waitForServer(server, port);
            System.setProperty(SarahAdminClientStart.SERVER_PROPERTY, "http://localhost:" + port);
            // The client's configuration file goes below the user's home.
            System.setProperty("user.home", Files.createDirectories(tempDir.resolve("home")).toString());

            SarahAdminClientStart.startWithoutWindows();
            assertEquals(ApplicationState.RUNNING, Application.getApplicationState());

            SarahAccessBridge bridge = SarahAccessBridge.getInstance();
            String adminName = UserModelInitializer.DEFAULT_USER_NAME.stringValue();
            ServerException refused = assertThrows(ServerException.class,
                    () -> bridge.login(adminName, ADMIN_PASSWORD + "x", null, null, false));
            assertEquals(LNAuthenticateException.ErrorType.INVALID_USER_OR_PASSWORD.name(), refused.getErrorCode());
            assertFalse(bridge.loggedIn());

            bridge.login(adminName, ADMIN_PASSWORD, null, null, false);
            assertTrue(bridge.loggedIn());

            List<String> keys = new ArrayList<>();
            TreeDataNode root = ServletAccess.get(SectionClassServlet.class).executeGetSectionClasses();
            for (int idx = 0; idx < root.getChildCount(); idx++) {
                SectionClass sectionClass = ((WorkspaceElementTreeDataNode) (Object) root.getChild(idx)).getSectionClass();
                keys.add(sectionClass == null ? null : sectionClass.getKey());
            }
            assertTrue(keys.contains("servernotactivated_node"), "sections: " + keys);
            assertFalse(keys.contains("imdb_node"), "sections: " + keys);
            assertEquals("server_node", keys.stream().filter(ADMIN_CLIENT_SECTION_KEYS::contains).findFirst().orElse(null),
                    "sections: " + keys);
            // Unlicensed, so the admin client shows that section as the "server not activated" one.
            assertNotEquals(LicensingState.ACTIVATED, ServletAccess.get(GeneralSessionPlainServlet.class).executeGetLicensingState());

            // An upload reaches the server: the bundled empty database, imported as a READ database
            // (WRITE is refused unlicensed), is then listed.
            Path upload = tempDir.resolve("imported.lnarc");
            try (InputStream in = UserModelInitializer.class.getResourceAsStream("/com/calnolio/sarah/server/empty_ln_basis.lnarc")) {
                Files.copy(in, upload);
            }
            bridge.getVirtualSocket().uploadFile(new FileContainer(new FileTransmissionContext(upload, "upload_test",
                    FileTransmissionType.Upload, FileContextType.LNDatabaseRestore), () -> Files.newInputStream(upload)));
            ModelKey imported = new ModelKey(Name.safeValueOf("imported"));
            AdminSessionPlainServlet admin = ServletAccess.get(AdminSessionPlainServlet.class);
            admin.executeRestoreModel("upload_test", imported, false, null, DatabaseType.READ);
            assertFalse(admin.executeGetIsModelNameAvailable(imported));
            // A Kerberos keytab goes up and comes back down unchanged.
            Path keytab = Files.write(tempDir.resolve("test.keytab"), "keytab".getBytes());
            bridge.getVirtualSocket().uploadFile(new FileContainer(new FileTransmissionContext(keytab, "upload_keytab",
                    FileTransmissionType.Upload, FileContextType.KerberosKeytab), () -> Files.newInputStream(keytab)));
            ServletAccess.get(AdminAuthenticationServlet.class).executeUploadFile("upload_keytab");
            ByteArrayOutputStream download = new ByteArrayOutputStream();
            bridge.getVirtualSocket().download(download, ServletAccess.get(AdminAuthenticationServlet.class).executeDownloadFile(), null, false);
            assertEquals("keytab", download.toString());
            ServerException denied = assertThrows(ServerException.class, () -> bridge.getVirtualSocket().uploadFile(new FileContainer(
                    new FileTransmissionContext(upload, "upload_denied", FileTransmissionType.Upload, FileContextType.KerberosKeytab),
                    () -> Files.newInputStream(upload))));
            assertEquals("fileUploadNotAllowed", denied.getErrorCode());
            // The client's network speed test measures against the server with the session: ping,
            // download and upload (each stopped after 200 ms), then 8 MiB each way over a WebSocket
            // and by long polling.
            Map<String, Long> speed = assertTimeoutPreemptively(Duration.ofSeconds(30), () -> SpeedTestRun.run(200));
            assertTrue(speed.getOrDefault("ping", -1L) >= 0 && speed.getOrDefault("download", 0L) > 0 && speed.getOrDefault("upload", 0L) > 0, "speed test: " + speed);
            for (String duplex : List.of("WEB_SOCKETS download", "WEB_SOCKETS upload", "LONG_POLLING download", "LONG_POLLING upload")) {
                assertEquals(8L * 1024 * 1024, speed.get(duplex), "speed test: " + speed);
            }

            bridge.logoff();
            assertFalse(bridge.loggedIn());
        } catch (Exception | AssertionError e) {
            System.err.println("The last lines of the server's output:\n" + serverLog());
            throw e;
        } finally {
            try {
                if (Application.getApplicationState() != ApplicationState.EMPTY) {
                    Application.dispose();
                }
            } finally {
                restore(SarahAdminClientStart.SERVER_PROPERTY, oldServer);
                restore("user.home", oldUserHome);
                stopServer(server);
            }
        }
    }

    /**
     * Starts the server's main in a new process, with the class path of this test but the client's
     * parts, whose services the server must not find.
     */
    private Process startServer(int port) throws IOException {
        Path serverLog = tempDir.resolve("server.log");
        List<String> command = List.of(
                Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
                "-Djava.awt.headless=true",
                "-D" + SarahServerStart.DATA_DIR_PROPERTY + "=" + tempDir.resolve("server-data"),
                "-D" + SarahServerStart.HTTP_PORT_PROPERTY + "=" + port,
                "-cp", serverClassPath(),
                SarahServerStart.class.getName());
        return new ProcessBuilder(command)
                .directory(tempDir.toFile())
                .redirectErrorStream(true)
                .redirectOutput(serverLog.toFile())
                .start();
    }

    private static String serverClassPath() throws IOException {
        List<Path> entries = Arrays.stream(System.getProperty("java.class.path").split(File.pathSeparator))
                .filter(entry -> !entry.isEmpty())
                .map(entry -> Paths.get(entry).toAbsolutePath())
                .collect(Collectors.toList());
        // Surefire may hand the class path on in the manifest of a jar of its own.
        if (entries.size() == 1 && entries.get(0).toString().endsWith(".jar")) {
            try (JarFile jar = new JarFile(entries.get(0).toFile())) {
                Manifest manifest = jar.getManifest();
                String classPath = manifest == null ? null : manifest.getMainAttributes().getValue("Class-Path");
                if (classPath != null) {
                    URI base = entries.get(0).toUri();
                    entries = Arrays.stream(classPath.trim().split(" +"))
                            .map(entry -> Paths.get(base.resolve(entry)).toAbsolutePath())
                            .collect(Collectors.toList());
                }
            }
        }
        Set<Path> clientParts = Set.of(location(SarahClient.class), location(SarahAdminClientStart.class),
                location(SarahAdminClientStartTest.class));
        return entries.stream()
                .filter(entry -> !clientParts.contains(entry))
                .map(Path::toString)
                .collect(Collectors.joining(File.pathSeparator));
    }

    private static Path location(Class<?> type) {
        try {
            return Paths.get(type.getProtectionDomain().getCodeSource().getLocation().toURI()).toAbsolutePath();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private void waitForServer(Process server, int port) throws Exception {
        long deadline = System.currentTimeMillis() + TimeUnit.MINUTES.toMillis(3);
        while (System.currentTimeMillis() < deadline) {
            if (!server.isAlive()) {
                throw new IllegalStateException("The server ended with " + server.exitValue() + ":\n" + serverLog());
            }
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL("http://localhost:" + port + "/info").openConnection();
                connection.setConnectTimeout(2_000);
                connection.setReadTimeout(10_000);
                try {
                    if (connection.getResponseCode() == 200) {
                        return;
                    }
                } finally {
                    connection.disconnect();
                }
            } catch (IOException notYet) {
                // not listening yet
            }
            Thread.sleep(500);
        }
        throw new IllegalStateException("The server did not answer on port " + port + ":\n" + serverLog());
    }

    private String serverLog() throws IOException {
        Path log = tempDir.resolve("server.log");
        if (!Files.exists(log)) {
            return "";
        }
        List<String> lines = Files.readAllLines(log);
        return String.join("\n", lines.subList(Math.max(0, lines.size() - 80), lines.size()));
    }

    private static void stopServer(Process server) throws InterruptedException {
        // The server stops cleanly on SIGTERM (its shutdown hook disposes the application).
        server.destroy();
        if (!server.waitFor(60, TimeUnit.SECONDS)) {
            server.destroyForcibly().waitFor(10, TimeUnit.SECONDS);
        }
    }

    private static void restore(String property, String value) {
        if (value == null) {
            System.clearProperty(property);
        } else {
            System.setProperty(property, value);
        }
    }
}
