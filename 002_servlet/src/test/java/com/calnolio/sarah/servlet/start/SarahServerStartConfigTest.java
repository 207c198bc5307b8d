package com.calnolio.sarah.servlet.start;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calnolio.lisa.license.License;
import com.calnolio.lisa.license.LicenseModule;
import com.calnolio.lisa.license.LicenseType;
import com.calnolio.lisa.license.LicensingResult;
import com.calnolio.lisa.license.SwUpdatePolicy;
import com.calnolio.lisa.license.activation.LicensingState;
import com.calnolio.lisa.security.LoginSecret;
import com.calnolio.lisa.util.filehandling.FileInfo;
import com.calnolio.lisa.util.status.EmptyStatusListener;
import com.calnolio.lisa.web.shared.PlainCredentials;
import com.calnolio.lisa.web.shared.SessionHandlingType;
import com.calnolio.sarah.database.model.ModelRoot;
import com.calnolio.sarah.server.communication.servlet.plain.GeneralSessionPlainServletImpl;
import com.calnolio.sarah.server.communication.servlet.plain.admin.AdminSessionPlainServletImpl;
import com.calnolio.sarah.server.config.SystemDatabase;
import com.calnolio.sarah.server.config.directory.DirectoriesConfig;
import com.calnolio.sarah.server.config.server.ServerConfig;
import com.calnolio.sarah.server.config.user.UserModelInitializer;
import com.calnolio.sarah.server.license.LicenseController;
import com.calnolio.sarah.server.modelaccess.BackupRestoreUtils;
import com.calnolio.sarah.server.modelaccess.IMDBManager;
import com.calnolio.sarah.server.modelaccess.SarahReadAccess;
import com.calnolio.sarah.server.session.Session;
import com.calnolio.sarah.server.session.SessionManager;
import com.calnolio.sarah.server.web.connection.JettyServerManager;
import com.calnolio.sarah.servlet.communication.plain.admin.IMDBPanelPlainServletImpl;
import com.calnolio.sarah.shared.communication.framework.ServerAccessException;
import com.calnolio.user.server.DatabaseAccessType;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.EnumSet;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

import ln.application.Application;
import ln.application.ApplicationState;
import ln.base_data.text.Text;
import ln.base_data.text.TextBlock;
import ln.base_data.time.point.UTC_MS;
import ln.imdb.DatabaseType;
import ln.imdb.string.ModelKey;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A first start writes the configuration to the data folder; a second start reads it back instead
 * of building a new one: the HTTP port of the new configuration stays, though the second start
 * asks for another one. A database made from the bundled empty one in the first start is there
 * again in the second, and its administrator is let in; so is he in a copy of it, backed up and
 * restored under a new key as the backup job and the administrator do it. The administrator backs
 * the copy up without an own password and deletes it; REST refusals answer 401; /ericservice refuses,
 * since the stored licence, which the test gives by its own call, grants no ERiC service.
 */
class SarahServerStartConfigTest {

    private static final ModelKey DATABASE = new ModelKey("TEST");
    private static final ModelKey COPY = new ModelKey("TEST_COPY");
    private static final String USER = UserModelInitializer.DEFAULT_USER_NAME.stringValue();
    private static final String PASSWORD = "simsalabim";

    @TempDir
    Path dataDir;

    @Test
    void secondStartReadsStoredConfiguration() throws Exception {
        System.setProperty(SarahServerStart.DATA_DIR_PROPERTY, dataDir.toString());
        try {
            assertEquals(8123, startAndReadHttpPort(8123, () -> {
                assertEricService(false);
                licenseByTheTestsOwnCall();
                createDatabase();
                new IMDBPanelPlainServletImpl().executeUpdatePanelData(DATABASE, Map.of("description", "Testdatenbank"));
            }));
            assertTrue(SystemDatabase.SYSTEM_DB_FILE.isFile());
            assertEquals(8123, startAndReadHttpPort(8124, () -> {
                assertAdministratorIsLetIn(DATABASE);
                // the description of the database's panel is stored with the database
                assertEquals("Testdatenbank", new IMDBPanelPlainServletImpl().executeGetDatabasePanelData(DATABASE).get("description"));
                assertRestRefusalsAre401();
                assertEricService(false);
                backUpAndRestoreAsCopy();
                assertAdministratorIsLetIn(COPY);
                backUpWithoutOwnPasswordAndDelete(COPY);
            }));
        } finally {
            System.clearProperty(SarahServerStart.DATA_DIR_PROPERTY);
            System.clearProperty(SarahServerStart.HTTP_PORT_PROPERTY);
        }
    }

