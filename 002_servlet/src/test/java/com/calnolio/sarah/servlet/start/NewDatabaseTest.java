package com.calnolio.sarah.servlet.start;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calnolio.base.io.bytes.RByteTunnel;
import com.calnolio.lisa.doc.embedded.MediaDocumentFile;
import com.calnolio.lisa.doc.html.MediaDocument;
import com.calnolio.lisa.doc.html.ObjectContent;
import com.calnolio.lisa.doc.html.ParagraphBlock;
import com.calnolio.identifiable.database.model.IdentifiableManager;
import com.calnolio.identifiable.database.notification.IdentifiableInsertEvent;
import com.calnolio.identifiable.database.notification.ModelEvent;
import com.calnolio.lisa.license.License;
import com.calnolio.lisa.report.SimpleTableReport;
import com.calnolio.lisa.license.LicenseModule;
import com.calnolio.lisa.license.LicenseType;
import com.calnolio.lisa.license.LicensingResult;
import com.calnolio.lisa.license.SwUpdatePolicy;
import com.calnolio.lisa.license.activation.LicensingState;
import com.calnolio.lisa.security.LoginSecret;
import com.calnolio.lisa.util.Resources;
import com.calnolio.lisa.util.filehandling.FileUtil;
import com.calnolio.lisa.util.status.EmptyStatusListener;
import com.calnolio.lisa.widgets.processlogger.ProcessLogger;
import com.calnolio.permission.SecurityManager;
import com.calnolio.sarah.database.model.ModelRoot;
import com.calnolio.sarah.database.model.task.TaskNode;
import com.calnolio.sarah.database.model.tree.Node;
import com.calnolio.sarah.database.model.tree.TaskableFolderNode;
import com.calnolio.sarah.database.model.tree.TextDocumentNode;
import com.calnolio.sarah.database.model.tree.Tree;
import com.calnolio.sarah.database.model.tree.UrlNode;
import com.calnolio.sarah.database.model.workspace.rql.RQLUtil;
import com.calnolio.sarah.database.modelaccess.NotificationHandler;
import com.calnolio.sarah.database.report.ReportNode;
import com.calnolio.sarah.database.notification.ModelListener;
import com.calnolio.sarah.database.notification.ObjectNotificationKey;
import com.calnolio.sarah.server.communication.servlet.plain.admin.AdminSessionPlainServletImpl;
import com.calnolio.sarah.server.config.server.ServerConfig;
import com.calnolio.sarah.server.config.user.UserModelInitializer;
import com.calnolio.sarah.server.license.LicenseController;
import com.calnolio.sarah.server.modelaccess.BackupRestoreUtils;
import com.calnolio.sarah.server.modelaccess.DatabaseUtils;
import com.calnolio.sarah.server.modelaccess.IMDBManager;
import com.calnolio.sarah.server.modelaccess.SarahWriteAccess;
import com.calnolio.sarah.server.session.Session;
import com.calnolio.sarah.server.session.SessionManager;
import com.calnolio.sarah.server.web.connection.JettyServerManager;
import com.calnolio.sarah.servlet.communication.imdb.servlet.NodeServletImpl;
import com.calnolio.sarah.servlet.communication.imdb.servlet.ReportServletImpl;
import com.calnolio.sarah.servlet.communication.imdb.servlet.changeevent.ChangeEventPanelServletImpl;
import com.calnolio.sarah.servlet.communication.imdb.servlet.task.TaskNodeServletImpl;
import com.calnolio.sarah.servlet.communication.plain.admin.IMDBPanelPlainServletImpl;
import com.calnolio.sarah.shared.SarahKeys;
import com.calnolio.sarah.shared.changeevent.ReportContextContainer;
import com.calnolio.sarah.shared.container.report.ChangeEventReportResultContainer;
import com.calnolio.sarah.shared.container.report.ReportMetaInfo;
import com.calnolio.sarah.shared.datamodel.task.TaskLogContainer;
import com.calnolio.sarah.shared.datamodel.task.TaskNodeUpdateContainer;
import com.calnolio.sarah.shared.datamodel.task.TaskState;
import com.calnolio.sarah.shared.workspace.NodeIDs;
import com.calnolio.user.database.model.UserModelHolder;

