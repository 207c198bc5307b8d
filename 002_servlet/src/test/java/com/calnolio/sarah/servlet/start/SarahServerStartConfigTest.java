package com.calnolio.sarah.servlet.start;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calnolio.lisa.security.LoginSecret;
import com.calnolio.lisa.util.status.EmptyStatusListener;
import com.calnolio.lisa.web.shared.PlainCredentials;
import com.calnolio.lisa.web.shared.SessionHandlingType;
import com.calnolio.sarah.database.model.ModelRoot;
import com.calnolio.sarah.server.config.SystemDatabase;
import com.calnolio.sarah.server.config.server.ServerConfig;
import com.calnolio.sarah.server.config.user.UserModelInitializer;
import com.calnolio.sarah.server.modelaccess.BackupRestoreUtils;
import com.calnolio.sarah.server.modelaccess.IMDBManager;
import com.calnolio.sarah.server.modelaccess.SarahReadAccess;
import com.calnolio.sarah.server.web.connection.JettyServerManager;
import com.calnolio.user.server.DatabaseAccessType;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;

import ln.application.Application;
import ln.application.ApplicationState;
import ln.imdb.DatabaseType;
import ln.imdb.string.ModelKey;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A first start writes the configuration to the data folder; a second start reads it back instead
 * of building a new one: the HTTP port of the new configuration stays, though the second start
 * asks for another one. A database made from the bundled empty one in the first start is there
 * again in the second, and its administrator is let in; so is he in a copy of it, backed up and
 * restored under a new key as the backup job and the administrator do it.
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
            assertEquals(8123, startAndReadHttpPort(8123, this::createDatabase));
            assertTrue(SystemDatabase.SYSTEM_DB_FILE.isFile());
            assertEquals(8123, startAndReadHttpPort(8124, () -> {
                assertAdministratorIsLetIn(DATABASE);
                backUpAndRestoreAsCopy();
                assertAdministratorIsLetIn(COPY);
            }));
        } finally {
            System.clearProperty(SarahServerStart.DATA_DIR_PROPERTY);
            System.clearProperty(SarahServerStart.HTTP_PORT_PROPERTY);
        }
    }

    private interface WhileRunning {

        void run() throws Exception;
    }

    private static int startAndReadHttpPort(int httpPortOfNewConfiguration, WhileRunning whileRunning) throws Exception {
        System.setProperty(SarahServerStart.HTTP_PORT_PROPERTY, String.valueOf(httpPortOfNewConfiguration));
        final int port;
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