    private interface WhileRunning {

        void run() throws Exception;
    }

    /** The port Jetty listens on in the running start. */
    private static int port;

    private static int startAndReadHttpPort(int httpPortOfNewConfiguration, WhileRunning whileRunning) throws Exception {
        System.setProperty(SarahServerStart.HTTP_PORT_PROPERTY, String.valueOf(httpPortOfNewConfiguration));
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        try {
            SarahServerStart.start(JettyServerManager.createTestComponentBuilder(port));
            assertEquals(ApplicationState.RUNNING, Application.getApplicationState());
            whileRunning.run();
            return ServerConfig.getInstance().getPortsConfig().getHttpPort();
        } finally {
            if (Application.getApplicationState() != ApplicationState.EMPTY) {
                Application.dispose();
            }
        }
    }

    /** As the administrator does it: from the bundled empty database, with the standard backup password. */
    private void createDatabase() throws IOException, ln.imdb.DatabaseException {
        Path file = dataDir.resolve("empty_ln_basis.lnarc");
        try (InputStream in = SarahServerStartConfigTest.class.getResourceAsStream("/com/calnolio/sarah/server/empty_ln_basis.lnarc")) {
            Files.copy(in, file);
        }
        BackupRestoreUtils.restoreModel(file.getFileName().toString(), file.toFile(), DATABASE, EmptyStatusListener.INSTANCE, true,
                ServerConfig.getInstance().getBackupEncryptionConfig().getStandardEncryptionPassword(), DatabaseType.READ);
        assertTrue(IMDBManager.instance().existsDatabase(DATABASE));
    }

    /** As the backup job writes it and the administrator restores it: with the standard backup password. */
    private void backUpAndRestoreAsCopy() throws Exception {
        LoginSecret password = ServerConfig.getInstance().getBackupEncryptionConfig().getStandardEncryptionPassword();
        File backup = BackupRestoreUtils.backupModel("-", DATABASE, dataDir.resolve("backup").toFile(), EmptyStatusListener.INSTANCE, password, false,
                BackupRestoreUtils.BackupType.REAL);
        assertEquals(DATABASE + ".lnarc", backup.getName());
        BackupRestoreUtils.restoreModel(backup.getName(), backup, COPY, EmptyStatusListener.INSTANCE, false, password, DatabaseType.READ);
    }

    /**
     * As the admin client does it: a backup without an own password is written with the standard one and offered
     * for download; then the database is deleted, with its folder.
     */
    private static void backUpWithoutOwnPasswordAndDelete(ModelKey database) throws Exception {
        Session session = TaskManagementJobTest.registerAdministratorSession();
        try {
            // as the server's servlet framework hands a call of the session to the servlet
            GeneralSessionPlainServletImpl servlet = new GeneralSessionPlainServletImpl();
            servlet.init(session);
            servlet.executeBackupModel(database, "backupDownload", null, false);
            FileInfo download = servlet.executeGetDownloadFileInfo("backupDownload");
            assertEquals(database + ".lnarc", download.getFileName());
            assertTrue(download.getSize() > 0);

            File folder = DirectoriesConfig.getCurrentDatabaseDir(database);
            assertTrue(folder.isDirectory());
            new AdminSessionPlainServletImpl().executeDeleteDatabase(database);
            assertFalse(IMDBManager.instance().existsDatabase(database));
            assertFalse(folder.exists());
            assertThrows(ServerAccessException.class, () -> new AdminSessionPlainServletImpl().executeDeleteDatabase(database));
        } finally {
            SessionManager.instance().deregisterCurrentThread(session);
        }
    }

