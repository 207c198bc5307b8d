package com.calnolio.sarah.client.user;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calnolio.identifiable.shared.datamodel.AttributeNode;
import com.calnolio.identifiable.shared.datamodel.IdentifiableView;
import com.calnolio.identifiable.shared.datamodel.TreeDataNode;
import com.calnolio.lisa.doc.html.MediaDocument;
import com.calnolio.lisa.locale.UILocale;
import com.calnolio.lisa.locale.UILocaleManager.UILocaleSettingID;
import com.calnolio.lisa.locale.uilangueandformatting.ApplicationConfigUILanguageAndFormattingHolder;
import com.calnolio.lisa.report.SimpleTableReport;
import com.calnolio.lisa.security.PasswordSecurity;
import com.calnolio.permission.PermissionStore;
import com.calnolio.sarah.client.SarahClient;
import com.calnolio.sarah.client.communication.SarahAccessBridge;
import com.calnolio.sarah.client.communication.ServerException;
import com.calnolio.sarah.client.communication.framework.datamodel.DataModelAccess;
import com.calnolio.sarah.client.communication.framework.servlet.ServletAccess;
import com.calnolio.sarah.client.start.MailReceiver;
import com.calnolio.sarah.client.start.SarahClientStart;
import com.calnolio.sarah.client.start.ServerProcess;
import com.calnolio.sarah.server.config.user.UserModelInitializer;
import com.calnolio.sarah.shared.communication.datamodel.TreeDMG;
import com.calnolio.sarah.shared.communication.datamodel.UserDataModelGenerator;
import com.calnolio.sarah.shared.communication.datamodel.WorkspaceAccessFilteredDataModelGenerator;
import com.calnolio.sarah.shared.communication.framework.ServerAccessException;
import com.calnolio.sarah.shared.communication.servlet.imdb.DefaultIdentifiableServlet;
import com.calnolio.sarah.shared.communication.servlet.imdb.LockServlet;
import com.calnolio.sarah.shared.communication.servlet.imdb.PanelDataServlet;
import com.calnolio.sarah.shared.communication.servlet.imdb.TaskNodeServlet;
import com.calnolio.sarah.shared.communication.servlet.imdb.UserServlet;
import com.calnolio.sarah.shared.communication.servlet.plain.admin.AdminSessionPlainServlet;
import com.calnolio.sarah.shared.datamodel.TreeDataModel;
import com.calnolio.sarah.shared.datamodel.task.TaskNodeUpdateContainer;
import com.calnolio.sarah.shared.misc.ObjectDataModelGeneratorParameter;
import com.calnolio.user.shared.container.UserAuthenticationProperties;
import com.calnolio.user.shared.datamodel.PasswordSecurityConfiguration;
import com.calnolio.user.shared.datamodel.PeriodicityType;
import com.calnolio.user.shared.datamodel.role.RoleStore;
import com.calnolio.user.shared.datamodel.role.databaseaccess.DatabaseAccessRole;
import com.calnolio.user.shared.datamodel.role.useradministraton.UserAdministrationRole;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import ln.application.Application;
import ln.application.ApplicationState;
import ln.base_data.text.Name;
import ln.base_data.text.NameData;
import ln.base_data.time.interval.DateInterval;
import ln.base_data.time.point.Date;
import ln.base_data.time.point.UTC;
import ln.imdb.DatabaseType;
import ln.imdb.string.ModelKey;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The users of a database, through {@link UserServlet} as the client calls it, against a licensed server of its own
 * (one for the class) with a database the administrator made: created users log in with the typed password, and
 * their edits (welcome page, language, observer, block) are kept.
 */
class UserServletTest {

    private static final String MASTER = UserModelInitializer.DEFAULT_USER_NAME.stringValue();
    private static final ModelKey DATABASE = new ModelKey("USERS");

    @TempDir
    static Path tempDir;

    private static ServerProcess server;
    private static String oldServer;
    private static String oldUserHome;
    private static String oldDatabase;
    /** The mails of the server's mail account. */
    private static BlockingQueue<String> mails;

    @BeforeAll
    static void startServerAndClient() throws Exception {
        server = ServerProcess.startLicensed(tempDir, SarahClient.class);
        oldServer = System.getProperty(SarahClientStart.SERVER_PROPERTY);
        oldUserHome = System.getProperty("user.home");
        oldDatabase = System.getProperty(SarahClientStart.DATABASE_PROPERTY);
        server.waitUntilAnswering();
        while (!server.log().contains("LICENSED")) {
            Thread.sleep(200);
        }
        System.setProperty(SarahClientStart.SERVER_PROPERTY, "http://localhost:" + server.port);
        System.setProperty("user.home", Files.createDirectories(tempDir.resolve("home")).toString());
        System.setProperty(SarahClientStart.DATABASE_PROPERTY, DATABASE.toString());
        createDatabase();
        SarahClientStart.start();
    }

