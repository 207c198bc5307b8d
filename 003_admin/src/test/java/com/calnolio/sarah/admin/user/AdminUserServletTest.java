package com.calnolio.sarah.admin.user;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calnolio.identifiable.shared.datamodel.IdentifiableView;
import com.calnolio.lisa.locale.UILocaleManager.UILocaleSettingID;
import com.calnolio.lisa.report.SimpleTableReport;
import com.calnolio.lisa.security.PasswordEncoder;
import com.calnolio.sarah.admin.start.SarahAdminClientStart;
import com.calnolio.sarah.client.SarahClient;
import com.calnolio.sarah.client.communication.SarahAccessBridge;
import com.calnolio.sarah.client.communication.ServerException;
import com.calnolio.sarah.client.communication.framework.datamodel.DataModelAccess;
import com.calnolio.sarah.client.communication.framework.servlet.ServletAccess;
import com.calnolio.sarah.client.start.ServerProcess;
import com.calnolio.sarah.server.config.user.UserModelInitializer;
import com.calnolio.sarah.shared.communication.datamodel.AdminUserDataModelGenerator;
import com.calnolio.sarah.shared.communication.framework.ServerAccessException;
import com.calnolio.sarah.shared.communication.servlet.imdb.admin.AdminFolderServlet;
import com.calnolio.sarah.shared.communication.servlet.imdb.admin.AdminMiscServlet;
import com.calnolio.sarah.shared.communication.servlet.imdb.admin.AdminUserServlet;
import com.calnolio.sarah.shared.datamodel.TreeDataModel;
import com.calnolio.user.shared.container.UserAuthenticationProperties;
import com.calnolio.user.shared.misc.UserPermissions.ServerPermissions;
import com.calnolio.user.shared.permission.UserPermissionStore;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ln.application.Application;
import ln.application.ApplicationState;
import ln.base_data.text.Name;
import ln.base_data.text.NameData;
import ln.base_data.time.point.UTC;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The server administrators of the users section, through the servlets as the admin client calls them, against a
 * server of its own (one for the class): created ones log in with the typed password, their details and the
 * folder's open, edits are kept, and a name is given once only.
 */
class AdminUserServletTest {

    private static final String MASTER = UserModelInitializer.DEFAULT_USER_NAME.stringValue();

    @TempDir
    static Path tempDir;

    private static ServerProcess server;
    private static String oldServer;
    private static String oldUserHome;

    @BeforeAll
    static void startServerAndAdminClient() throws Exception {
        server = ServerProcess.start(tempDir, SarahClient.class, SarahAdminClientStart.class, AdminUserServletTest.class);
        oldServer = System.getProperty(SarahAdminClientStart.SERVER_PROPERTY);
        oldUserHome = System.getProperty("user.home");
        server.waitUntilAnswering();
        System.setProperty(SarahAdminClientStart.SERVER_PROPERTY, "http://localhost:" + server.port);
        System.setProperty("user.home", Files.createDirectories(tempDir.resolve("home")).toString());
        SarahAdminClientStart.startWithoutWindows();
    }

    @AfterAll
    static void stop() throws Exception {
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

    /** As NewAdminUserDialogCreator creates one: the typed password encoded, in the folder chosen. */
    private static IdentifiableView create(String name, String password, boolean twoFactor) throws Exception {
        login(MASTER, "simsalabim");
        AdminUserServlet.UserCreationInfo.Builder builder = new AdminUserServlet.UserCreationInfo.Builder();
        builder.setUserName(Name.valueOf(name));
        builder.setPassword(PasswordEncoder.encode(password.toCharArray()));
        builder.setEmail(name + "@example.com");
        builder.setUseTwoFactorAuthentication(twoFactor);
        return ServletAccess.get(AdminUserServlet.class).executeCreateUser(builder.build(), userRootFolder().getObjectID());
    }

    private static IdentifiableView userRootFolder() {
        return ((TreeDataModel) DataModelAccess.get(AdminUserDataModelGenerator.class)).getRoot();
    }

    private static void login(String name, String password) throws ServerException {
        SarahAccessBridge.getInstance().login(name, password, null, null, false);
    }

    @Test
    void createdAdministratorsLogInWithTheTypedPassword() throws Exception {
        create("anna", "Anna-pw-1", false);
        create("bert", "Bert-pw-2", true);

        login("anna", "Anna-pw-1");
        assertTrue(SarahAccessBridge.getInstance().loggedIn());
        login("bert", "Bert-pw-2");
        assertTrue(SarahAccessBridge.getInstance().loggedIn());
        assertThrows(ServerException.class, () -> login("anna", "Bert-pw-2"));
    }

    @Test
    @SuppressWarnings("unchecked")
    void detailsOpenAndEditsAreKept() throws Exception {
        IdentifiableView carl = create("carl", "Carl-pw-3", false);
        Map<String, Object> data = ServletAccess.get(AdminMiscServlet.class).executeGetPanelData(carl.getObjectID());
        assertEquals("carl@example.com", data.get("email_Address"));
        assertEquals(Boolean.FALSE, data.get(ServerPermissions.LicensingPermission.getValue()));
        SimpleTableReport children = (SimpleTableReport) ServletAccess.get(AdminFolderServlet.class)
                .executeGetPanelData(userRootFolder().getObjectID()).get("folderChildrenReport");
        assertTrue(children.getRowCount() >= 2, "rows: " + children.getRowCount());

        // as AdminUserDPSectionModel commits the panel
        Map<String, Object> edited = new HashMap<>(data);
        edited.put("email_Address", "carl@example.org");
        edited.put(ServerPermissions.LicensingPermission.getValue(), true);
        edited.put("ipWhitelist", List.of("127.0.0.1", "0:0:0:0:0:0:0:1"));
        edited.put(UILocaleSettingID.UILanguageChooserKey.name(), "ENGLISH");
        UTC end = UTC.now().add(ln.base_data.time.period.Time.valueOf(48, 0, 0));
        ServletAccess.get(AdminUserServlet.class).executeUpdateUser(carl.getObjectID(), (NameData<Name>) data.get("name"), edited, true, false,
                false, true, end, Map.of(), (UserAuthenticationProperties) data.get("externalAuthenticationData"),
                (UserPermissionStore) data.get("permissionStore"), List.of());

        Map<String, Object> read = ServletAccess.get(AdminMiscServlet.class).executeGetPanelData(carl.getObjectID());
        assertEquals("carl@example.org", read.get("email_Address"));
        assertEquals(Boolean.TRUE, read.get(ServerPermissions.LicensingPermission.getValue()));
        assertEquals(List.of("127.0.0.1", "0:0:0:0:0:0:0:1"), read.get("ipWhitelist"));
        assertEquals(end, read.get("expiryDate"));
        assertEquals("ENGLISH", ServletAccess.get(AdminUserServlet.class).executeReadUILanguageAndFormattingFor(carl.getObjectID())
                .get(UILocaleSettingID.UILanguageChooserKey.name()));
        // the English user logs in and calls the server in his language
        login("carl", "Carl-pw-3");
        assertEquals("carl@example.org", ServletAccess.get(AdminMiscServlet.class).executeGetPanelData(carl.getObjectID()).get("email_Address"));
    }

    @Test
    void aNameIsGivenOnce() throws Exception {
        create("dora", "Dora-pw-4", false);
        ServerAccessException duplicate = assertThrows(ServerAccessException.class, () -> create("Dora", "other", false));
        assertEquals("DuplicateUserName", duplicate.getErrorCode(), duplicate.getMessage());
    }
}
