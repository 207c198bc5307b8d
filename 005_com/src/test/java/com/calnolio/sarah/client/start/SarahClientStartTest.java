package com.calnolio.sarah.client.start;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calnolio.program.ProgramEnvironment;
import com.calnolio.sarah.client.SarahClient;
import com.calnolio.sarah.client.communication.SarahAccessBridge;
import com.calnolio.sarah.client.communication.ServerException;
import com.calnolio.sarah.client.communication.framework.servlet.ServletAccess;
import com.calnolio.sarah.server.config.user.UserModelInitializer;
import com.calnolio.sarah.servlet.start.SarahServerStart;
import com.calnolio.sarah.shared.communication.servlet.plain.admin.AdminSessionPlainServlet;

import java.nio.file.Files;
import java.nio.file.Path;

import ln.application.Application;
import ln.application.ApplicationState;
import ln.imdb.DatabaseType;
import ln.imdb.string.ModelKey;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Starts a server on a free port with a data folder of its own, which is not activated: the licence
 * refuses a new database made from the bundled empty one (as the administrator makes it); the client,
 * run as {@link SarahClientStart} does (without its windows), is refused the login to the database the
 * server does not have. {@link SarahClientLoginTest} logs in on a licensed server.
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
    void unlicensedServerMakesNoDatabaseAndRefusesLoginToIt() throws Exception {
        ServerProcess server = ServerProcess.start(tempDir, SarahClient.class);
        String oldServer = System.getProperty(SarahClientStart.SERVER_PROPERTY);
        String oldUserHome = System.getProperty("user.home");
        String oldDatabase = System.getProperty(SarahClientStart.DATABASE_PROPERTY);
        try {
            server.waitUntilAnswering();
            System.setProperty(SarahClientStart.SERVER_PROPERTY, "http://localhost:" + server.port);
            // The client's configuration file goes below the user's home.
            System.setProperty("user.home", Files.createDirectories(tempDir.resolve("home")).toString());
            System.setProperty(SarahClientStart.DATABASE_PROPERTY, DATABASE);
            ModelKey modelKey = new ModelKey(DATABASE);

            // Unlicensed, the server makes no database: the trees of the bundled empty one need the
            // licence's base module (HierarchyElement.checkLicensed).
            Exception unlicensed = assertThrows(Exception.class, () -> createDatabase(modelKey, DatabaseType.READ));
            assertTrue(String.valueOf(unlicensed.getMessage()).contains("Lizenz"), unlicensed.getMessage());

            SarahClientStart.start();
            SarahAccessBridge bridge = SarahAccessBridge.getInstance();
            // A database the server does not have is refused as such, not with a failure of the server.
            ServerException unknownDatabase = assertThrows(ServerException.class, () -> bridge.login(USER, PASSWORD, modelKey, null, false));
            assertFalse(bridge.loggedIn());
            assertEquals("MODEL_KEY_MISSING", unknownDatabase.getErrorCode(), unknownDatabase.getMessage());
        } finally {
            try {
                if (Application.getApplicationState() != ApplicationState.EMPTY) {
                    Application.dispose();
                }
            } finally {
                ServerProcess.restore(SarahClientStart.SERVER_PROPERTY, oldServer);
                ServerProcess.restore("user.home", oldUserHome);
                ServerProcess.restore(SarahClientStart.DATABASE_PROPERTY, oldDatabase);
                server.stop();
            }
        }
    }

    /**
     * The administrator makes the database from the bundled empty one, as the admin client does; its
     * session is opened at the admin resource (program LNSA), with the client's connection only.
     */
    static void createDatabase(ModelKey modelKey, DatabaseType databaseType) throws Exception {
        ProgramEnvironment.get().executionContext = modelKey.toString();
        ServerProcess.runAdministratorApplication();
        try {
            SarahAccessBridge.getInstance().login(USER, PASSWORD, null, null, false);
            ServletAccess.get(AdminSessionPlainServlet.class).executeRestoreModel(null, modelKey, true, null, databaseType);
        } finally {
            Application.dispose();
        }
    }
}
