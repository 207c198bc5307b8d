/*
 * Runs the client servlets end to end in one process. Setup starts a server on a free port,
 * applies a full licence, has an administrator session restore the TEST database and opens a user
 * session through ActorSessionCallback. The tests send AccessRequests through call,
 * callWithAutoUnlock and readDataModel, and execute binds the shared session and its security
 * manager to the thread for each of them. read checks results in the database directly, without a
 * session. Two tests go over HTTP to the port instead, and one disposes and restarts the
 * application, which replaces the shared session.
 */
package com.calnolio.sarah.servlet.actor;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calnolio.base.crypto.Password;
import com.calnolio.http_actor.CreateSessionRequest;
import com.calnolio.http_actor.CreateSessionResponse;
import com.calnolio.identifiable.shared.datamodel.IdentifiableView;
import com.calnolio.identifiable.shared.datamodel.TreeDataNode;
import com.calnolio.lisa.doc.editor.TextTemplate;
import com.calnolio.lisa.doc.html.MediaDocument;
import com.calnolio.lisa.license.License;
import com.calnolio.lisa.license.LicenseModule;
import com.calnolio.lisa.license.LicenseType;
import com.calnolio.lisa.license.LicensingResult;
import com.calnolio.lisa.license.SwUpdatePolicy;
import com.calnolio.lisa.license.activation.LicensingState;
import com.calnolio.lisa.locale.UILocale;
import com.calnolio.lisa.locale.uilangueandformatting.ApplicationConfigUILanguageAndFormattingHolder;
import com.calnolio.lisa.report.SimpleTableReport;
import com.calnolio.permission.UserSecurityManager;
import com.calnolio.sarah.database.model.ModelRoot;
import com.calnolio.sarah.server.communication.servlet.plain.admin.AdminSessionPlainServletImpl;
import com.calnolio.sarah.server.config.SystemDatabase;
import com.calnolio.sarah.server.config.authentication.KerberosAuthenticationConfig;
import com.calnolio.sarah.server.config.server.ServerConfig;
import com.calnolio.sarah.server.config.user.UserModelInitializer;
import com.calnolio.sarah.server.license.LicenseController;
import com.calnolio.sarah.server.modelaccess.IMDBManager;
import com.calnolio.sarah.server.modelaccess.SarahReadAccess;
import com.calnolio.sarah.server.session.CalnoLioClientSession;
import com.calnolio.sarah.server.session.LNSASession;
import com.calnolio.sarah.server.session.Session;
import com.calnolio.sarah.server.session.SessionManager;
import com.calnolio.sarah.server.web.connection.JettyServerManager;
import com.calnolio.sarah.servlet.communication.plain.admin.AdminAuthenticationServletImpl;
import com.calnolio.sarah.servlet.start.SarahServerStart;
import com.calnolio.sarah.servlet.web.CredentialUtil;
import com.calnolio.sarah.servlet.web.session.UploadAccessHandlerFactory;
import com.calnolio.sarah.shared.communication.datamodel.TextTemplateDMG;
import com.calnolio.sarah.shared.communication.datamodel.UserDataModelGenerator;
import com.calnolio.sarah.shared.communication.framework.ServerAccessException;
import com.calnolio.sarah.shared.communication.framework.annotation.MethodKey;
import com.calnolio.sarah.shared.communication.framework.annotation.Servlet;
import com.calnolio.sarah.shared.communication.framework.datamodel.DataModelGenerator;
import com.calnolio.sarah.shared.communication.framework.datamodel.DataModelGeneratorParameter;
import com.calnolio.sarah.shared.communication.framework.internal.AccessRequest;
import com.calnolio.sarah.shared.communication.servlet.imdb.AppsServlet;
import com.calnolio.sarah.shared.communication.servlet.imdb.DefaultIdentifiableServlet;
import com.calnolio.sarah.shared.communication.servlet.imdb.FolderServlet;
import com.calnolio.sarah.shared.communication.servlet.imdb.HTMLEditorServlet;
import com.calnolio.sarah.shared.communication.servlet.imdb.LockServlet;
import com.calnolio.sarah.shared.communication.servlet.imdb.MiscServlet;
import com.calnolio.sarah.shared.communication.servlet.imdb.SarahAttributeModelServlet;
import com.calnolio.sarah.shared.communication.servlet.imdb.UserServlet;
import com.calnolio.sarah.shared.communication.servlet.imdb.WorkspacePanelPermissionServlet;
import com.calnolio.sarah.shared.datamodel.DefaultFolderDataModel;
import com.calnolio.sarah.shared.datamodel.TreeDataModel;
import com.calnolio.sarah.shared.datamodel.attribute.AttributableDimensionType;
import com.calnolio.sarah.shared.datamodel.app.AppsDataModelGenerator;
import com.calnolio.sarah.shared.delayedExecution.DeleteElementsParameter;
import com.calnolio.sarah.shared.misc.TextTemplateDataModelGeneratorParameter;
import com.calnolio.sarah.shared.web.CalnoLioClientRequest;
import com.calnolio.sarah.shared.web.FileContainer;
import com.calnolio.sarah.shared.web.FileContextType;
import com.calnolio.sarah.shared.web.FileTransmissionContext;
import com.calnolio.sarah.shared.web.FileTransmissionType;
import com.calnolio.sarah.shared.web.HTTPContent;
import com.calnolio.sarah.shared.web.SarahResponse;
import com.calnolio.user.database.model.UserModelHolder;
import com.calnolio.user.shared.datamodel.PasswordSecurityConfiguration;
import com.calnolio.user.shared.datamodel.role.RoleStore;
import com.calnolio.user.shared.datamodel.role.databaseaccess.DatabaseAccessRole;
import com.calnolio.user.shared.datamodel.role.useradministraton.UserAdministrationRole;
import com.calnolio.user.shared.misc.SessionUser;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import ln.application.Application;
import ln.application.ApplicationState;
import ln.base_data.other.Symbol;
import ln.base_data.text.Name;
import ln.base_data.i18n.NameAndAttributes;
import ln.base_data.text.Text;
import ln.base_data.text.TextBlock;
import ln.base_data.time.point.UTC;
import ln.base_data.time.point.UTC_MS;
import ln.imdb.DatabaseType;
import ln.imdb.string.ModelKey;
import ln.mail.MailAccountConfig;