    /** A login to an unknown database and a password change with a wrong old password are refused with 401, not 500. */
    private static void assertRestRefusalsAre401() throws Exception {
        // the web client's first call only fetches its CSRF token cookie
        HttpURLConnection first = post("/rest/session/v1/login", "{}".getBytes(StandardCharsets.UTF_8), Map.of("X-XSRF-TOKEN", "none", "Cookie", "XSRF-TOKEN=none",
                "X-Original-Request-URL", "http://localhost:" + port + "/"));
        assertEquals(401, first.getResponseCode());
        String token = first.getHeaderField("Set-Cookie").replaceFirst("^XSRF-TOKEN=([^;]*).*$", "$1");
        HttpURLConnection login = post("/rest/session/v1/login", ("{\"database\":\"UNKNOWN\",\"user\":\"" + USER + "\",\"password\":\"" + PASSWORD + "\"}").getBytes(StandardCharsets.UTF_8),
                Map.of("X-XSRF-TOKEN", token, "Cookie", "XSRF-TOKEN=" + token));
        assertEquals(401, login.getResponseCode());
        assertTrue(new String(login.getErrorStream().readAllBytes()).contains("UNKNOWN_DATABASE"));

        HttpURLConnection change = post("/rest/changepassword/v1/user/execute?username=" + USER + "&password=0badc0de&newpassword=c0ffee", new byte[0],
                Map.of("X-CalnoLio-Model-Key", DATABASE.toString()));
        assertEquals(401, change.getResponseCode());
    }

    /**
     * The test begins behind the licence check by its own call, as a licensing server's answer would: a licence of
     * all modules (E-Balance among them), stored by the server as it stores an activated licence.
     */
    private static void licenseByTheTestsOwnCall() {
        LicenseController.getInstance().apply(new LicensingResult(new License(LicenseType.FULL_VERSION, EnumSet.allOf(LicenseModule.class),
                Collections.emptySet(), Collections.emptyMap(), TextBlock.valueOf("Test GmbH"), Text.valueOf("C-1"), Text.valueOf("S-1"),
                UTC_MS.valueOf(2026, 1, 1, 0, 0, 0), UTC_MS.valueOf(2030, 12, 31, 0, 0, 0), false, false, false, SwUpdatePolicy.GA,
                10, 10, 10, 10, 10, 10, 10, 10, 10, 10), 1, LicensingState.ACTIVATED, null, null));
    }

    /** /ericservice answers the client's request for its ERiC versions only where the licence grants the service; else it says it is none. */
    private static void assertEricService(boolean licensed) throws Exception {
        ByteArrayOutputStream request = new ByteArrayOutputStream();
        try (GZIPOutputStream gzip = new GZIPOutputStream(request)) {
            gzip.write("<EricRequest type=\"GET_VERSIONS\"/>".getBytes(StandardCharsets.UTF_8));
        }
        HttpURLConnection connection = post("/ericservice", request.toByteArray(), Map.of());
        assertEquals(licensed ? 200 : 400, connection.getResponseCode());
        if (!licensed) {
            assertTrue(new String(connection.getErrorStream().readAllBytes(), StandardCharsets.UTF_8).contains("kein ERiC-Server"));
        }
    }

    private static HttpURLConnection post(String path, byte[] body, Map<String, String> headers) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL("http://localhost:" + port + path).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json");
        headers.forEach(connection::setRequestProperty);
        connection.getOutputStream().write(body);
        return connection;
    }

    /** The user and password are checked against the user model of the database, as a login does. */
    private static void assertAdministratorIsLetIn(ModelKey database) throws Exception {
        assertTrue(IMDBManager.instance().existsDatabase(database));
        Object user = IMDBManager.instance().getBaseIMDB(database).getDatabaseAccessExecutor().execute(new SarahReadAccess(USER, "authorize") {
            @Override
            protected void execute() throws Exception {
                setResult(((ModelRoot) getRoot()).getUserModel().authorize(USER,
                        PlainCredentials.create(database.toString(), USER, PASSWORD, null, SessionHandlingType.ABORT), DatabaseAccessType.READ));
            }
        });
        assertNotNull(user);
    }
}
