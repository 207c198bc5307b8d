/*
 * Integration test of jobs on a licensed server's database against a real PostgreSQL cluster that
 * the test creates and starts inside a temporary folder. The start method runs the steps in a
 * fixed order: it prepares the folder, starts PostgreSQL, starts the server with its data
 * directory in the same folder, applies a full licence, registers an administrator session, then
 * restores the JOBS model and loads its database. The tests share folder, pgPort, session and
 * imdb, and they reach the database through servlets or through asDatabaseUser. The stop method
 * shuts everything down and always deletes the folder.
 */
package com.calnolio.sarah.servlet.start;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.base.node.DOMImportExportHandler;
import com.calnolio.common.dom.taskmanagement.elements.BackupJobElement;
import com.calnolio.common.dom.taskmanagement.elements.JobExecutionGroupElement;
import com.calnolio.common.dom.taskmanagement.elements.JobExecutionTrigger;
import com.calnolio.common.dom.taskmanagement.elements.JobMapElement;
import com.calnolio.common.dom.taskmanagement.elements.RDBMSExportJobElement;
import com.calnolio.common.dom.taskmanagement.elements.TaskManagement;
import com.calnolio.common.dom.taskmanagement.xml.TaskManagementXMLStreamHandler;
import com.calnolio.identifiable.database.model.IdentifiableManager;
import com.calnolio.identifiable.server.modelaccess.IllegalUserActionException;
import com.calnolio.lisa.license.License;
import com.calnolio.lisa.license.LicenseModule;
import com.calnolio.lisa.license.LicenseType;
import com.calnolio.lisa.license.LicensingResult;
import com.calnolio.lisa.license.SwUpdatePolicy;
import com.calnolio.lisa.widgets.processlogger.ProcessLogger;
import com.calnolio.lisa.license.activation.LicensingState;
import com.calnolio.permission.SecurityManager;
import com.calnolio.sarah.database.model.ModelRoot;
import com.calnolio.sarah.database.model.tree.Node;
import com.calnolio.sarah.database.model.tree.Tree;
import com.calnolio.sarah.database.report.ReportNode;
import com.calnolio.sarah.server.communication.servlet.plain.RDBMSExportPlainServletImpl;
import com.calnolio.sarah.server.communication.servlet.plain.admin.AdminSessionPlainServletImpl;
import com.calnolio.sarah.server.communication.servlet.plain.admin.TaskManagementPlainServletImpl;
import com.calnolio.sarah.server.config.user.UserModelInitializer;
import com.calnolio.sarah.server.license.LicenseController;
import com.calnolio.sarah.server.modelaccess.DatabaseUtils;
import com.calnolio.sarah.server.modelaccess.IMDBManager;
import com.calnolio.sarah.server.modelaccess.SarahWriteAccess;
import com.calnolio.sarah.server.session.Session;
import com.calnolio.sarah.server.session.SessionManager;
import com.calnolio.sarah.server.task.taskmanagement.TaskManagementConfig;
import com.calnolio.sarah.server.web.connection.JettyServerManager;
import com.calnolio.sarah.servlet.communication.imdb.servlet.app.YouniversalAppsServletImpl;
import com.calnolio.sarah.shared.container.report.ExceptionReportResultContainer;
import com.calnolio.sarah.shared.container.report.RDBMSExportResultContainer;
import com.calnolio.sarah.shared.container.report.ReportMetaInfo;
import com.calnolio.sarah.shared.container.report.ReportResultContainer;
import com.calnolio.sarah.shared.taskmanagement.JobExecutionState;
import com.calnolio.user.database.model.UserModelHolder;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.PosixFilePermissions;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import ln.application.Application;
import ln.application.ApplicationState;
import ln.base_data.text.Name;
import ln.base_data.text.Text;
import ln.base_data.text.TextBlock;
import ln.base_data.time.point.UTC_MS;
import ln.imdb.DatabaseType;
import ln.imdb.ModuleIMDB;
import ln.imdb.string.ModelKey;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Jobs on a database of a licensed server (begun behind the licence check by the test's own call):
 * the RDBMS export against a PostgreSQL server that the test starts on this machine (the installed
 * binaries; as root, as the user postgres), with the task management's connection test, a backup
 * job that fails, and the refusal of an app that the app platform does not have.
 */
class LicensedDatabaseJobsTest {

    /**
     * Serves as the PostgreSQL superuser created by initdb and as the JDBC user in every
     * connection the test opens.
     */
    private static final String USER = "sarah";
    /**
     * Written to the pw file for initdb, so only this exact password authenticates; tests append
     * "x" to it to get a refused login.
     */
    private static final String PASSWORD = "export-secret";

    /**
     * Holds the pw file, the cluster in pg, pg.log, the helper's out file, the server's data
     * directory and the backup-file; stop deletes it recursively.
     */
    private static Path folder;
    private static int pgPort;
    private static Session session;
    private static ModuleIMDB imdb;

    @BeforeAll
    static void start() throws Exception {
        folder = Files.createTempDirectory("sarah-jobs");
        // The folder is opened to all users because, when the test runs as root, PostgreSQL runs
        // as the postgres user and must create the cluster and its Unix socket (-k folder) in it.
        Files.setPosixFilePermissions(folder, PosixFilePermissions.fromString("rwxrwxrwx"));
        // The file must be readable by the postgres user, since initdb reads the superuser
        // password from it through --pwfile.
        Files.setPosixFilePermissions(Files.writeString(folder.resolve("pw"), PASSWORD), PosixFilePermissions.fromString("rw-r--r--"));
        // The system property sarah.test.pgPort can fix the port; otherwise 0 asks the OS for a
        // free one. The socket is closed before PostgreSQL starts so that PostgreSQL can bind the
        // port itself.
        try (ServerSocket socket = new ServerSocket(Integer.getInteger("sarah.test.pgPort", 0))) {
            pgPort = socket.getLocalPort();
        }
        // scram-sha-256 authentication makes PostgreSQL check the password, which the
        // wrong-password assertions depend on.
        postgres("initdb", "-D", folder.resolve("pg").toString(), "-U", USER, "--pwfile=" + folder.resolve("pw"), "-A", "scram-sha-256");
        // -w makes pg_ctl wait until the server accepts connections; the -o options set the port,
        // put the Unix socket in the folder and allow only localhost TCP connections.
        postgres("pg_ctl", "-D", folder.resolve("pg").toString(), "-w", "-l", folder.resolve("pg.log").toString(),
                "-o", "-p " + pgPort + " -k " + folder + " -c listen_addresses=localhost", "start");

        final int port;
        // The same free-port trick is used for the Jetty server that the server start builds.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        // The data directory property must be set before SarahServerStart.start reads it; stop
        // clears it again.
        System.setProperty(SarahServerStart.DATA_DIR_PROPERTY, Files.createDirectories(folder.resolve("data")).toString());
        SarahServerStart.start(JettyServerManager.createTestComponentBuilder(port));
        // A full-version licence with every LicenseModule, so that licence-checked features such
        // as the RDBMS export and the task management are available.
        License license = new License(LicenseType.FULL_VERSION, EnumSet.allOf(LicenseModule.class), Collections.emptySet(),
                Collections.emptyMap(), TextBlock.valueOf("Test GmbH"), Text.valueOf("C-1"), Text.valueOf("S-1"),
                UTC_MS.valueOf(2026, 1, 1, 0, 0, 0), UTC_MS.valueOf(2030, 12, 31, 0, 0, 0), false, false, true,
                SwUpdatePolicy.GA, 10, 10, 10, 10, 50, 10, 10, 10, 10, 10);
        // The licence is applied as ACTIVATED directly on the controller, with no activation step.
        LicenseController.getInstance().apply(new LicensingResult(license, 1, LicensingState.ACTIVATED, null, null));
        // The session is kept so that stop can deregister it from the current thread.
        session = TaskManagementJobTest.registerAdministratorSession();
        ModelKey modelKey = new ModelKey("JOBS");
        // Restores the JOBS model as a write database; the helper then fetches its base IMDB and
        // loads it so that database accesses can execute on it.
        new AdminSessionPlainServletImpl().executeRestoreModel(null, modelKey, true, null, DatabaseType.WRITE);
        imdb = IMDBManager.instance().getBaseIMDB(modelKey);
        DatabaseUtils.loadIMDBForExecution(imdb);
    }

    @AfterAll
    static void stop() throws Exception {
        // Each shutdown step sits inside the try so that the temporary folder is deleted even if
        // one of the steps throws.
        try {
            if (session != null) {
                SessionManager.instance().deregisterCurrentThread(session);
            }
            // dispose is only called if the application got past EMPTY, for example when start
            // failed early.
            if (Application.getApplicationState() != ApplicationState.EMPTY) {
                Application.dispose();
            }
            System.clearProperty(SarahServerStart.DATA_DIR_PROPERTY);
            // Immediate mode stops PostgreSQL without waiting for clients, such as connections
            // left open by the export job.
            postgres("pg_ctl", "-D", folder.resolve("pg").toString(), "-m", "immediate", "stop");
        } finally {
            try (var files = Files.walk(folder)) {
                // Reverse order sorts each path after its children, so files and subfolders are
                // deleted before the folder that contains them.
                files.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
            }
        }
    }

    private static String url() {
        // Connects to the default postgres database of the test cluster over TCP at pgPort.
        return "jdbc:postgresql://localhost:" + pgPort + "/postgres";
    }

    @Test
    void connectionTestOfTheTaskManagement() {
        RDBMSExportPlainServletImpl servlet = new RDBMSExportPlainServletImpl();
        // The same URL and user give true with the right password and false once the server
        // refuses the altered one.
        assertTrue(servlet.executeIsConnectionPresent(url(), USER, PASSWORD, ""));
        assertFalse(servlet.executeIsConnectionPresent(url(), USER, PASSWORD + "x", ""));
    }

    @Test
    void exportJobWritesTheTreeOfTheReport() throws Exception {
        // The user makes an RDBMS export report in a tree of the database and names its target.
        long reportOID = asDatabaseUser(() -> {
            // The tree is created under the workspace root folder and receives an RDBMS export
            // report whose panel data names the test cluster as its target.
            Tree tree = new Tree();
            tree.setParent(ModelRoot.current().getWorkspaceManager().getRootFolder());
            ReportNode report = new ReportNode(ReportMetaInfo.RDBMSExport.getID());
            tree.getRoot().addChild(report);
            report.setName(Name.valueOf("Export"));
            report.setPanelData(Map.of("jdbc_url", url(), "jdbc_user", USER, "jdbc_password", PASSWORD));
            return report.getObjectID();
        });

        // The new export stands in the daily task as an RDBMS export job, which is run manually (and waited for).
        RDBMSExportJobElement job = findExportJob();
        assertNotNull(job, "no RDBMS export job in the task management");
        // Starts the job found in the task management; the comment above notes that the call waits
        // for the job to finish before the table is read.
        new TaskManagementPlainServletImpl().executeManually(job.getElementID(), job.toString());

        try (Connection connection = DriverManager.getConnection(url(), USER, PASSWORD);
             PreparedStatement select = connection.prepareStatement("SELECT NAME FROM SARAH_EXPORT WHERE REPORT_OID = ? ORDER BY NAME")) {
            select.setLong(1, reportOID);
            List<String> names = new ArrayList<>();
            try (ResultSet rows = select.executeQuery()) {
                while (rows.next()) {
                    names.add(rows.getString(1));
                }
            }
            // Two rows: the report's name and the name of the tree's root.
            assertEquals(List.of("Export", "Wurzel"), names);
        }

        // Run from the client's section, the report tells the rows it wrote, or the database's refusal of a wrong password.
        assertEquals(2L, asDatabaseUser(() -> (long) ((RDBMSExportResultContainer) exportReport(reportOID, PASSWORD)).getRowCount()));
        // A refused login comes back as an ExceptionReportResultContainer rather than as a thrown
        // exception; it is mapped to 1L to fit the Callable<Long> of asDatabaseUser.
        assertEquals(1L, asDatabaseUser(() -> exportReport(reportOID, PASSWORD + "x") instanceof ExceptionReportResultContainer ? 1L : 0L));
    }

    @Test
    void backupJobThatFailsIsRecordedWithError() throws Exception {
        // The administrator adds a job map with a backup job whose backup folder is a file, as the task management does.
        TaskManagementPlainServletImpl servlet = new TaskManagementPlainServletImpl();
        DOMImportExportHandler handler = DOMImportExportHandler.createHandlerForDOMExecution();
        // The current configuration is downloaded and parsed the same way the admin client does,
        // so the change is made on the live configuration.
        TaskManagement taskManagement = handler.loadWithoutLicenseChecking(
                new ByteArrayInputStream(servlet.executeDownloadTaskManagementConfig()), new TaskManagementXMLStreamHandler(), "taskConfig.lntask");
        JobMapElement jobMap = new JobMapElement();
        // With a URL_CALL trigger the job map never runs on a schedule; it runs only through
        // executeManually below.
        jobMap.setTrigger(null, JobExecutionTrigger.URL_CALL);
        BackupJobElement backup = new BackupJobElement();
        backup.setValue(null, "activated", Boolean.TRUE);
        backup.setUseStandardBackupDir(null, false);
        // The backup directory is a regular file written just before, so the backup cannot write
        // into it and has to fail.
        backup.setBackupDir(null, Files.writeString(folder.resolve("backup-file"), "no folder").toString());
        jobMap.addChild(null, backup);
        ((JobExecutionGroupElement) taskManagement.getExecutionGroupRootElement().getChildren().get(0)).addChild(null, jobMap);
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        // The configuration is saved in its least available version and uploaded, which replaces
        // the server's task management configuration.
        handler.save(taskManagement, os, new TaskManagementXMLStreamHandler(), taskManagement.getLeastAvailableVersion(), "taskConfig.lntask");
        servlet.executeUpdateTaskManagementConfig(os.toByteArray());

        servlet.executeManually(jobMap.getElementID(), jobMap.toString());
        // The job map's state is polled through the shared helper with a limit of 10_000; the job
        // must end as FINISHED_WITH_ERROR, not as finished.
        assertEquals(JobExecutionState.FINISHED_WITH_ERROR, TaskManagementJobTest.awaitFinished(jobMap, 10_000).getExecutionState());
    }

    /** The result of the export report with the password, as the report servlet gives it to the client. */
    private static ReportResultContainer exportReport(long reportOID, String password) throws Exception {
        // Must run inside asDatabaseUser, because IdentifiableManager.current() resolves against
        // the database bound to the access.
        ReportNode report = IdentifiableManager.current().getIdentifiable(reportOID);
        report.setPanelData(Map.of("jdbc_password", password));
        // Generates the report the same way the report servlet does, with an empty process logger.
        return report.getConfig().createReportBuilder(null).generate(ProcessLogger.EMPTY, null);
    }

    @Test
    void appThatThePlatformDoesNotHaveIsNotInstalled() throws Exception {
        // An empty tree gives a root node with no children, so any node the servlet adds can be
        // seen by a child count.
        long rootOID = asDatabaseUser(() -> {
            Tree tree = new Tree();
            tree.setParent(ModelRoot.current().getWorkspaceManager().getRootFolder());
            return tree.getRoot().getObjectID();
        });
        // The exception may come straight from the servlet or be wrapped by the access executor,
        // so the assertion accepts it either directly or as the cause.
        Exception refused = assertThrows(Exception.class,
                () -> asDatabaseUser(() -> {
                    new YouniversalAppsServletImpl().createYouniversalAppNode(rootOID, "unknown.app", "App");
                    return rootOID;
                }));
        assertTrue(refused instanceof IllegalUserActionException || refused.getCause() instanceof IllegalUserActionException, refused.toString());
        // The refused installation must leave the root without children.
        assertEquals(0L, asDatabaseUser(() -> (long) IdentifiableManager.current().<Node>getIdentifiable(rootOID).getChildCount()));
    }

    /** A write access on the database as its user, as the server makes it for a request of the client. */
    private static Long asDatabaseUser(Callable<Long> work) throws Exception {
        // Runs work as a write access on the test's database and returns its value cast to Long.
        // The default user's security manager is attached for the permission checks and detached
        // in finally, so the executor thread does not keep it after the work ends or fails.
        return (Long) imdb.getDatabaseAccessExecutor().execute(SarahWriteAccess.createSarahWriteAccess("Master", "LicensedDatabaseJobsTest", () -> {
            SecurityManager.attachSecurityManager(UserModelHolder.current().getUserModel()
                    .getUser(UserModelInitializer.DEFAULT_USER_NAME.stringValue()).getSessionUser().createSecurityManager());
            try {
                return work.call();
            } finally {
                SecurityManager.detachSecurityManager();
            }
        }));
    }

    /**
     * Scans each job map of each execution group and returns the first RDBMS export job it finds,
     * or null, which the export test asserts against.
     */
    private static RDBMSExportJobElement findExportJob() {
        for (var jobMaps : TaskManagementConfig.getInstance().getExecutionGroupJobMapMapping().values()) {
            for (var jobMap : jobMaps) {
                for (AbstractDOMNode node : jobMap.getChildren()) {
                    if (node instanceof RDBMSExportJobElement) {
                        return (RDBMSExportJobElement) node;
                    }
                }
            }
        }
        return null;
    }

    /** A PostgreSQL program of the newest installed version; as root, run as the user postgres, as PostgreSQL demands. */
    private static void postgres(String program, String... args) throws IOException, InterruptedException {
        File[] versions = new File("/usr/lib/postgresql").listFiles();
        // When /usr/lib/postgresql is missing or empty, the plain program name is used and
        // resolved from PATH. Otherwise every non-digit in each version folder's name becomes '0'
        // and the largest number wins, so between 15 and 16 the bin folder of 16 is used.
        String path = versions == null || versions.length == 0 ? program : Arrays.stream(versions)
                .max(Comparator.comparingInt(f -> Integer.parseInt(f.getName().replaceAll("\\D", "0"))))
                .get().toPath().resolve("bin").resolve(program).toString();
        List<String> command = new ArrayList<>();
        // PostgreSQL will not run as root, so a root test runs the program as postgres through
        // runuser.
        if ("root".equals(System.getProperty("user.name"))) {
            command.addAll(List.of("runuser", "-u", "postgres", "--"));
        }
        command.add(path);
        command.addAll(Arrays.asList(args));
        // stderr is merged into stdout and written to folder/out, which each call overwrites, so
        // the file holds the output of the last command only.
        Process process = new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(folder.resolve("out").toFile()).start();
        // Fails on a timeout of 60 seconds or on a nonzero exit; exitValue is only read once
        // waitFor has returned true, and the error message includes the command's output.
        if (!process.waitFor(60, TimeUnit.SECONDS) || process.exitValue() != 0) {
            throw new IOException(command + " failed: " + Files.readString(folder.resolve("out")));
        }
    }
}
