package com.calnolio.sarah.client.start;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calnolio.identifiable.shared.datamodel.TreeDataNode;
import com.calnolio.sarah.client.SarahClient;
import com.calnolio.sarah.client.SarahClientExtendedState;
import com.calnolio.sarah.client.communication.SarahAccessBridge;
import com.calnolio.sarah.client.communication.ServerException;
import com.calnolio.sarah.client.communication.framework.datamodel.DataModelAccess;
import com.calnolio.sarah.client.communication.framework.servlet.ServletAccess;
import com.calnolio.sarah.client.misc.SarahClientWorkspaceViewModel;
import com.calnolio.sarah.server.config.user.UserModelInitializer;
import com.calnolio.sarah.shared.communication.datamodel.WorkspaceAccessFilteredDataModelGenerator;
import com.calnolio.sarah.shared.communication.datamodel.WorkspaceLicenseFilteredDataModelGenerator;
import com.calnolio.sarah.shared.communication.framework.ServerAccessException;
import com.calnolio.sarah.shared.communication.servlet.imdb.TreeServlet;
import com.calnolio.sarah.shared.communication.servlet.plain.GeneralSessionPlainServlet;
import com.calnolio.sarah.shared.datamodel.TreeDataModel;
import com.calnolio.sarah.shared.misc.ModelSessionKey;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;

import ln.application.Application;
import ln.application.ApplicationState;
import ln.base_data.text.Name;
import ln.imdb.DatabaseType;
import ln.imdb.string.ModelKey;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The client (started as {@link SarahClientStart} does, without its windows) against a licensed server of its own:
 * the user of a new database logs in as the login window does (a wrong password is refused; after a logoff, again), through the login listeners of the client, and the
 * main menu shows the workspaces of the database; once the server ended the session, the next call leads to the login and
 * is not reported.
 */
class SarahClientLoginTest {

    private static final String USER = UserModelInitializer.DEFAULT_USER_NAME.stringValue();

    @TempDir
    Path tempDir;

    @Test
    void userLogsInAndTheMainMenuShowsTheWorkspacesOfTheDatabase() throws Exception {
        ServerProcess server = ServerProcess.startLicensed(tempDir, SarahClient.class);
        String oldServer = System.getProperty(SarahClientStart.SERVER_PROPERTY);
        String oldUserHome = System.getProperty("user.home");
        String oldDatabase = System.getProperty(SarahClientStart.DATABASE_PROPERTY);
        try {
            server.waitUntilAnswering();
            while (!server.log().contains("LICENSED")) {
                Thread.sleep(200);
            }
            System.setProperty(SarahClientStart.SERVER_PROPERTY, "http://localhost:" + server.port);
            System.setProperty("user.home", Files.createDirectories(tempDir.resolve("home")).toString());
            System.setProperty(SarahClientStart.DATABASE_PROPERTY, "CLIENT");
            ModelKey modelKey = new ModelKey("CLIENT");
            SarahClientStartTest.createDatabase(modelKey, DatabaseType.WRITE);

            SarahClientStart.start();
            SarahAccessBridge bridge = SarahAccessBridge.getInstance();
            assertThrows(ServerException.class, () -> bridge.login(USER, "simsalabim" + "x", modelKey, null, false));
            assertFalse(bridge.loggedIn());
            bridge.login(USER, "simsalabim", modelKey, null, false);
            assertTrue(bridge.loggedIn());
            assertEquals(USER, bridge.getUser().getLoginName());

            // a workspace of the database, made as a user of the workspace manager makes it
            long rootFolder = ((TreeDataModel) DataModelAccess.get(WorkspaceAccessFilteredDataModelGenerator.class)).getRoot().getObjectID();
            ServletAccess.get(TreeServlet.class).createTree(rootFolder, Name.valueOf("Kunden"));

            // what the main menu (ModelClientMainMenuContext) shows
            TreeDataNode<?> menuRoot = SarahClientWorkspaceViewModel.getOrCreateActivatedSarahClientWorkspaceViewModel(
                    (TreeDataModel) DataModelAccess.get(WorkspaceLicenseFilteredDataModelGenerator.class)).getRoot();
            List<String> workspaces = menuRoot.getChildren().stream().map(child -> child.getNameData().toString()).collect(Collectors.toList());
            assertTrue(workspaces.contains("Kunden"), workspaces.toString());

            // the logoff (as the client does when it stops) ends the session: the next login of the user is not refused
            bridge.logoff();
            assertDoesNotThrow(() -> bridge.login(USER, "simsalabim", modelKey, null, false));

            // a session the server ended is refused at the next call: the client is logged out to the login (a
            // restart), and the call that ran into it is not reported a second time (it neither answers nor fails)
            try {
                ServletAccess.get(GeneralSessionPlainServlet.class).executeKillModelSession(
                        new ModelSessionKey(modelKey, bridge.getVirtualSocket().getSessionID(), null));
            } catch (ServerAccessException ended) {
                // the call that ends its own session is answered with the session's end
            }
            AtomicReference<Throwable> reported = new AtomicReference<>();
            Thread call = new Thread(() -> {
                try {
                    ServletAccess.get(GeneralSessionPlainServlet.class).executeIsLoginBlocked();
                } catch (Throwable e) {
                    reported.set(e);
                }
            });
            call.setDaemon(true);
            call.start();
            for (int i = 0; i < 600 && !Application.hasExtendedState(SarahClientExtendedState.RESTARTING); i++) {
                Thread.sleep(100);
            }
            assertTrue(Application.hasExtendedState(SarahClientExtendedState.RESTARTING));
            call.join(3_000);
            assertNull(reported.get());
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
}