import calnolio.service.excel.ExcelVersion;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The servlets that the client calls after login, each through the server's registration: one
 * licensed server (begun behind the licence check by this test's own call) with a database made
 * from the bundled empty one, a session of its user opened as the actor stage opens it, and each
 * call run by that session's servlet lookup, as {@code LegacyServletExecutor} runs it.
 */
class ClientServletsTest {

    /**
     * Model key of the database that setup restores and that every call and read uses.
     */
    private static final String DATABASE = "TEST";

    /**
     * JUnit creates this directory once for the class; a system property makes it the server's
     * data directory.
     */
    @TempDir
    static Path dataDir;
    /**
     * Free port found at setup; the server is built on it and the HTTP tests connect to it.
     */
    private static int port;
    /**
     * User session shared by all tests; openSession replaces it after the application is
     * restarted.
     */
    private static Session session;

    @BeforeAll
    static void startLicensedServerWithDatabase() throws Exception {
        // Port 0 lets the system pick a free port; the socket is closed again so the server can
        // bind that port.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        // Set before the start below, so the server keeps its data under the temporary directory.
        System.setProperty(SarahServerStart.DATA_DIR_PROPERTY, dataDir.toString());
        startLicensedServer();

        // The administrator makes the database from the bundled empty one.
        Session admin = registerAdministratorSession();
        try {
            // Restores the TEST model from the bundled empty one as a write database, while the
            // admin session is registered on this thread.
            new AdminSessionPlainServletImpl().executeRestoreModel(null, new ModelKey(DATABASE), true, null, DatabaseType.WRITE);
        } finally {
            // Deregistered in finally, so the thread is free of the admin session even when the
            // restore throws.
            SessionManager.instance().deregisterCurrentThread(admin);
        }
        openSession();
    }

    private static void startLicensedServer() {
        // The test component builder is given the chosen port for the server.
        SarahServerStart.start(JettyServerManager.createTestComponentBuilder(port));
        // A full licence with every LicenseModule, built directly instead of read from a licence
        // file.
        License license = new License(LicenseType.FULL_VERSION, EnumSet.allOf(LicenseModule.class), Collections.emptySet(),
                Collections.emptyMap(), TextBlock.valueOf("Test GmbH"), Text.valueOf("C-1"), Text.valueOf("S-1"),
                UTC_MS.valueOf(2026, 1, 1, 0, 0, 0), UTC_MS.valueOf(2030, 12, 31, 0, 0, 0), false, false, true,
                SwUpdatePolicy.GA, 10, 10, 10, 10, 50, 10, 10, 10, 10, 10);
        // The licence is applied as an ACTIVATED licensing result, so the server runs licensed
        // without an activation step.
        LicenseController.getInstance().apply(new LicensingResult(license, 1, LicensingState.ACTIVATED, null, null));
    }

    /** A session of the database's user, as the actor stage opens it at the client's login. */
    private static void openSession() throws Exception {
        // The final true asks for a session with database, unlike the false in the refusal test,
        // which asks for one without.
        CreateSessionResponse response = new ActorSessionCallback().createSession(new CreateSessionRequest(DATABASE,
                UserModelInitializer.DEFAULT_USER_NAME.stringValue(), Password.of("simsalabim"), true));
        // A null session ID means the login failed; the response's text is the failure message.
        assertNotNull(response.getSessionID(), response.toString());
        // The session is looked up by the returned ID, so calls can run in it directly without
        // HTTP.
        session = SessionManager.instance().getSession(response.getSessionID());
    }

    /** A session without database for a user name that nobody has, or with a wrong password, is refused. */
    @Test
    void anAdministratorSessionOfAnUnknownUserOrWithAWrongPasswordFails() {
        // A refused login is recognised by the response's text starting with FAILED; a null
        // database asks for a session without one.
        assertTrue(new ActorSessionCallback().createSession(new CreateSessionRequest(null, "Niemand",
                Password.of("simsalabim"), false)).toString().startsWith("FAILED"));
        // The same login with the default user's name but a wrong password.
        assertTrue(new ActorSessionCallback().createSession(new CreateSessionRequest(null,
                UserModelInitializer.DEFAULT_USER_NAME.stringValue(), Password.of("falsch"), false)).toString().startsWith("FAILED"));
    }

    @AfterAll
    static void stop() {
        try {
            // Dispose is skipped when the application is already EMPTY.
            if (Application.getApplicationState() != ApplicationState.EMPTY) {
                Application.dispose();
            }
        } finally {
            // The data directory property is cleared in finally, so it is removed even when
            // dispose throws.
            System.clearProperty(SarahServerStart.DATA_DIR_PROPERTY);
        }
    }

    /**
     * New folders in the workspaces, the root's children read and put in another order, one pasted
     * into another; a new folder in the user's favourites.
     */
    @Test
    @SuppressWarnings("unchecked")
    void foldersAreMadeReadSortedAndPasted() throws Exception {
        // Object ID of the workspace root, read straight from the model instead of through a
        // servlet.
        long root = read(model -> model.getWorkspaceManager().getRootFolder().getObjectID());
        call(FolderServlet.class, "createFolder", FolderServlet.FolderType.DEFAULT_WORKSPACE_FOLDER, NameAndAttributes.valueOf(Name.valueOf("Alpha")), root);
        call(FolderServlet.class, "createFolder", FolderServlet.FolderType.DEFAULT_WORKSPACE_FOLDER, NameAndAttributes.valueOf(Name.valueOf("Beta")), root);
        // The two new folders are expected at the end of the child list, Alpha before Beta, in the
        // order they were made.
        List<IdentifiableView> children = (List<IdentifiableView>) call(MiscServlet.class, "readChildrenList", root);
        IdentifiableView alpha = children.get(children.size() - 2);
        assertEquals("Alpha", alpha.getNameData().toString());
        assertEquals("Beta", children.get(children.size() - 1).getNameData().toString());

        List<IdentifiableView> reversed = new ArrayList<>(children);
        Collections.reverse(reversed);
        // Writes the reversed list as the new child order; the next read must return exactly that
        // order of object IDs.
        call(FolderServlet.class, "executeWritingSortChildren", FolderServlet.AlphabeticallySortType.NOT_SUPPORTED, root, reversed);

        List<IdentifiableView> sorted = (List<IdentifiableView>) call(MiscServlet.class, "readChildrenList", root);
        // Compared by object ID, so two folders of equal name cannot pass for each other.
        assertEquals(reversed.stream().map(IdentifiableView::getObjectID).collect(Collectors.toList()),
                sorted.stream().map(IdentifiableView::getObjectID).collect(Collectors.toList()));

        // a copy of Alpha pasted into Beta
        IdentifiableView beta = children.get(children.size() - 1);
        // The final false makes this a copy, not a cut, so Alpha stays in the root and Beta gets
        // one child named Alpha.
        call(FolderServlet.class, "executeWritingPasteNode", beta, List.of(alpha), false);
        List<IdentifiableView> inBeta = (List<IdentifiableView>) call(MiscServlet.class, "readChildrenList", beta.getObjectID());
        // Beta was empty before, so exactly one child named Alpha must be there now.
        assertEquals(List.of("Alpha"), inBeta.stream().map(view -> view.getNameData().toString()).collect(Collectors.toList()));
        // a folder cut and pasted into itself is refused
        assertThrows(ServerAccessException.class, () -> call(FolderServlet.class, "executeWritingPasteNode", beta, List.of(beta), true));

        // the user's favourites hold folders too
        long favorites = read(model -> model.getUserModel().getUser(UserModelInitializer.DEFAULT_USER_NAME.stringValue()).getFavoriteRootFolder().getObjectID());
        // Favourite folders use FAVORITE_FOLDER with the user's favourite root as parent.
        call(FolderServlet.class, "createFolder", FolderServlet.FolderType.FAVORITE_FOLDER, NameAndAttributes.valueOf(Name.valueOf("Oft")), favorites);
        List<IdentifiableView> favoriteFolders = (List<IdentifiableView>) call(MiscServlet.class, "readChildrenList", favorites);
        // The new favourite folder is expected last among the favourites.
        assertEquals("Oft", favoriteFolders.get(favoriteFolders.size() - 1).getNameData().toString());
    }

    /**
     * A call under a lock with auto-unlock that the server refuses (a folder cut and pasted into itself) still
     * releases the lock, so other clients are not blocked by it.
     */
    @Test
    @SuppressWarnings("unchecked")
    void aRefusedCallWithAutoUnlockReleasesItsLock() throws Exception {
        long root = read(model -> model.getWorkspaceManager().getRootFolder().getObjectID());
        call(FolderServlet.class, "createFolder", FolderServlet.FolderType.DEFAULT_WORKSPACE_FOLDER, NameAndAttributes.valueOf(Name.valueOf("Gesperrt")), root);
        List<IdentifiableView> children = (List<IdentifiableView>) call(MiscServlet.class, "readChildrenList", root);
        IdentifiableView folder = children.get(children.size() - 1);
        // Locks the new folder under the identifier pasteLock; the next line proves that this
        // session holds the lock.
        call(LockServlet.class, "createLockOnObject", folder.getObjectID(), "pasteLock", false);
        assertTrue((Boolean) call(LockServlet.class, "readIsHoldingLock", folder.getObjectID(), "pasteLock"));

        // The paste is sent with pasteLock as lock identifier and auto-unlock on, and the server
        // refuses it because the folder is cut into itself.
        assertThrows(ServerAccessException.class,
                () -> callWithAutoUnlock("pasteLock", FolderServlet.class, "executeWritingPasteNode", folder, List.of(folder), true));
        // The lock is gone after the refused call, which shows that auto-unlock ran although the
        // call threw.
        assertFalse((Boolean) call(LockServlet.class, "readIsHoldingLock", folder.getObjectID(), "pasteLock"));
    }

    /**
     * The administrator's keytab upload with a key for which no file was uploaded (expired or mistyped) is refused
     * and leaves the server's keytab in place.
     */
    @Test
    void aKeytabUploadWithoutAFileKeepsTheKeytab() throws Exception {
        // A keytab file is written first, so the test can see that it is still there after the
        // refused upload.
        File keytab = KerberosAuthenticationConfig.getKeytabFile();
        Files.createDirectories(keytab.toPath().getParent());
        Files.write(keytab.toPath(), "keytab".getBytes(StandardCharsets.UTF_8));
        Session admin = registerAdministratorSession();
        try {
            AdminAuthenticationServletImpl servlet = new AdminAuthenticationServletImpl();
            // The servlet is bound to the admin session before its method is called.
            servlet.init(admin);
            // No upload is stored under noSuchUpload, so the servlet throws IllegalStateException.
            assertThrows(IllegalStateException.class, () -> servlet.executeUploadFile("noSuchUpload"));
            assertTrue(keytab.exists());
        } finally {
            // Deregisters the admin session and deletes the test keytab even when an assertion
            // fails.
            SessionManager.instance().deregisterCurrentThread(admin);
            Files.deleteIfExists(keytab.toPath());
        }
    }

    /**
     * A user group folder made and deleted in the client's user section ("Löschen") leaves the user tree that the
     * section reads.
     */
    @Test
    void aDeletedUserGroupFolderLeavesTheUserTree() throws Exception {
        long groups = read(model -> model.getUserModel().getUserGroupRootFolder().getObjectID());
        call(FolderServlet.class, "createFolder", FolderServlet.FolderType.USER_GROUP_FOLDER, NameAndAttributes.valueOf(Name.valueOf("Teams")), groups);
        // The delete parameter takes tree nodes, so the new folder's node is found by name in the
        // tree the client reads.
        TreeDataNode teams = userGroupTree().getChildren().stream().filter(node -> "Teams".equals(node.getNameData().toString())).findFirst().orElseThrow();
        // Deletes the node as the client's delete action does.
        call(MiscServlet.class, "deleteAndGetNotDeletableViews", new DeleteElementsParameter(List.of(teams)));
        // Checked by object ID, so another folder of the same name could not hide a failed delete.
        assertTrue(userGroupTree().getChildren().stream().noneMatch(node -> node.getObjectID() == teams.getObjectID()));
    }

    /** The folder of the user groups in the user tree, as the client's user section reads it. */
    private static TreeDataNode userGroupTree() throws Exception {
        // The user group folder is expected as the first child of the user tree's root.
        return ((TreeDataModel) readDataModel(new DataModelGeneratorParameter(UserDataModelGenerator.class))).getRoot().getChildren().get(0);
    }

    /**
     * Two new text templates in the template tree, each with its template for the HTML editor, and
     * one renamed.
     */
    @Test
    void textTemplatesAreReadAsATreeAndRenamed() throws Exception {
        long root = read(model -> model.getTextTemplateManager().getTextTemplateRootFolder().getObjectID());
        // Each template is created directly under the template root folder.
        call(HTMLEditorServlet.class, "createTextTemplate", Name.valueOf("Gruss"), root);
        call(HTMLEditorServlet.class, "createTextTemplate", Name.valueOf("Abschied"), root);

        DefaultFolderDataModel model = (DefaultFolderDataModel) readDataModel(
                new TextTemplateDataModelGeneratorParameter(TextTemplateDMG.class, "TextTemplatesDefault"));
        List<TreeDataNode> templates = new ArrayList<>();
        model.getChildren(model.getRoot()).forEachRemaining(templates::add);
        // The tree lists the templates in creation order, Gruss before Abschied.
        assertEquals(List.of("Gruss", "Abschied"), templates.stream().map(node -> node.getNameData().toString()).collect(Collectors.toList()));
        // Each node carries its TextTemplate under the defaultUserObject key.
        assertTrue(templates.get(0).getUserObject("defaultUserObject") instanceof TextTemplate);

        // Renames the second template by its object ID.
        call(DefaultIdentifiableServlet.class, "updateIdentifiableName", templates.get(1).getObjectID(), Name.valueOf("Ende"));
        // The model is read again so the new name comes from the server, not from the nodes read
        // before.
        model = (DefaultFolderDataModel) readDataModel(new TextTemplateDataModelGeneratorParameter(TextTemplateDMG.class, "TextTemplatesDefault"));
        templates.clear();
        model.getChildren(model.getRoot()).forEachRemaining(templates::add);
        assertEquals("Ende", templates.get(1).getNameData().toString());
    }

    /**
     * The users and groups allowed to open a workspace: the database's user among them.
     */
    @Test
    void workspaceAuthorizedUsersAreListed() throws Exception {
        long root = read(model -> model.getWorkspaceManager().getRootFolder().getObjectID());
        // Reads the report for the welcomeSection panel of the workspace root.
        SimpleTableReport report = (SimpleTableReport) call(WorkspacePanelPermissionServlet.class, "readWorkspaceAuthorizedUsers",
                "welcomeSection", root);
        // Counts every user and every user group in the model; the report must have one row for
        // each of them.
        int holders = read(model -> {
            int count = 0;
            // next is only called to advance; the elements themselves are not used.
            for (Iterator<?> it = model.getUserModel().getUserIterator(); it.hasNext(); it.next()) {
                count++;
            }
            for (Iterator<?> it = model.getUserModel().getUserGroupIterator(); it.hasNext(); it.next()) {
                count++;
            }
            return count;
        });
        assertEquals(holders, report.getRowCount());
    }

    /**
     * The apps tree: the database's apps node with its blueprint folders (no app is installed).
     */
    @Test
    void appsAreReadAsATree() throws Exception {
        DefaultFolderDataModel model = (DefaultFolderDataModel) readDataModel(new DataModelGeneratorParameter(AppsDataModelGenerator.class));
        // The tree's root is the database's apps node.
        assertEquals((long) read(model1 -> model1.getApps().getObjectID()), model.getRoot().getObjectID());
        // each root folder once, the archived one inside the standard one
        List<TreeDataNode> folders = new ArrayList<>();
        model.getChildren(model.getRoot()).forEachRemaining(folders::add);
        // Exactly these two folders, in this order, directly under the root; the archived folder
        // sits inside the standard one, so it is not in this list.
        assertEquals(List.of("CalnoLio-Standard-Apps", "Individual-Apps"),
                folders.stream().map(node -> node.getNameData().toString()).collect(Collectors.toList()));
    }

    /**
     * The apps servlet: no executable source to build a blueprint from; an uploaded file that is no
     * program of the app platform is refused as a blueprint, and an update of a folder is refused.
     */
    @Test
    void wrongProgramFileIsRefusedAsBlueprint() throws Exception {
        // A fresh database has no executable sources, so an empty list comes back.
        assertEquals(List.of(), call(AppsServlet.class, "readExecutableSources"));
        long individualApps = read(model -> model.getApps().getOtherBlueprintRootFolder().getObjectID());
        // Bytes that are no app program, stored in the session's upload manager under the key
        // wrongApp as an uploaded file would be.
        byte[] content = "no program".getBytes(StandardCharsets.UTF_8);
        ((CalnoLioClientSession) session).getUploadManager().upload(new FileContainer(new FileTransmissionContext(
                Path.of("wrong.lnapp"), content.length, "wrongApp", FileTransmissionType.Upload, FileContextType.LNApp),
                () -> new ByteArrayInputStream(content)));
        // Making a blueprint from that upload is refused, and the message names the reason.
        ServerAccessException refused = assertThrows(ServerAccessException.class,
                () -> call(AppsServlet.class, "createBlueprint", individualApps, "wrongApp"));
        assertTrue(refused.getMessage().contains("Kein Programm der App-Plattform"), refused.getMessage());
        // The refused blueprint left no child in the individual apps folder.
        assertEquals(0, (int) read(model -> model.getApps().getOtherBlueprintRootFolder().getChildren().size()));
        // The same key used to update a folder that is no blueprint is refused with its own
        // message.
        refused = assertThrows(ServerAccessException.class, () -> call(AppsServlet.class, "updateBlueprintByFile", individualApps, "wrongApp"));
        assertTrue(refused.getMessage().contains("kein Bauplan"), refused.getMessage());
    }

    /**
     * Two new attributes in the library, exported as a workbook for download; an import of values
     * for an object that has no attributes is refused in its report.
     */
    @Test
    void attributesAreMadeExportedAndTheImportReportsWhatItRefused() throws Exception {
        long attributeModel = read(model -> model.getAttributeModel().getObjectID());
        // Two attributes with the keys farbe and nummer, made in the attribute model as the
        // client's library does.
        call(SarahAttributeModelServlet.class, "createAttribute", attributeModel, (byte) 1, "farbe", Name.valueOf("Farbe"), Symbol.CONFIG_16, false);
        call(SarahAttributeModelServlet.class, "createAttribute", attributeModel, (byte) 2, "nummer", Name.valueOf("Nummer"), Symbol.CONFIG_16, false);
        // The names are read back from the model by key.
        assertEquals(List.of("Farbe", "Nummer"), read(model -> List.of(model.getAttributeModel().getAttribute("farbe").getNameAsString(),
                model.getAttributeModel().getAttribute("nummer").getNameAsString())));

        // The export returns a string for the download; it only has to be non-empty.
        String download = (String) call(SarahAttributeModelServlet.class, "executeReadingExportAttributes",
                List.of(AttributableDimensionType.UITYPE_INTERN), ExcelVersion.EXCEL_2007);
        assertFalse(download.isEmpty());

        // Imports a value for the attribute model itself, which has no attributes; the refusal
        // appears in the returned report instead of as an exception.
        MediaDocument report = (MediaDocument) call(SarahAttributeModelServlet.class, "executeWritingImportAttributes",
                Map.of(attributeModel, Map.of("farbe", "rot")), "attribute.xlsx");
        assertTrue(report.toString().contains("kein Element mit Attributen"), report.toString());
    }

    /**
     * A user made with the login data to be sent by mail waits for the activation mailer, which takes it up when the
     * server starts again and loads the database; here, with the mail account on but no mail server listening, it
     * fails to send them and blocks the user with its reason.
     */
    @Test
    void theActivationMailerTakesUpAUserMadeWithLoginDataByMailAtTheNextStart() throws Exception {
        PasswordSecurityConfiguration rules = (PasswordSecurityConfiguration) call(UserServlet.class, "readPasswordSecurityConfiguration");
        // With login data sent by mail, the user created next waits for the activation mailer.
        rules.setSendLoginDataAsEMail(true);
        call(UserServlet.class, "updatePasswordSecurityConfiguration", rules);
        long users = read(model -> model.getUserModel().getUserRootFolder().getObjectID());
        // Greta gets an e-mail address, a rich-client login and the editor role on the database.
        call(UserServlet.class, "createUser", new UserServlet.UserCreationInfo.Builder().setUserName(Name.valueOf("Greta"))
                .setUserRoleStore(new RoleStore(UserAdministrationRole.NO_ACCESS, DatabaseAccessRole.EDITOR)).setRichClientSelected(true)
                .setUiLanguageAndFormattingContainer(new ApplicationConfigUILanguageAndFormattingHolder(UILocale.getDefaultUILocale()))
                .setActiveAt(UTC.now()).setEMail("greta@example.com").build(), users);
        MailAccountConfig mailAccount = ServerConfig.getInstance().getMailAccountConfig();
        int noMailServer;
        // A free port is found and released, so no mail server listens there and sending must
        // fail.
        try (ServerSocket socket = new ServerSocket(0)) {
            noMailServer = socket.getLocalPort();
        }
        // The mail account is switched on and pointed at that port.
        ServerConfig.getInstance().setMailAccountConfig(
                new MailAccountConfig(true, "localhost", noMailServer, "server@example.com", false, null, null, false));

        // The mailer takes users up when the server starts and loads the database, so the
        // application is disposed and started again; the old session is gone, so a new one is
        // opened.
        Application.dispose();
        startLicensedServer();
        openSession();
        SimpleTableReport locked = (SimpleTableReport) call(UserServlet.class, "readPermanentLockReport");
        // The mailer runs on its own, so the lock report is read every 100 ms, at most 100 more
        // times, about ten seconds, until it has a row.
        for (int tries = 0; locked.getRowCount() == 0 && tries < 100; tries++) {
            Thread.sleep(100);
            locked = (SimpleTableReport) call(UserServlet.class, "readPermanentLockReport");
        }
        // Cells 0 and 2 of each row joined by a space: the user's name and the lock reason.
        assertEquals(List.of("Greta Fehler beim automatischen Aktivieren"), locked.getRows().stream()
                .map(row -> row.getCell(0).getValue() + " " + row.getCell(2).getValue()).collect(Collectors.toList()));
        // Puts the previous mail account back for the tests that follow.
        ServerConfig.getInstance().setMailAccountConfig(mailAccount);
    }

    /**
     * A REST read of the base module, whose contract holds no resources (no app is installed), is
     * refused for its missing schema rather than with a NullPointerException.
     */
    @Test
    void restReadOfTheBaseModuleIsRefusedForItsMissingSchema() throws Exception {
        // HTTP GET on the server's REST path for the TEST database, module 0 and the resource
        // workspaces.
        HttpURLConnection connection = (HttpURLConnection) new URL("http://localhost:" + port + "/res/" + DATABASE + "/0/workspaces").openConnection();
        // Basic authentication: the default user's name and password joined by a colon,
        // Base64-encoded.
        connection.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString(
                (UserModelInitializer.DEFAULT_USER_NAME.stringValue() + ":simsalabim").getBytes(StandardCharsets.UTF_8)));
        try {
            int code = connection.getResponseCode();
            // For an error status getInputStream throws, so the error stream is read when there is
            // one.
            String body = new String(connection.getErrorStream() == null ? connection.getInputStream().readAllBytes()
                    : connection.getErrorStream().readAllBytes(), StandardCharsets.UTF_8);
            // The missing schema must end as status 400 with a body that names it.
            assertEquals(400, code, body);
            assertTrue(body.contains("no schema element found"), body);
        } finally {
            connection.disconnect();
        }
    }

    /** A salt request without a token, as a client that knows none sends it, is answered without one. */
    @Test
    void aSaltRequestWithoutTokenIsAnsweredWithoutToken() throws Exception {
        String user = UserModelInitializer.DEFAULT_USER_NAME.stringValue();
        // An empty client request whose only setting is the token flag; its HTTP content becomes
        // the POST body.
        CalnoLioClientRequest request = new CalnoLioClientRequest(null, null, null, null, null);
        request.setIgnoreToken(true);
        HTTPContent content = request.createHTTPContent();
        // requestsalt in the URL makes it a salt request; model key and user name are URL
        // properties, as createAccessRequest reads them.
        HttpURLConnection connection = (HttpURLConnection) new URL("http://localhost:" + port + "/LNFCResource?requestsalt&modelkey="
                + DATABASE + "&username=" + user).openConnection();
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", content.getHTTPContentType());
        connection.getOutputStream().write(content.getHTTPContent());
        try {
            // The response is parsed from the stream and must not be an error.
            SarahResponse response = SarahResponse.createFromStream(connection.getInputStream(), connection.getContentType(), true);
            assertFalse(response.isError(), response.getTranslatedErrorMessage());
            // The bytes returned must equal the salt read directly for the same user and database.
            assertArrayEquals(CredentialUtil.getSaltOfUser(new ModelKey(DATABASE), user), (byte[]) response.getObjectContent());
        } finally {
            connection.disconnect();
        }
    }

    /**
     * Calls the servlet method of the given name (and number of arguments) in the user's session.
     */
    static Object call(Class<?> servlet, String methodName, Object... args) throws Exception {
        // A plain call has no lock identifier, so auto-unlock is off.
        return callWithAutoUnlock(null, servlet, methodName, args);
    }

    /**
     * Like {@link #call}, keyed by the given lock identifier with auto-unlock, as the client's lock proxy calls;
     * without an identifier a plain call.
     */
    static Object callWithAutoUnlock(String lockIdentifier, Class<?> servlet, String methodName, Object... args) throws Exception {
        // Takes the first public method with that name and argument count; overloads with the same
        // count are not told apart by argument type.
        Method method = Arrays.stream(servlet.getMethods())
                .filter(m -> m.getName().equals(methodName) && m.getParameterCount() == args.length)
                .findFirst().orElseThrow();
        // Servlet key from the class's Servlet annotation and method key from the method's
        // MethodKey annotation, as the client sends them; auto-unlock is on exactly when a lock
        // identifier is given.
        return execute(new AccessRequest(AccessRequest.Type.SERVLET, servlet.getAnnotation(Servlet.class).value(),
                method.getAnnotation(MethodKey.class).value(), lockIdentifier, lockIdentifier != null, args));
    }

    private static Object execute(AccessRequest request) throws Exception {
        // The session is registered on this thread and its security manager attached, so the call
        // runs as that session's user.
        SessionManager.instance().registerCurrentThread(session);
        com.calnolio.permission.SecurityManager.attachSecurityManager(session.getSecurityManager());
        try {
            return ((CalnoLioClientSession) session).executeRequest(request);
        } finally {
            // Both are undone in finally, so a failing call does not leave the session on the
            // thread for the next test.
            SessionManager.unregisterCurrentThreadIfPossible(session);
            com.calnolio.permission.SecurityManager.detachSecurityManager();
        }
    }

    /**
     * The data model of the generator that the parameter names, from the user's session.
     */
    static Object readDataModel(DataModelGeneratorParameter parameter) throws Exception {
        // The method key of executeReadingDataModel comes from its annotation; the generator is
        // chosen by the parameter's class key.
        int readKey = DataModelGenerator.class.getMethod("executeReadingDataModel", DataModelGeneratorParameter.class)
                .getAnnotation(MethodKey.class).value();
        return execute(new AccessRequest(AccessRequest.Type.DATA_MODEL_GENERATOR, parameter.getClassKey(), readKey, null, false, parameter));
    }

    /**
     * A value read from the test database's model.
     */
    static <T> T read(Function<ModelRoot, T> reader) throws Exception {
        // Runs a read access on the TEST database without any session; the reader gets the model
        // root and its value becomes the access's result.
        return IMDBManager.instance().getBaseIMDB(new ModelKey(DATABASE)).getDatabaseAccessExecutor()
                .execute(new SarahReadAccess<T>("ClientServletsTest", "read") {
                    @Override
                    protected void execute() {
                        setResult(reader.apply((ModelRoot) getRoot()));
                    }
                });
    }

    private static Session registerAdministratorSession() throws Exception {
        // One-element array, so the lambda can hand the session out.
        Session[] admin = new Session[1];
        // The default user's session user and security manager are taken inside a read access on
        // the user database.
        SystemDatabase.executeReadAccessOnUserIMDB(() -> {
            SessionUser sessionUser = UserModelHolder.current().getUserModel()
                    .getUser(UserModelInitializer.DEFAULT_USER_NAME.stringValue()).getSessionUser();
            UserSecurityManager securityManager = sessionUser.createSecurityManager();
            // An LNSASession, with no database, and the upload handler for such sessions.
            admin[0] = LNSASession.create(sessionUser, "clientServletsTest", securityManager, UploadAccessHandlerFactory.createForLNSASession());
        });
        // Registered on the calling thread; every caller deregisters it in finally.
        SessionManager.instance().registerCurrentThread(admin[0]);
        return admin[0];
    }
}
