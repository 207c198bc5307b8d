package com.calnolio.sarah.client.start;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calnolio.lisa.locale.ModelLocaleManager;
import com.calnolio.program.ProgramEnvironment;
import com.calnolio.sarah.client.SarahClient;
import com.calnolio.sarah.client.SarahClientOTPKeyApplicationComponent;
import com.calnolio.sarah.client.actor.ClientStageApplicationComponent;
import com.calnolio.sarah.client.communication.DefaultSarahConnectionController;
import com.calnolio.sarah.client.communication.SarahAccessBridge;
import com.calnolio.sarah.client.communication.ServerException;
import com.calnolio.sarah.client.communication.framework.servlet.ServletAccess;
import com.calnolio.sarah.client.config.SarahModelClientConfig;
import com.calnolio.sarah.server.config.user.UserModelInitializer;
import com.calnolio.sarah.servlet.start.SarahServerStart;
import com.calnolio.sarah.shared.communication.servlet.plain.admin.AdminSessionPlainServlet;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URI;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.jar.JarFile;
import java.util.jar.Manifest;
import java.util.stream.Collectors;

import ln.application.Application;
import ln.application.ApplicationState;
import ln.application.spi.DefaultApplicationComponentBuilder;
import ln.imdb.DatabaseType;
import ln.imdb.string.ModelKey;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Starts a server on a free port with a data folder of its own, makes a new database there from the
 * bundled empty one (as the administrator does), runs the client as {@link SarahClientStart} does
 * (without its windows) and logs the user of that database in through the client's access bridge: a
 * wrong password is refused, and the right one by the licence, since the server is not activated.
 * <p>
 * The server runs in a process of its own ({@link SarahServerStart}'s main): server and client each
 * run an {@link Application}, which is one per process.
 */
class SarahClientStartTest {

    private static final String DATABASE = "TEST";

    /**
     * The administrator a new server creates (DefaultUserModelInitializer); the user of a new
     * database is taken to be the same.
     */
    private static final String USER = UserModelInitializer.DEFAULT_USER_NAME.stringValue();
    private static final String PASSWORD = "simsalabim";

    @TempDir
    Path tempDir;

    @Test
    void userOfANewDatabaseLogsInAsTheServerLetsThem() throws Exception {
        final int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        Process server = startServer(port);
        String oldServer = System.getProperty(SarahClientStart.SERVER_PROPERTY);
        String oldUserHome = System.getProperty("user.home");
        String oldDatabase = System.getProperty(SarahClientStart.DATABASE_PROPERTY);
        try {
            waitForServer(server, port);
            System.setProperty(SarahClientStart.SERVER_PROPERTY, "http://localhost:" + port);
            // The client's configuration file goes below the user's home.
            System.setProperty("user.home", Files.createDirectories(tempDir.resolve("home")).toString());
            System.setProperty(SarahClientStart.DATABASE_PROPERTY, DATABASE);
            ModelKey modelKey = new ModelKey(DATABASE);

            createDatabase(modelKey);

            SarahClientStart.start();
            SarahAccessBridge bridge = SarahAccessBridge.getInstance();
            ServerException wrongPassword = assertThrows(ServerException.class, () -> bridge.login(USER, PASSWORD + "x", modelKey, null, false));
            assertFalse(bridge.loggedIn());

            // A database the server does not have is refused as such, not with a failure of the server.
            ServerException unknownDatabase = assertThrows(ServerException.class, () -> bridge.login(USER, PASSWORD, new ModelKey("UNKNOWN"), null, false));
            assertFalse(bridge.loggedIn());
            assertEquals("MODEL_KEY_MISSING", unknownDatabase.getErrorCode(), unknownDatabase.getMessage());

            // Unlicensed, the server opens no session on a database (DatabaseUserSession): the user's
            // password is taken, and the licence refuses. A licensed server lets the user in; the
            // client then reads the tree as readTree does.
            ServerException unlicensed = assertThrows(ServerException.class, () -> bridge.login(USER, PASSWORD, modelKey, null, false));
            assertFalse(bridge.loggedIn());
            assertNotEquals(wrongPassword.getMessage(), unlicensed.getMessage());
            assertTrue(unlicensed.getMessage().contains("Lizenz"), unlicensed.getMessage());
        } finally {
            try {
                if (Application.getApplicationState() != ApplicationState.EMPTY) {
                    Application.dispose();
                }
            } finally {
                restore(SarahClientStart.SERVER_PROPERTY, oldServer);
                restore("user.home", oldUserHome);
                restore(SarahClientStart.DATABASE_PROPERTY, oldDatabase);
                stopServer(server);
            }
        }
    }

    /**
     * The administrator makes the database from the bundled empty one, as the admin client does; its
     * session is opened at the admin resource (program LNSA), with the client's connection only.
     */
    private static void createDatabase(ModelKey modelKey) throws Exception {
        ProgramEnvironment environment = ProgramEnvironment.get();
        environment.programId = "LNSA";
        environment.executionContext = modelKey.toString();
        DefaultSarahConnectionController connectionController = new DefaultSarahConnectionController();
        Application.runWith(SarahModelClientConfig.createApplicationComponentBuilder(environment),
                SarahAccessBridge.createApplicationComponentBuilder(connectionController),
                ClientStageApplicationComponent.createApplicationComponentBuilder(connectionController),
                SarahClientOTPKeyApplicationComponent.createApplicationComponentBuilder(),
                // Without a database the model locale stays the global one.
                new DefaultApplicationComponentBuilder(ModelLocaleManager.APPLICATION_COMPONENT_ID, false, () -> new ModelLocaleManager() {
                }));
        try {
            SarahAccessBridge.getInstance().login(USER, PASSWORD, null, null, false);
            // Unlicensed, the server makes no database with write access; a read one holds the tree too.
            ServletAccess.get(AdminSessionPlainServlet.class).executeRestoreModel(null, modelKey, true, null, DatabaseType.READ);
        } finally {
            Application.dispose();
        }
    }

    /**
     * Starts the server's main in a new process, with the class path of this test but the client's
     * part, whose services the server must not find.
     */
    private Process startServer(int port) throws IOException {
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
                .redirectOutput(tempDir.resolve("server.log").toFile())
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
        Set<Path> clientParts = Set.of(location(SarahClient.class), location(SarahClientStartTest.class));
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
