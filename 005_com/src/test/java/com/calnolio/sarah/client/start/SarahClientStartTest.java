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

import java.nio.file.Files;
import java.nio.file.Path;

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

            // Unlicensed, the server makes no database with write access; a read one holds the tree too.
            createDatabase(modelKey, DatabaseType.READ);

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
            ServletAccess.get(AdminSessionPlainServlet.class).executeRestoreModel(null, modelKey, true, null, databaseType);
        } finally {
            Application.dispose();
        }
    }
}