    /** The administrator makes the database from the bundled empty one, as the admin client does, and sets the mail account. */
    private static void createDatabase() throws Exception {
        ServerProcess.runAdministratorApplication();
        try {
            mails = MailReceiver.startForServer(MASTER, "simsalabim");
            ServletAccess.get(AdminSessionPlainServlet.class).executeRestoreModel(null, DATABASE, true, null, DatabaseType.WRITE);
        } finally {
            Application.dispose();
        }
    }

    @AfterAll
    static void stop() throws Exception {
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

    private static void login(String name, String password) throws ServerException {
        SarahAccessBridge.getInstance().login(name, password, DATABASE, null, true);
    }

    /** As NewUserDialogCreator creates one: the typed password secured, a client login, in the users' root folder. */
    private static IdentifiableView create(String name, String password, boolean twoFactor) throws Exception {
        login(MASTER, "simsalabim");
        UserServlet.UserCreationInfo.Builder builder = new UserServlet.UserCreationInfo.Builder();
        builder.setUserName(Name.valueOf(name));
        builder.setPassword(PasswordSecurity.secure(password.toCharArray()));
        builder.setUserRoleStore(new RoleStore(UserAdministrationRole.NO_ACCESS, DatabaseAccessRole.EDITOR));
        builder.setRichClientSelected(true);
        builder.setUiLanguageAndFormattingContainer(new ApplicationConfigUILanguageAndFormattingHolder(UILocale.getDefaultUILocale()));
        builder.setActiveAt(UTC.now());
        builder.setEMail(name.toLowerCase() + "@example.com");
        builder.setUseTwoFactorAuthentication(twoFactor);
        // the user folder is the root's second child, after the groups' folder
        long root = ((TreeDataModel) DataModelAccess.get(UserDataModelGenerator.class)).getRoot().getChild(1).getObjectID();
        return ServletAccess.get(UserServlet.class).createUser(builder.build(), root);
    }

    @Test
    void createdUsersLogInWithTheTypedPassword() throws Exception {
        create("Anna", "Anna-pw-1", false);
        IdentifiableView bernd = create("Bernd", "Bernd-pw-2", true);

        login("Anna", "Anna-pw-1");
        assertTrue(SarahAccessBridge.getInstance().loggedIn());
        // the database access role EDITOR opens the workspace trees, and a file of "Dokumente" may be replaced
        assertTrue(accessibleWorkspaces().contains("Dokumente"));
        assertTrue(ServletAccess.get(LockServlet.class).readHasRightToUploadFile(documentsRoot().getObjectID(), null));
        assertThrows(ServerException.class, () -> login("Anna", "Bernd-pw-2"));
        // with two-factor authentication the password alone is not enough (Bernd has no key yet)
        assertEquals("ACCESS_DENIED", assertThrows(ServerException.class, () -> login("Bernd", "Bernd-pw-2")).getErrorCode());
        // a login name names one user, as the administrators' dialog says
        assertTrue(assertThrows(ServerAccessException.class, () -> create("anna", "Anna-pw-9", false)).getMessage()
                .contains("Es gibt bereits einen Benutzer 'anna'."));
        // and so does the users section's "Umbenennen"
        assertTrue(assertThrows(ServerAccessException.class, () -> ServletAccess.get(DefaultIdentifiableServlet.class)
                .updateIdentifiableName(bernd.getObjectID(), Name.safeValueOf("anna"), false)).getMessage().contains("Es gibt bereits einen Benutzer 'anna'."));
    }

    /**
     * "Forgot login data" mails a new password that must be changed at the login, as the expired-password dialog does,
     * and that is refused as expired after the hours of the password rules; a password set before the period of the rule
     * "change periodically" must be changed at the login too.
     */
    @Test
    void loginDataOfForgotLoginDataMustBeChangedAndExpire() throws Exception {
        create("Erik", "Erik-pw-5", false);
        PasswordSecurityConfiguration rules = ServletAccess.get(UserServlet.class).readPasswordSecurityConfiguration();
        rules.setSendLoginDataAsEMail(true);
        rules.setChangePasswordPeriodically(true);
        rules.setPeriodicityBase(PeriodicityType.DAYS);
        rules.setInterval(1);
        ServletAccess.get(UserServlet.class).updatePasswordSecurityConfiguration(rules);

        login("Erik", forgotPassword("Erik"));
        assertEquals(Date.today(), SarahAccessBridge.getInstance().getVirtualSocket().readSessionInformation().getSessionUser().getPasswordExpirationDate());
        SarahAccessBridge.getInstance().getVirtualSocket().changeUserPassword(null, "Erik-neu-6".toCharArray(), true);
        login("Erik", "Erik-neu-6");
        assertEquals(Date.today().next(), SarahAccessBridge.getInstance().getVirtualSocket().readSessionInformation().getSessionUser().getPasswordExpirationDate());

        login(MASTER, "simsalabim");
        rules.setInterval(0);
        ServletAccess.get(UserServlet.class).updatePasswordSecurityConfiguration(rules);
        login("Erik", "Erik-neu-6");
        assertEquals(Date.today(), SarahAccessBridge.getInstance().getVirtualSocket().readSessionInformation().getSessionUser().getPasswordExpirationDate());
        SarahAccessBridge.getInstance().getVirtualSocket().changeUserPassword(null, "Erik-neu-7".toCharArray(), true);

        login(MASTER, "simsalabim");
        rules.setChangePasswordPeriodically(false);
        rules.setCreateNewUserLoginDataValidDuration(0);
        ServletAccess.get(UserServlet.class).updatePasswordSecurityConfiguration(rules);
        String password = forgotPassword("Erik");
        assertEquals("PASSWORD_EXPIRED", assertThrows(ServerException.class, () -> login("Erik", password)).getErrorCode());
    }

    /** The password dialogs send a new password with the flag first: the current one again is answered with the code they ask for. */
    @Test
    void theCurrentPasswordAgainIsReportedUnchanged() throws Exception {
        create("Frank", "Frank-pw-8", false);
        login("Frank", "Frank-pw-8");
        assertEquals("PasswordUnchanged", assertThrows(ServerAccessException.class, () -> SarahAccessBridge.getInstance().getVirtualSocket()
                .changeUserPassword("Frank-pw-8".toCharArray(), "Frank-pw-8".toCharArray(), true)).getErrorCode());
    }

    /** The login window's "forgot password" with the confirmation code of the first mail: the new password of the second. */
    private static String forgotPassword(String user) throws Exception {
        forgotLoginData("type=forgotpassword&username=" + user);
        String code = MailReceiver.find("lautet:\\s+(\\d+)", mails.poll(20, TimeUnit.SECONDS));
        forgotLoginData("type=validateconfirmationcode&username=" + user + "&confirmationcode=" + code);
        return MailReceiver.find("Kennwort lautet: (\\S+)", mails.poll(20, TimeUnit.SECONDS));
    }

    private static void forgotLoginData(String query) throws Exception {
        HttpResponse<String> response = HttpClient.newHttpClient().send(HttpRequest.newBuilder(
                URI.create("http://localhost:" + server.port + "/forgotlogindata?modelkey=" + DATABASE + "&" + query))
                .POST(HttpRequest.BodyPublishers.noBody()).build(), HttpResponse.BodyHandlers.ofString());
        assertEquals(200, response.statusCode(), response.body());
    }

    @Test
    void userEditsAreKept() throws Exception {
        long clara = create("Clara", "Clara-pw-3", false).getObjectID();
        UserServlet servlet = ServletAccess.get(UserServlet.class);
        servlet.updateWelcomeMediaDocument(clara, MediaDocument.fromString("Willkommen, Clara", false));
        servlet.updateUILanguageAndFormatting(clara, Map.of(UILocaleSettingID.UILanguageChooserKey.name(), "ENGLISH"));
        RoleStore roles = new RoleStore(UserAdministrationRole.NO_ACCESS, DatabaseAccessRole.OBSERVER);
        @SuppressWarnings("unchecked")
        NameData<Name> name = (NameData<Name>) (NameData<?>) Name.valueOf("Clara");
        Map<String, Object> language = servlet.readUILanguageAndFormattingFor(clara);
        servlet.updateUser(clara, Map.of(), name, roles, servlet.readPermissionStore(clara), Map.of("firstName", "Clara"), -1,
                true, true, UTC.now(), false, false, language, new UserAuthenticationProperties(), null);
        assertTrue(servlet.readIsObserver(clara));
        assertEquals("ENGLISH", language.get(UILocaleSettingID.UILanguageChooserKey.name()));

        // Clara logs in, in English, and reads her welcome page
        login("Clara", "Clara-pw-3");
        assertEquals("Willkommen, Clara", ServletAccess.get(UserServlet.class).readWelcomeMediaDocument(clara).toString().trim());
        // as an OBSERVER she reads "Dokumente" but may not change it
        assertTrue(accessibleWorkspaces().contains("Dokumente"));
        assertEquals("Dokumente", documentsRoot().getNameData().toString());
        assertFalse(ServletAccess.get(LockServlet.class).readHasRightToUploadFile(documentsRoot().getObjectID(), null));
        // and the task servlet refuses her a task on one of its nodes
        assertTrue(assertThrows(ServerAccessException.class, () -> ServletAccess.get(TaskNodeServlet.class).createTaskNode(documents(),
                TaskNodeUpdateContainer.createForTaskNodeCreation(Name.valueOf("Aufgabe"), (byte) 0, DateInterval.NIL, Set.of(), List.of(),
                        List.of(), null, documentsRoot()))).getMessage().contains("You do not have permission"));

        // with NO_ACCESS she finds no workspace tree: its section shows the refusal
        login(MASTER, "simsalabim");
        servlet.updateUser(clara, Map.of(), name, new RoleStore(UserAdministrationRole.NO_ACCESS, DatabaseAccessRole.NO_ACCESS),
                servlet.readPermissionStore(clara), Map.of(), -1, true, true, UTC.now(), false, false, language, new UserAuthenticationProperties(), null);
        login("Clara", "Clara-pw-3");
        assertFalse(accessibleWorkspaces().contains("Dokumente"));

        login(MASTER, "simsalabim");
        servlet.updateUser(clara, Map.of(), name, roles, servlet.readPermissionStore(clara), Map.of(), -1, false, true,
                UTC.now(), false, false, language, new UserAuthenticationProperties(), null);
        assertEquals(1, ServletAccess.get(UserServlet.class).readPermanentLockReport().getRowCount());
        assertThrows(ServerException.class, () -> login("Clara", "Clara-pw-3"));
    }

    /** The tree "Dokumente" (its workspace), and the root its section reads. */
    private static long documents() {
        return ((TreeDataModel) DataModelAccess.get(WorkspaceAccessFilteredDataModelGenerator.class)).getRoot().getChildren().stream()
                .filter(workspace -> workspace.getNameData().toString().equals("Dokumente")).findFirst().orElseThrow().getObjectID();
    }

    private static TreeDataNode<?> documentsRoot() {
        return ((TreeDataModel) DataModelAccess.get(TreeDMG.class, new ObjectDataModelGeneratorParameter(TreeDMG.class, documents()))).getRoot();
    }

    /** The workspaces the logged-in user may open, where a workspace's section looks for its own. */
    private static List<String> accessibleWorkspaces() {
        return ((TreeDataModel) DataModelAccess.get(WorkspaceAccessFilteredDataModelGenerator.class)).getRoot().getChildren().stream()
                .map(workspace -> workspace.getNameData().toString()).toList();
    }

    /** The panel data the users section's detail panels read: the overview of the root, and a user's tabs. */
    @Test
    void overviewAndUserDetailsHaveTheirPanelData() throws Exception {
        long dora = create("Dora", "Dora-pw-4", false).getObjectID();
        PanelDataServlet panelData = ServletAccess.get(PanelDataServlet.class);
        Map<String, Object> overview = panelData.readPanelData(((TreeDataModel) DataModelAccess.get(UserDataModelGenerator.class)).getRoot().getObjectID());
        assertTrue(overview.get("administrativeUserAverviewReport") instanceof SimpleTableReport);
        assertTrue(overview.get("databaseUserOverviewReport") instanceof SimpleTableReport);
        assertTrue(((SimpleTableReport) overview.get("sessionUserReport")).getRows().stream()
                .anyMatch(row -> "Dora".equals(String.valueOf(row.getCell(0).getValue()))));

        Map<String, Object> user = panelData.readPanelData(dora);
        assertEquals("dora@example.com", user.get("email_Address"));
        assertTrue(user.get("permissionStore") instanceof PermissionStore);
        assertTrue(user.get("userRole") instanceof RoleStore);
        assertTrue(user.get("modelLocaleKey") instanceof AttributeNode);
        assertTrue(user.containsKey(UILocaleSettingID.UILanguageChooserKey.name()));
    }
}
