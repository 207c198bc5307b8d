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
import com.calnolio.sarah.client.start.ServerProcess;
import com.calnolio.sarah.server.config.user.UserModelInitializer;
import com.calnolio.sarah.shared.communication.servlet.imdb.SectionClassServlet;
import com.calnolio.sarah.shared.communication.servlet.imdb.admin.AdminAuthenticationServlet;
import com.calnolio.sarah.shared.communication.servlet.plain.GeneralSessionPlainServlet;
import com.calnolio.sarah.shared.communication.framework.ServerAccessException;
import com.calnolio.sarah.shared.communication.servlet.plain.admin.AdminSessionPlainServlet;
import com.calnolio.sarah.shared.communication.servlet.plain.admin.IMDBPanelPlainServlet;
import com.calnolio.sarah.shared.web.FileContainer;
import com.calnolio.sarah.shared.web.FileContextType;
import com.calnolio.sarah.shared.web.FileTransmissionContext;
import com.calnolio.sarah.shared.web.FileTransmissionType;
import com.calnolio.sarah.shared.workspace.WorkspaceElementTreeDataNode;
import com.calnolio.sarah.servlet.start.SarahServerStart;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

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

    /**
     * The administrator restarts the server (the admin client's "Server neu starten"): the launcher starts it again on
     * the same data folder and port, with the database made before (its revision and last change as before the restart,
     * as the database panel shows them), and the administrator logs in again.
     */
    @Test
    void administratorRestartsTheServerOnItsDataAndPort() throws Exception {
        ServerProcess server = ServerProcess.startLicensed(tempDir, SarahClient.class, SarahAdminClientStart.class,
                SarahAdminClientStartTest.class);
        String oldServer = System.getProperty(SarahAdminClientStart.SERVER_PROPERTY);
        String oldUserHome = System.getProperty("user.home");
        try {
            server.waitUntilAnswering();
            System.setProperty(SarahAdminClientStart.SERVER_PROPERTY, "http://localhost:" + server.port);
            System.setProperty("user.home", Files.createDirectories(tempDir.resolve("home")).toString());
            SarahAdminClientStart.startWithoutWindows();
            SarahAccessBridge bridge = SarahAccessBridge.getInstance();
            String adminName = UserModelInitializer.DEFAULT_USER_NAME.stringValue();
            bridge.login(adminName, ADMIN_PASSWORD, null, null, false);
            ModelKey database = new ModelKey(Name.safeValueOf("kept"));
            ServletAccess.get(AdminSessionPlainServlet.class).executeRestoreModel(null, database, true, null, DatabaseType.WRITE);
            Map<String, Object> before = ServletAccess.get(IMDBPanelPlainServlet.class).executeGetDatabasePanelData(database);

            ServletAccess.get(AdminSessionPlainServlet.class).executeRestartSarah();
            // the restart waits for the administrator's logout
            bridge.logoff();
            server.awaitRestart();

            bridge.login(adminName, ADMIN_PASSWORD, null, null, false);
            assertTrue(bridge.loggedIn());
            assertFalse(ServletAccess.get(AdminSessionPlainServlet.class).executeGetIsModelNameAvailable(database));
            Map<String, Object> after = ServletAccess.get(IMDBPanelPlainServlet.class).executeGetDatabasePanelData(database);
            assertTrue(String.valueOf(before.get("revisiontext")).startsWith("Revision "), before.toString());
            assertEquals(List.of(before.get("revisiontext"), before.get("modification")), List.of(after.get("revisiontext"), after.get("modification")));
            bridge.logoff();
        } catch (Exception | AssertionError e) {
            System.err.println("The last lines of the server's output:\n" + server.log());
            throw e;
        } finally {
            try {
                if (Application.getApplicationState() != ApplicationState.EMPTY) {
                    Application.dispose();
                }
            } finally {
                ServerProcess.restore(SarahAdminClientStart.SERVER_PROPERTY, oldServer);
                ServerProcess.restore("user.home", oldUserHome);
                server.stop();
            }
        }
    }

    @Test
    void administratorLogsInAndReadsTheSectionsOfTheServer() throws Exception {
        ServerProcess server = ServerProcess.start(tempDir, SarahClient.class, SarahAdminClientStart.class,
                SarahAdminClientStartTest.class);
        String oldServer = System.getProperty(SarahAdminClientStart.SERVER_PROPERTY);
        String oldUserHome = System.getProperty("user.home");
        try {
            server.waitUntilAnswering();
            System.setProperty(SarahAdminClientStart.SERVER_PROPERTY, "http://localhost:" + server.port);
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
            // The client's threads (menus on the event queue) check the logged-in user's permissions.
            assertTrue(com.calnolio.permission.SecurityManager.current().isAdministrator());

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

            // An upload reaches the server: the bundled empty database. Unlicensed, its import is refused
            // by the licence (its trees need the base module), and the name stays free.
            Path upload = tempDir.resolve("imported.lnarc");
            try (InputStream in = UserModelInitializer.class.getResourceAsStream("/com/calnolio/sarah/server/empty_ln_basis.lnarc")) {
                Files.copy(in, upload);
            }
            bridge.getVirtualSocket().uploadFile(new FileContainer(new FileTransmissionContext(upload, "upload_test",
                    FileTransmissionType.Upload, FileContextType.LNDatabaseRestore), () -> Files.newInputStream(upload)));
            ModelKey imported = new ModelKey(Name.safeValueOf("imported"));
            AdminSessionPlainServlet admin = ServletAccess.get(AdminSessionPlainServlet.class);
            ServerAccessException importRefused = assertThrows(ServerAccessException.class,
                    () -> admin.executeRestoreModel("upload_test", imported, false, null, DatabaseType.READ));
            assertTrue(String.valueOf(importRefused.getMessage()).contains("Lizenz"), importRefused.getMessage());
            assertTrue(admin.executeGetIsModelNameAvailable(imported));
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
            assertThrows(IllegalStateException.class, com.calnolio.permission.SecurityManager::current);
        } catch (Exception | AssertionError e) {
            System.err.println("The last lines of the server's output:\n" + server.log());
            throw e;
        } finally {
            try {
                if (Application.getApplicationState() != ApplicationState.EMPTY) {
                    Application.dispose();
                }
            } finally {
                ServerProcess.restore(SarahAdminClientStart.SERVER_PROPERTY, oldServer);
                ServerProcess.restore("user.home", oldUserHome);
                server.stop();
            }
        }
    }
}