import java.io.File;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import ln.application.Application;
import ln.application.ApplicationState;
import ln.base_data.i18n.NameAndAttributes;
import ln.base_data.other.Symbol;
import ln.base_data.text.Name;
import ln.base_data.text.Text;
import ln.base_data.text.TextBlock;
import ln.base_data.time.period.Days;
import ln.base_data.time.point.Date;
import ln.base_data.time.point.UTC_MS;
import ln.imdb.DatabaseType;
import ln.imdb.ModuleIMDB;
import ln.imdb.string.ModelKey;
import ln.imdb.util.TransactionMetaData;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * A database that the administrator makes from the bundled empty one on a licensed server (begun
 * behind the licence check by the test's own call): what it holds, the model changes that reach the
 * listeners of the open clients, its change history through a backup and restore, its
 * transaction list, and a document's update from the client.
 */
class NewDatabaseTest {

    private static final ModelKey DATABASE = new ModelKey("NEW");

    private static Path folder;
    private static Session session;
    private static ModuleIMDB imdb;

    @BeforeAll
    static void start() throws Exception {
        folder = Files.createTempDirectory("sarah-new-database");
        final int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        System.setProperty(SarahServerStart.DATA_DIR_PROPERTY, Files.createDirectories(folder.resolve("data")).toString());
        SarahServerStart.start(JettyServerManager.createTestComponentBuilder(port));
        LicenseController.getInstance().apply(new LicensingResult(new License(LicenseType.FULL_VERSION, EnumSet.allOf(LicenseModule.class),
                Collections.emptySet(), Collections.emptyMap(), TextBlock.valueOf("Test GmbH"), Text.valueOf("C-1"), Text.valueOf("S-1"),
                UTC_MS.valueOf(2026, 1, 1, 0, 0, 0), UTC_MS.valueOf(2030, 12, 31, 0, 0, 0), false, false, true,
                SwUpdatePolicy.GA, 10, 10, 10, 10, 50, 10, 10, 10, 10, 10), 1, LicensingState.ACTIVATED, null, null));
        session = TaskManagementJobTest.registerAdministratorSession();
        new AdminSessionPlainServletImpl().executeRestoreModel(null, DATABASE, true, null, DatabaseType.WRITE);
        imdb = open(DATABASE);
    }

    @AfterAll
    static void stop() throws Exception {
        try {
            if (session != null) {
                SessionManager.instance().deregisterCurrentThread(session);
            }
            if (Application.getApplicationState() != ApplicationState.EMPTY) {
                Application.dispose();
            }
            System.clearProperty(SarahServerStart.DATA_DIR_PROPERTY);
        } finally {
            try (var files = Files.walk(folder)) {
                files.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
            }
        }
    }

    /**
     * The workspaces the client offers, among them a tree whose root folder takes a report, and the
     * corporate design under its fixed object ID with the application frame and the PDF settings.
     */
    @Test
    void newDatabaseOffersWorkspacesCorporateDesignAndReportFolder() throws Exception {
        List<String> workspaces = asDatabaseUser(imdb, () -> {
            List<String> names = new ArrayList<>();
            ModelRoot.current().getWorkspaceManager().getRootFolder().getChildren().forEach(child -> names.add(child.getNameAsString()));
            return names;
        });
        assertTrue(workspaces.containsAll(List.of("Start", "Dokumente", "Aufgaben", "Corporate Design", "Attribute", "Benutzer und Benutzergruppen")),
                workspaces.toString());

        List<Long> corporateDesign = asDatabaseUser(imdb, () -> {
            Tree tree = IdentifiableManager.current().getIdentifiable(SarahKeys.Constants.CorporateDesign.CORPORATE_DESIGN_TREE_OID);
            List<Long> children = new ArrayList<>();
            tree.getRoot().getChildren().forEach(child -> children.add(child.getObjectID()));
            return children;
        });
        assertEquals(List.of(SarahKeys.Constants.CorporateDesign.APPLICATION_FRAME_OID, SarahKeys.Constants.CorporateDesign.PDF_SETTINGS_OID),
                corporateDesign);
        // its user keeps an object ID below those that new objects get
        assertTrue(asDatabaseUser(imdb, () -> UserModelHolder.current().getUserModel().getUser(UserModelInitializer.DEFAULT_USER_NAME.stringValue())
                .getObjectID() < ModelRoot.current().getLastObjectID()));

        long reports = asDatabaseUser(imdb, () -> {
            Node root = documents().getRoot();
            new ReportServletImpl().createReportNode(ReportMetaInfo.RDBMSExport.getID(), root.getObjectID(), Name.valueOf("Export"));
            return root.getChildren().stream().filter(ReportNode.class::isInstance).count();
        });
        assertEquals(1, reports);
    }

    /**
     * A document made in the tree reaches, once, the listeners of the tree (as the tree data model of
     * another client's session listens), when the change is committed.
     */
    @Test
    void nodeCreatedReachesTheListenersOfTheTree() throws Exception {
        long tree = asDatabaseUser(imdb, () -> documents().getObjectID());
        List<ModelEvent> events = new CopyOnWriteArrayList<>();
        ModelListener listener = ModelListener.create("tree of another session", events::add);
        NotificationHandler.getInstance(DATABASE).addModelListener(new ObjectNotificationKey(tree), listener);
        try {
            long documentOID = asDatabaseUser(imdb, () -> {
                TextDocumentNode document = new TextDocumentNode();
                documents().getRoot().addChild(document);
                return document.getObjectID();
            });
            List<ModelEvent> inserts = events.stream().filter(IdentifiableInsertEvent.class::isInstance).toList();
            assertEquals(1, inserts.size(), events.toString());
            assertEquals(documentOID, ((IdentifiableInsertEvent<?, ?, ?>) inserts.get(0)).getInsertedChild().getObjectID());
        } finally {
            NotificationHandler.getInstance(DATABASE).removeModelListener(new ObjectNotificationKey(tree), listener);
        }
    }

    /**
     * A link's creation, naming and address stand in its change history, and in that of the database restored from a
     * backup; a folder made in the client is restored too, and takes a new folder of the type the restored tree offers;
     * a task's log entry keeps its user and its attached files, an empty one restored empty.
     */
    @Test
    void changeHistorySurvivesBackupAndRestore() throws Exception {
        long linkOID = asDatabaseUser(imdb, () -> {
            UrlNode link = new UrlNode();
            documents().getRoot().addChild(link);
            link.setName(Name.valueOf("Verweis"));
            link.setUrl("https://example.org");
            documents().getRoot().addChild(new TaskableFolderNode(Name.valueOf("Belege")));
            return link.getObjectID();
        });
        assertEquals(3, historyRows(imdb, linkOID));
        File offer = Files.writeString(folder.resolve("angebot-sued.txt"), "Angebot Süd").toFile();
        long task = asDatabaseUser(imdb, () -> taskWithLog("Projekt Süd", withFiles(offer, Files.createFile(folder.resolve("leer.txt")).toFile())));

        LoginSecret password = ServerConfig.getInstance().getBackupEncryptionConfig().getStandardEncryptionPassword();
        File backup = BackupRestoreUtils.backupModel("-", DATABASE, folder.resolve("backup").toFile(), EmptyStatusListener.INSTANCE, password, false,
                BackupRestoreUtils.BackupType.REAL);
        ModelKey copy = new ModelKey("NEW_COPY");
        BackupRestoreUtils.restoreModel(backup.getName(), backup, copy, EmptyStatusListener.INSTANCE, false, password, DatabaseType.WRITE);
        assertEquals(3, historyRows(open(copy), linkOID));
        List<String> restoredFolder = asDatabaseUser(open(copy), () -> {
            var folder = documents().getRoot().getChildren().stream().filter(child -> child.getNameAsString().equals("Belege")).findFirst().orElseThrow();
            new NodeServletImpl().createNode(NodeIDs.DIRECTORY_STRUCTURE_TASKABLE_FOLDER, folder.getObjectID(), Name.valueOf("Rechnungen"));
            return folder.getChildren().stream().map(child -> child.getNameAsString()).toList();
        });
        assertEquals(List.of("Rechnungen"), restoredFolder);
        assertEquals(asDatabaseUser(imdb, () -> taskLog(task).getLogCreationUser()), asDatabaseUser(open(copy), () -> taskLog(task).getLogCreationUser()));
        assertEquals(List.of("angebot-sued.txt: Angebot Süd", "leer.txt: "), asDatabaseUser(open(copy), () -> attachedFiles(task)));
    }

    /**
     * The change protocol (report 110, FI basis being licensed) of the documents' tree lists the changes of its nodes:
     * over the whole time at least the report's own making and naming (by the names of the server's change event keys)
     * and the deletion of a document deleted since, none in a time range before them; once the database is stored and
     * loaded again (a backup restored), the rows of the deleted document still name it.
     */
    @Test
    void changeProtocolListsTheChangesOfTheTree() throws Exception {
        long draft = asDatabaseUser(imdb, () -> {
            Node root = documents().getRoot();
            new ReportServletImpl().createReportNode(ReportMetaInfo.SummaChangeEventReport.getID(), root.getObjectID(), Name.valueOf("Protokoll"));
            TextDocumentNode document = new TextDocumentNode();
            root.addChild(document);
            document.setName(Name.valueOf("Entwurf"));
            return document.getObjectID();
        });
        asDatabaseUser(imdb, () -> {
            IdentifiableManager.current().<Node>getIdentifiable(draft).kill();
            return null;
        });
        List<List<Object>> rows = asDatabaseUser(imdb, () -> {
            ReportNode report = protocol();
            Map<String, Object> config = new HashMap<>(Map.of("contextContainer", new ReportContextContainer((byte) 1, List.of(documents().createIdentifiableView()))));
            report.setPanelData(config);
            List<Object> all = changes(report);
            config.putAll(Map.of("fullTime", false, "startTime", Date.today().add(Days.valueOf(-2)), "endTime", Date.today().add(Days.valueOf(-1))));
            report.setPanelData(config);
            return List.of(all, changes(report));
        });
        assertTrue(rows.get(0).containsAll(List.of("CREATE", "EDIT", "KILL")), rows.toString());
        assertEquals(List.of(), rows.get(1));

        LoginSecret password = ServerConfig.getInstance().getBackupEncryptionConfig().getStandardEncryptionPassword();
        File backup = BackupRestoreUtils.backupModel("-", DATABASE, folder.resolve("protocol").toFile(), EmptyStatusListener.INSTANCE, password, false,
                BackupRestoreUtils.BackupType.REAL);
        ModelKey loaded = new ModelKey("NEW_PROTOCOL");
        BackupRestoreUtils.restoreModel(backup.getName(), backup, loaded, EmptyStatusListener.INSTANCE, false, password, DatabaseType.WRITE);
        List<String> names = asDatabaseUser(open(loaded), () -> {
            ReportNode report = protocol();
            report.setPanelData(new HashMap<>(Map.of("fullTime", true)));
            return rows(report).stream().filter(row -> row.getCell(3).getValue().equals(draft)).map(row -> row.getCell(4).getValue().toString()).toList();
        });
        assertTrue(names.size() >= 2 && names.stream().allMatch("Entwurf"::equals), names.toString());
    }

    /**
     * In the new database's task project a task is made in a project folder, as the client's "Neu" makes them; the state
     * change described with a file attached becomes a log entry of the task, and the server keeps the file.
     */
    @Test
    void taskLogKeepsItsAttachedFile() throws Exception {
        File file = Files.writeString(folder.resolve("angebot.txt"), "Angebot Nord").toFile();
        assertEquals(List.of("angebot.txt: Angebot Nord"), asDatabaseUser(imdb, () -> attachedFiles(taskWithLog("Projekt Nord", withFiles(file)))));
    }

    /**
     * A workspace updated through RQL with a name and no attributes keeps the texts stored for it.
     */
    @Test
    void anRQLUpdateWithANameAloneKeepsTheStoredTexts() throws Exception {
        Map<String, Object> texts = asDatabaseUser(imdb, () -> {
            Tree tree = documents();
            ModelRoot.current().getAttributeValueModel().updateAttributeValues(tree, Map.of("uilocale_en", "Documents"));
            RQLUtil.updateNameAndAttributes(tree, NameAndAttributes.valueOf(Name.valueOf("Dokumente")));
            return ModelRoot.current().getAttributeValueModel().getAttributeValueMap(tree);
        });
        assertEquals("Documents", texts.get("uilocale_en"));
    }

    /** A state change's description with the files attached, as the client sends it. */
    private static MediaDocument withFiles(File... files) throws Exception {
        MediaDocument description = MediaDocument.fromString("Angebot fertig", false);
        for (File file : files) {
            MediaDocumentFile attached = new MediaDocumentFile(file);
            attached.setZippedData(FileUtil.zip(file), FileUtil.calculateCheckSum(file));
            description.addBlock(new ParagraphBlock(new ObjectContent(attached)));
        }
        return description;
    }

    /** The name and content of each file attached to the task's first log entry, as the server keeps it. */
    private static List<String> attachedFiles(long task) throws Exception {
        List<String> files = new ArrayList<>();
        for (var it = taskLog(task).getDescription().objectIterator(); it.hasNext();) {
            MediaDocumentFile logFile = (MediaDocumentFile) it.next();
            try (RByteTunnel content = ModelRoot.current().getModelFileManager().readModelFile(logFile.getModelFileName())) {
                files.add(logFile.getOriginalFileName() + ": " + new String(content.readRemaining(), StandardCharsets.UTF_8));
            }
        }
        return files;
    }

    /** A task made in a new project folder of the task project, as the client's "Neu" makes them, whose state change is described. */
    private static long taskWithLog(String folderName, MediaDocument description) throws Exception {
        Node project = ModelRoot.current().getWorkspaceManager().getAllTaskProjectModels().get(0).getRoot();
        new NodeServletImpl().createNode(NodeIDs.TASK_PROJECT_FOLDER, project.getObjectID(), Name.valueOf(folderName));
        Node folder = (Node) project.getChildren().stream().filter(child -> child.getNameAsString().equals(folderName)).findFirst().orElseThrow();
        new TaskNodeServletImpl().createTaskNode(folder.getObjectID(), TaskNodeUpdateContainer.createForStateChange(new TaskState((byte) 0), null));
        long task = folder.getChild(0).getObjectID();
        new TaskNodeServletImpl().updateTaskNode(task, TaskNodeUpdateContainer.createForStateChange(new TaskState((byte) 2), description));
        return task;
    }

    /** The task's first log entry, as its panel gives it to the client. */
    private static TaskLogContainer taskLog(long task) {
        return (TaskLogContainer) ((List<?>) IdentifiableManager.current().<TaskNode>getIdentifiable(task).getPanelData().get("KEY_workLogList")).get(0);
    }

    /** The actions (column "Aktion") of the rows of the change protocol that the report gives the client. */
    private static List<Object> changes(ReportNode report) throws Exception {
        return rows(report).stream().map(row -> row.getCell(6).getValue()).toList();
    }

    /** The rows of the change protocol report. */
    private static List<SimpleTableReport.Row> rows(ReportNode report) throws Exception {
        return ((ChangeEventReportResultContainer) report.getConfig().createReportBuilder(null).generate(ProcessLogger.EMPTY, null))
                .getChangeEventSimpleTableReport().getRows();
    }

    /** The change protocol report "Protokoll" in the documents' tree. */
    private static ReportNode protocol() {
        return (ReportNode) documents().getRoot().getChildren().stream().filter(child -> child.getNameAsString().equals("Protokoll")).findFirst().orElseThrow();
    }

    /** A committed change stands last in the database's transaction list, which the admin client shows. */
    @Test
    void transactionListShowsAChange() throws Exception {
        IMDBPanelPlainServletImpl servlet = new IMDBPanelPlainServletImpl();
        int before = servlet.executeGetLoggedTransactions(imdb.getModuleKey()).size();
        asDatabaseUser(imdb, () -> {
            documents().getRoot().addChild(new TextDocumentNode());
            return null;
        });
        List<TransactionMetaData> logged = servlet.executeGetLoggedTransactions(imdb.getModuleKey());
        assertEquals(before + 1, logged.size());
        assertEquals("COMMITTED", logged.get(logged.size() - 1).getTransactionState());
    }

    /** The client's dialog of a node changes a document's name, row format and symbol (NodeServlet.updateNode). */
    @Test
    void documentIsUpdatedAsTheClientDoes() throws Exception {
        List<Object> document = asDatabaseUser(imdb, () -> {
            TextDocumentNode node = new TextDocumentNode();
            documents().getRoot().addChild(node);
            new NodeServletImpl().updateNode(node.getObjectID(), Name.valueOf("Notiz"), Resources.FORMAT_CONTENT_RED, Symbol.WARNING_16);
            return List.of(node.getNameAsString(), node.getRowFormatID(), node.getSymbol().getIconID());
        });
        assertEquals(List.of("Notiz", Resources.FORMAT_CONTENT_RED, Symbol.WARNING_16.getIconID()), document);
    }

    private static ModuleIMDB open(ModelKey database) throws Exception {
        ModuleIMDB base = IMDBManager.instance().getBaseIMDB(database);
        DatabaseUtils.loadIMDBForExecution(base);
        return base;
    }

    /** The tree for documents and reports of the new database. */
    private static Tree documents() {
        return ModelRoot.current().getWorkspaceManager().getAllWorkspaces(Tree.class).stream()
                .filter(tree -> tree.getNameAsString().equals("Dokumente")).findFirst().orElseThrow();
    }

    /** The rows of the object's change history, as the client reads it. */
    private static int historyRows(ModuleIMDB database, long objectID) throws Exception {
        return asDatabaseUser(database, () -> new ChangeEventPanelServletImpl().readChangeEventReport(objectID, false).getRowCount());
    }

    /** A write access on the database as its user, as the server makes it for a request of the client. */
    @SuppressWarnings("unchecked")
    private static <T> T asDatabaseUser(ModuleIMDB database, Callable<T> work) throws Exception {
        return (T) database.getDatabaseAccessExecutor().execute(SarahWriteAccess.createSarahWriteAccess("Master", "NewDatabaseTest", () -> {
            SecurityManager.attachSecurityManager(UserModelHolder.current().getUserModel()
                    .getUser(UserModelInitializer.DEFAULT_USER_NAME.stringValue()).getSessionUser().createSecurityManager());
            try {
                return work.call();
            } finally {
                SecurityManager.detachSecurityManager();
            }
        }));
    }
}
