/*
 * Tests the administrator servlets end to end against one server process per class, started in a
 * temporary directory. The headless admin client is pointed at that server through a system
 * property, and user.home is moved into the temporary directory. The tests share the server state:
 * users stay created and password rules stay changed for the tests that run later, so each test
 * uses names of its own. A login replaces the client's session, so every servlet call after it
 * runs as the user who logged in last.
 */
package com.calnolio.sarah.admin.user;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calnolio.identifiable.shared.datamodel.IdentifiableView;
import com.calnolio.identifiable.shared.datamodel.TreeDataNode;
import com.calnolio.lisa.locale.UILocaleManager.UILocaleSettingID;
import com.calnolio.lisa.report.SimpleTableReport;
import com.calnolio.lisa.security.PasswordEncoder;
import com.calnolio.sarah.admin.start.SarahAdminClientStart;
import com.calnolio.sarah.client.SarahClient;
import com.calnolio.sarah.client.communication.SarahAccessBridge;
import com.calnolio.sarah.client.communication.ServerException;
import com.calnolio.sarah.client.communication.framework.datamodel.DataModelAccess;
import com.calnolio.sarah.client.communication.framework.servlet.ServletAccess;
import com.calnolio.sarah.client.start.MailReceiver;
import com.calnolio.sarah.client.start.ServerProcess;
import com.calnolio.sarah.server.config.user.UserModelInitializer;
import com.calnolio.sarah.shared.communication.datamodel.AdminUserDataModelGenerator;
import com.calnolio.sarah.shared.communication.framework.ServerAccessException;
import com.calnolio.sarah.shared.communication.servlet.imdb.admin.AdminFolderServlet;
import com.calnolio.sarah.shared.communication.servlet.imdb.admin.AdminMiscServlet;
import com.calnolio.sarah.shared.communication.servlet.imdb.admin.AdminUserServlet;
import com.calnolio.sarah.shared.communication.servlet.plain.admin.AdminSessionPlainServlet;
import com.calnolio.sarah.shared.datamodel.TreeDataModel;
import com.calnolio.user.shared.container.UserAuthenticationProperties;
import com.calnolio.user.shared.datamodel.PasswordSecurityConfiguration;
import com.calnolio.user.shared.datamodel.PeriodicityType;
import com.calnolio.user.shared.misc.UserPermissions.ServerPermissions;
import com.calnolio.user.shared.permission.UserPermissionStore;

import com.warrenstrange.googleauth.GoogleAuthenticator;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import javax.swing.SwingUtilities;

import ln.application.Application;
import ln.application.ApplicationState;
import ln.base_data.text.Name;
import ln.base_data.text.NameData;
import ln.base_data.text.Text;
import ln.base_data.time.point.Date;
import ln.base_data.time.point.UTC;
import ln.mail.MailAccountConfig;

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

    /**
     * The default user the server creates, whom the tests log in as to act as administrator.
     */
    private static final String MASTER = UserModelInitializer.DEFAULT_USER_NAME.stringValue();

    /**
     * Static so that it lives for the whole class, like the static server.
     */
    @TempDir
    static Path tempDir;

    private static ServerProcess server;
    /**
     * The property values from before the tests, which stop puts back.
     */
    private static String oldServer;
    private static String oldUserHome;

    @BeforeAll
    static void startServerAndAdminClient() throws Exception {
        server = ServerProcess.start(tempDir, SarahClient.class, SarahAdminClientStart.class, AdminUserServletTest.class);
        oldServer = System.getProperty(SarahAdminClientStart.SERVER_PROPERTY);
        oldUserHome = System.getProperty("user.home");
        // The client's server property can be set only now, once the port is known and the server
        // answers.
        server.waitUntilAnswering();
        System.setProperty(SarahAdminClientStart.SERVER_PROPERTY, "http://localhost:" + server.port);
        // Anything the client writes under the user's home lands in the temporary directory.
        System.setProperty("user.home", Files.createDirectories(tempDir.resolve("home")).toString());
        // Must come after both properties are set, since the client is started with them.
        SarahAdminClientStart.startWithoutWindows();
    }

    @AfterAll
    static void stop() throws Exception {
        try {
            // Dispose only when an application state exists.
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
        // Logs in as master first, so a test that is logged in as someone else still creates as
        // administrator.
        login(MASTER, "simsalabim");
        // With no folder given, the user goes into the root of the user tree.
        return create(name, password, twoFactor, userRootFolder().getObjectID());
    }

    /**
     * Used directly by callers already logged in as master who need a folder other than the root.
     */
    private static IdentifiableView create(String name, String password, boolean twoFactor, long folder) throws Exception {
        AdminUserServlet.UserCreationInfo.Builder builder = new AdminUserServlet.UserCreationInfo.Builder();
        builder.setUserName(Name.valueOf(name));
        // A null password sends none, which is the login-data-by-mail case; otherwise the password
        // is encoded as the dialog does it.
        builder.setPassword(password == null ? null : PasswordEncoder.encode(password.toCharArray()));
        // The address is built from the name, and the mail tests look for it in the received
        // mails.
        builder.setEmail(name + "@example.com");
        builder.setUseTwoFactorAuthentication(twoFactor);
        return ServletAccess.get(AdminUserServlet.class).executeCreateUser(builder.build(), folder);
    }

    /**
     * The root of the user tree model that the client keeps.
     */
    private static IdentifiableView userRootFolder() {
        return ((TreeDataModel) DataModelAccess.get(AdminUserDataModelGenerator.class)).getRoot();
    }

    private static void login(String name, String password) throws ServerException {
        // No two-factor code is passed; the two-factor test calls the bridge itself when it needs
        // one.
        SarahAccessBridge.getInstance().login(name, password, null, null, false);
    }

    @Test
    void createdAdministratorsLogInWithTheTypedPassword() throws Exception {
        create("anna", "Anna-pw-1", false);
        create("bert", "Bert-pw-2", false);
        // the rule "change periodically" (dialog "Kennwortrichtlinie"): a password is to be changed a week after it was set
        PasswordSecurityConfiguration rules = ServletAccess.get(AdminUserServlet.class).executeReadPasswordSecurityConfiguration();
        // This rule stays in force for the tests that run later.
        rules.setChangePasswordPeriodically(true);
        rules.setPeriodicityBase(PeriodicityType.WEEKS);
        rules.setInterval(1);
        ServletAccess.get(AdminUserServlet.class).executeUpdatePasswordSecurityConfiguration(rules);

        login("anna", "Anna-pw-1");
        assertTrue(SarahAccessBridge.getInstance().loggedIn());
        // The server computes the expiry from the day the password was set, which here is today.
        assertEquals(Date.valueOf(LocalDate.now().plusWeeks(1)),
                SarahAccessBridge.getInstance().getVirtualSocket().readSessionInformation().getSessionUser().getPasswordExpirationDate());
        login("bert", "Bert-pw-2");
        assertTrue(SarahAccessBridge.getInstance().loggedIn());
        // A valid password of another user is refused.
        assertThrows(ServerException.class, () -> login("anna", "Bert-pw-2"));
    }

    /** The user tree that the admin client keeps open is told at once of a new folder and of an administrator made in it. */
    @Test
    void theOpenTreeShowsNewFoldersAndAdministrators() throws Exception {
        login(MASTER, "simsalabim");
        // The same tree instance the client keeps open; awaitNode watches it for the server's
        // updates.
        TreeDataModel tree = DataModelAccess.get(AdminUserDataModelGenerator.class);
        ServletAccess.get(AdminFolderServlet.class).executeCreateUserFolder(Name.valueOf("Team"), tree.getRoot().getObjectID());
        // The new folder reaches the tree asynchronously, so it is polled for.
        long team = awaitNode(tree, "Team").getObjectID();
        // Already logged in as master, so the overload with the folder is used.
        IdentifiableView ida = create("ida", "Ida-pw-9", false, team);
        awaitNode(tree, "ida");
        // and of one renamed as "Umbenennen" renames it, at its place in its folder
        ServletAccess.get(AdminUserServlet.class).executeUpdateUserName(ida.getObjectID(), Name.valueOf("Ida"), false);
        awaitNode(tree, "Ida");
        // a deleted administrator and folder leave their folders
        ServletAccess.get(AdminUserServlet.class).executeDeleteUser(ida.getObjectID());
        // The folder must be empty after the deletion before the folder itself is deleted.
        assertTrue(ServletAccess.get(AdminFolderServlet.class).executeReadChildrenList(team).isEmpty());
        ServletAccess.get(AdminFolderServlet.class).executeDeleteUserFolder(team);
        // The team id is no longer among the root's children.
        assertTrue(ServletAccess.get(AdminFolderServlet.class).executeReadChildrenList(tree.getRoot().getObjectID()).stream().noneMatch(c -> c.getObjectID() == team));
    }

    private static TreeDataNode awaitNode(TreeDataModel tree, String name) throws Exception {
        // Up to 100 tries 200 ms apart, about 20 seconds, before the test fails.
        for (int i = 0; i < 100; i++) {
            // read where the updates are applied, on the event thread
            AtomicReference<TreeDataNode> found = new AtomicReference<>();
            // Matches on the node's name data as a string, so the lookup is case sensitive, which
            // the rename to "Ida" relies on.
            SwingUtilities.invokeAndWait(() -> found.set(tree.getTreeDataNode(n -> name.equals(n.getNameData().toString()))));
            TreeDataNode node = found.get();
            if (node != null) {
                return node;
            }
            Thread.sleep(200);
        }
        throw new AssertionError(name + " not in the open tree");
    }

    /** A new administrator may do what his details give him, no more: the server actions only with their permission. */
    @Test
    @SuppressWarnings("unchecked")
    void serverActionsNeedTheirPermission() throws Exception {
        IdentifiableView hans = create("hans", "Hans-pw-8", false);
        login("hans", "Hans-pw-8");
        // Any exception counts, since the permission is missing.
        assertThrows(Exception.class, () -> ServletAccess.get(AdminSessionPlainServlet.class).executeBlockLogin(Text.valueOf("Wartung")));

        // the administrator gives him the permission in his details
        login(MASTER, "simsalabim");
        // A HashMap copy, so the put below changes only this map.
        Map<String, Object> data = new HashMap<>(ServletAccess.get(AdminMiscServlet.class).executeGetPanelData(hans.getObjectID()));
        data.put(ServerPermissions.ServerActionsPermission.getValue(), true);
        // The name, the authentication data and the permission store are sent back as they were
        // read; only the permission flag differs.
        ServletAccess.get(AdminUserServlet.class).executeUpdateUser(hans.getObjectID(), (NameData<Name>) data.get("name"), data, true, false,
                false, false, UTC.NIL, Map.of(), (UserAuthenticationProperties) data.get("externalAuthenticationData"),
                (UserPermissionStore) data.get("permissionStore"), List.of());
        // A fresh login, so that the session runs as hans now that he has the new permission.
        login("hans", "Hans-pw-8");
        ServletAccess.get(AdminSessionPlainServlet.class).executeBlockLogin(Text.valueOf("Wartung"));
        // Unblocked at once so that the block does not outlast this test.
        ServletAccess.get(AdminSessionPlainServlet.class).executeUnblockLogin();
    }

    @Test
    @SuppressWarnings("unchecked")
    void detailsOpenAndEditsAreKept() throws Exception {
        // create leaves the session logged in as master, so the panel data below is read as
        // administrator.
        IdentifiableView carl = create("carl", "Carl-pw-3", false);
        Map<String, Object> data = ServletAccess.get(AdminMiscServlet.class).executeGetPanelData(carl.getObjectID());
        assertEquals("carl@example.com", data.get("email_Address"));
        // A new administrator starts without the licensing permission.
        assertEquals(Boolean.FALSE, data.get(ServerPermissions.LicensingPermission.getValue()));
        SimpleTableReport children = (SimpleTableReport) ServletAccess.get(AdminFolderServlet.class)
                .executeGetPanelData(userRootFolder().getObjectID()).get("folderChildrenReport");
        // Users from earlier tests share the root folder, so only a lower bound is checked.
        assertTrue(children.getRowCount() >= 2, "rows: " + children.getRowCount());

        // as AdminUserDPSectionModel commits the panel
        Map<String, Object> edited = new HashMap<>(data);
        edited.put("email_Address", "carl@example.org");
        edited.put(ServerPermissions.LicensingPermission.getValue(), true);
        edited.put("ipWhitelist", List.of("127.0.0.1", "0:0:0:0:0:0:0:1"));
        edited.put(UILocaleSettingID.UILanguageChooserKey.name(), "ENGLISH");
        // 48 hours from now; it is compared for equality after the read-back, so the server must
        // keep it exactly.
        UTC end = UTC.now().add(ln.base_data.time.period.Time.valueOf(48, 0, 0));
        ServletAccess.get(AdminUserServlet.class).executeUpdateUser(carl.getObjectID(), (NameData<Name>) data.get("name"), edited, true, false,
                false, true, end, Map.of(), (UserAuthenticationProperties) data.get("externalAuthenticationData"),
                (UserPermissionStore) data.get("permissionStore"), List.of());

        Map<String, Object> read = ServletAccess.get(AdminMiscServlet.class).executeGetPanelData(carl.getObjectID());
        assertEquals("carl@example.org", read.get("email_Address"));
        assertEquals(Boolean.TRUE, read.get(ServerPermissions.LicensingPermission.getValue()));
        assertEquals(List.of("127.0.0.1", "0:0:0:0:0:0:0:1"), read.get("ipWhitelist"));
        assertEquals(end, read.get("expiryDate"));
        // The UI language is read through its own call, not through the panel data.
        assertEquals("ENGLISH", ServletAccess.get(AdminUserServlet.class).executeReadUILanguageAndFormattingFor(carl.getObjectID())
                .get(UILocaleSettingID.UILanguageChooserKey.name()));
        // the English user logs in and calls the server in his language
        login("carl", "Carl-pw-3");
        // Runs under carl's own session now.
        assertEquals("carl@example.org", ServletAccess.get(AdminMiscServlet.class).executeGetPanelData(carl.getObjectID()).get("email_Address"));
    }

    /** A change of the minimum length expires the passwords, as the tab "Kennwortrichtlinie" says; one of the mail setting alone does not. */
    @Test
    void aRuleChangeExpiresThePasswords() throws Exception {
        create("jan", "Jan-pw-10", false);
        AdminUserServlet servlet = ServletAccess.get(AdminUserServlet.class);
        PasswordSecurityConfiguration rules = servlet.executeReadPasswordSecurityConfiguration();
        rules.setSendLoginDataAsEMail(!rules.isSendLoginDataAsEMail());
        // Only the mail flag is changed: jan's login that follows must succeed.
        servlet.executeUpdatePasswordSecurityConfiguration(rules);
        login("jan", "Jan-pw-10");
        login(MASTER, "simsalabim");
        // A longer minimum expires every password, the master's included.
        rules.setMinimumSize(rules.getMinimumSize() + 1);
        servlet.executeUpdatePasswordSecurityConfiguration(rules);
        // the Master's expired too: he sets his password anew, for the other tests
        long master = SarahAccessBridge.getInstance().getVirtualSocket().readSessionInformation().getSessionUser().getObjectID();
        // Set to another password and then back, so the master ends with the password the other
        // tests log in with.
        servlet.executeUpdatePassword(master, PasswordEncoder.encode("Master-pw-0".toCharArray()), false);
        servlet.executeUpdatePassword(master, PasswordEncoder.encode("simsalabim".toCharArray()), false);
        // jan's password, valid before the change, is now expired.
        assertEquals("PASSWORD_EXPIRED", assertThrows(ServerException.class, () -> login("jan", "Jan-pw-10")).getErrorCode());
    }

    @Test
    void aNameIsGivenOnce() throws Exception {
        create("dora", "Dora-pw-4", false);
        // "Dora" differs from "dora" only in case and is still refused.
        ServerAccessException duplicate = assertThrows(ServerAccessException.class, () -> create("Dora", "other", false));
        assertEquals("DuplicateUserName", duplicate.getErrorCode(), duplicate.getMessage());
    }

    /** With login data by mail (the dialog sends no password) and no mail server, the creation is refused and leaves no user: the name stays free. */
    @Test
    void aCreationRefusedForWantOfAMailServerLeavesNoUser() throws Exception {
        login(MASTER, "simsalabim");
        // A mail configuration under which the server refuses a creation that needs mail.
        SarahAccessBridge.getInstance().getVirtualSocket().setServerInfo("eMailAccountConfig",
                new MailAccountConfig(false, "localhost", 25, "server@example.com", false, null, null, false));
        // A null password means the login data goes out by mail.
        ServerAccessException refused = assertThrows(ServerAccessException.class, () -> create("olga", null, false));
        assertTrue(refused.getMessage().contains("Es ist kein E-Mail-Server konfiguriert."), refused.getMessage());
        // After the receiver is started, creating the same name succeeds, which shows the refused
        // creation left no user.
        BlockingQueue<String> mails = MailReceiver.startForServer(MASTER, "simsalabim");
        create("olga", null, false);
        // Waits up to 20 seconds for the mail.
        String mail = mails.poll(20, TimeUnit.SECONDS);
        assertTrue(mail != null && mail.contains("<olga@example.com>"), mail);
    }

    @Test
    void sendPasswordMailsNewLoginData() throws Exception {
        // The receiver is started before the creation so that it catches the mail.
        BlockingQueue<String> mails = MailReceiver.startForServer(MASTER, "simsalabim");
        IdentifiableView emil = create("emil", "Emil-pw-5", false);
        // The panel data reports a mail server as configured.
        assertEquals(Boolean.TRUE, ServletAccess.get(AdminMiscServlet.class).executeGetPanelData(emil.getObjectID()).get("smtpServerConfig"));
        // "Kennwort senden" of the password tab
        ServletAccess.get(AdminUserServlet.class).executeUpdateGenerateNewPasswordAndSendActivationMail(emil.getObjectID(), 24);
        String mail = mails.poll(20, TimeUnit.SECONDS);
        assertTrue(mail != null && mail.contains("<emil@example.com>"), mail);
        // The new password is taken from the mail text by the pattern.
        String password = MailReceiver.find("Kennwort (\\S+) \\(", mail);
        ServerException old = assertThrows(ServerException.class, () -> login("emil", "Emil-pw-5"));
        // The password set at creation is replaced.
        assertEquals("INVALID_USER_OR_PASSWORD", old.getErrorCode());
        // the mailed password is right, and a server user changes it in the login window before logging in
        ServerException mailed = assertThrows(ServerException.class, () -> login("emil", password));
        // PASSWORD_EXPIRED rather than an invalid password shows the mailed one is right and only
        // has to be changed.
        assertEquals("PASSWORD_EXPIRED", mailed.getErrorCode());
    }

    @Test
    void twoFactorUsersLogInWithTheCodeOfTheirAuthenticator() throws Exception {
        BlockingQueue<String> mails = MailReceiver.startForServer(MASTER, "simsalabim");
        // Map.of has no set order; each iteration polls just the mail for its own user and checks
        // the address in it.
        Map<String, String> passwords = Map.of("fritz", "Fritz-pw-6", "gerd", "Gerd-pw-7");
        for (Map.Entry<String, String> user : passwords.entrySet()) {
            create(user.getKey(), user.getValue(), true);
        }
        for (Map.Entry<String, String> user : passwords.entrySet()) {
            // the password tab's "generate key": the new key goes to the user's address
            login(MASTER, "simsalabim");
            ServletAccess.get(AdminUserServlet.class).executeUpdateTwoFactorAuthenticationSecret(user.getKey());
            String mail = mails.poll(20, TimeUnit.SECONDS);
            assertTrue(mail != null && mail.contains("<" + user.getKey() + "@example.com>"), mail);
            ServerException noCode = assertThrows(ServerException.class, () -> login(user.getKey(), user.getValue()));
            // Without a code the password alone is refused with its own error code.
            assertEquals("INVALID_AUTHENTICATION_METHOD", noCode.getErrorCode());
            // The secret in the mail is base32, so the pattern takes A–Z and 2–7, and the current
            // time-based code is computed from it.
            int code = new GoogleAuthenticator().getTotpPassword(MailReceiver.find("Authenticator \\(Benutzer " + user.getKey() + "\\): ([A-Z2-7]+)", mail));
            // Adding 500000 modulo one million gives a different six-digit code: 123456 becomes
            // 623456 and 700000 becomes 200000.
            String wrong = String.format("%06d", (code + 500000) % 1000000);
            ServerException wrongCode = assertThrows(ServerException.class,
                    () -> SarahAccessBridge.getInstance().login(user.getKey(), user.getValue(), null, wrong, false));
            assertEquals("INVALID_PASSWORD", wrongCode.getErrorCode());
            // The right code, zero-padded to six digits; 4821 becomes "004821".
            SarahAccessBridge.getInstance().login(user.getKey(), user.getValue(), null, String.format("%06d", code), false);
            assertTrue(SarahAccessBridge.getInstance().loggedIn());
        }
    }
}
