package com.calnolio.sarah.servlet.start;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.base.node.DOMImportExportHandler;
import com.calnolio.common.dom.taskmanagement.elements.BackupJobElement;
import com.calnolio.common.dom.taskmanagement.elements.DummyJobElement;
import com.calnolio.common.dom.taskmanagement.elements.JobExecutionGroupElement;
import com.calnolio.common.dom.taskmanagement.elements.JobExecutionTrigger;
import com.calnolio.common.dom.taskmanagement.elements.JobMapElement;
import com.calnolio.common.dom.taskmanagement.elements.RDBMSExportJobElement;
import com.calnolio.common.dom.taskmanagement.elements.TaskManagement;
import com.calnolio.common.dom.taskmanagement.xml.TaskManagementXMLStreamHandler;
import com.calnolio.lisa.time.Weekday;
import com.calnolio.permission.UserSecurityManager;
import com.calnolio.sarah.server.communication.servlet.plain.admin.TaskManagementPlainServletImpl;
import com.calnolio.sarah.server.config.SystemDatabase;
import com.calnolio.sarah.server.config.server.ServerConfig;
import com.calnolio.sarah.server.config.user.UserModelInitializer;
import com.calnolio.sarah.server.session.LNSASession;
import com.calnolio.sarah.server.session.Session;
import com.calnolio.sarah.server.session.SessionManager;
import com.calnolio.sarah.server.task.taskmanagement.TaskManagementConfig;
import com.calnolio.sarah.server.web.connection.JettyServerManager;
import com.calnolio.sarah.servlet.communication.imdb.datamodel.LogEntryDMGImpl;
import com.calnolio.sarah.servlet.communication.imdb.datamodel.TaskManagementReportDataModelGeneratorImpl;
import com.calnolio.sarah.servlet.web.session.UploadAccessHandlerFactory;
import com.calnolio.sarah.shared.actor.legacyservletaccess.ServletResponseBeamable;
import com.calnolio.sarah.shared.communication.datamodel.LogEntryDMG;
import com.calnolio.sarah.shared.communication.datamodel.TaskManagementReportDataModelGenerator;
import com.calnolio.sarah.shared.communication.framework.datamodel.DataModelGeneratorParameter;
import com.calnolio.sarah.shared.taskmanagement.JobExecutionResult;
import com.calnolio.sarah.shared.taskmanagement.JobExecutionState;
import com.calnolio.sarah.shared.taskmanagement.JobShutdownBehaviour;
import com.calnolio.sarah.shared.taskmanagement.JobTestExecutionResult;
import com.calnolio.sarah.shared.taskmanagement.TaskManagementReportDataModel;
import com.calnolio.user.database.model.UserModelHolder;
import com.calnolio.user.shared.misc.SessionUser;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import ln.application.Application;
import ln.application.ApplicationState;
import ln.base_data.time.point.Date;
import ln.base_data.time.point.DateTime;
import ln.base_data.time.point.TimeOfDay;
import ln.imdb.string.ModelKey;
import ln.mail.MailAccountConfig;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The administrator's way to a job: the task configuration is downloaded, a job map with a job is
 * added to it and it is uploaded again, as the admin client's task management does; the job map is
 * run manually and, as a weekly job map, on its time; each run is recorded as the last result of
 * its job map, and with mail on the timed run's log is mailed to the job map's recipients.
 */
class TaskManagementJobTest {

    private static final String CONFIG_FILE_NAME = "taskConfig.lntask";

    @TempDir
    Path dataDir;

    @Test
    void jobDefinedByTheAdministratorRunsManuallyAndOnItsTime() throws Exception {
        final int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        System.setProperty(SarahServerStart.DATA_DIR_PROPERTY, dataDir.toString());
        Session session = null;
        try {
            SarahServerStart.start(JettyServerManager.createTestComponentBuilder(port));
            assertEquals(ApplicationState.RUNNING, Application.getApplicationState());
            session = registerAdministratorSession();
            ServerSocket smtp = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
            BlockingQueue<String> mails = SmtpReceiver.start(smtp);
            ServerConfig.getInstance().setMailAccountConfig(
                    new MailAccountConfig(true, "localhost", smtp.getLocalPort(), "server@example.com", false, null, null, false));
            TaskManagementPlainServletImpl servlet = new TaskManagementPlainServletImpl();

            DOMImportExportHandler handler = DOMImportExportHandler.createHandlerForDOMExecution();
            TaskManagement taskManagement = handler.loadWithoutLicenseChecking(
                    new ByteArrayInputStream(servlet.executeDownloadTaskManagementConfig()), new TaskManagementXMLStreamHandler(), CONFIG_FILE_NAME);
            JobExecutionGroupElement group = (JobExecutionGroupElement) taskManagement.getExecutionGroupRootElement().getChildren().get(0);
            JobMapElement manual = jobMap(group, JobExecutionTrigger.URL_CALL);
            // A weekly job map for today's weekday, a few seconds on.
            LocalDateTime runTime = LocalDateTime.now().plusSeconds(3).withNano(0);
            JobMapElement weekly = jobMap(group, JobExecutionTrigger.WEEKLY);
            JobMapElement emptied = jobMap(group, JobExecutionTrigger.WEEKLY);
            for (JobMapElement map : List.of(weekly, emptied)) {
                map.setValue(null, "times", new ArrayList<>(List.of(TimeOfDay.valueOf(runTime.toLocalTime()))));
                map.setValue(null, "weekdays", new ArrayList<>(List.of(Weekday.values()[runTime.getDayOfWeek().getValue() - 1])));
                map.setValue(null, "startDate", Date.valueOf(runTime.toLocalDate()));
            }
            // The recipients as the admin client's list editor "Empfänger" commits them: a list of strings.
            weekly.setValue(null, "recipients", new ArrayList<>(List.of("log@example.com")));
            // The other's only entry emptied in that editor: the map runs as its jobs do and mails nothing.
            emptied.setValue(null, "recipients", new ArrayList<>(List.of("")));
            // Settings that are lists of values that are not simple: a backup of chosen databases, an export of a database's object.
            JobMapElement exports = jobMap(group, JobExecutionTrigger.URL_CALL);
            BackupJobElement backup = new BackupJobElement();
            backup.setValue(null, "useAllDatabases", Boolean.FALSE);
            backup.setValue(null, "modelKeys", new ArrayList<>(List.of(new ModelKey("TEST"))));
            exports.addChild(null, backup);
            RDBMSExportJobElement export = new RDBMSExportJobElement();
            export.addRDBMSExportConfigContainer(new RDBMSExportJobElement.RDBMSExportConfigContainer(new ModelKey("TEST"), 42L));
            exports.addChild(null, export);
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            handler.save(taskManagement, os, new TaskManagementXMLStreamHandler(), taskManagement.getLeastAvailableVersion(), CONFIG_FILE_NAME);
            servlet.executeUpdateTaskManagementConfig(os.toByteArray());
            TaskManagement downloaded = handler.loadWithoutLicenseChecking(
                    new ByteArrayInputStream(servlet.executeDownloadTaskManagementConfig()), new TaskManagementXMLStreamHandler(), CONFIG_FILE_NAME);
            AbstractDOMNode storedExports = find(downloaded, exports);
            assertEquals(List.of(new ModelKey("TEST")), find(storedExports, backup).getValue("modelKeys"));
            assertTrue(((RDBMSExportJobElement) find(storedExports, export)).usesModelKey(new ModelKey("TEST")));

            JobTestExecutionResult manualRun = servlet.executeManually(manual.getElementID(), manual.toString());
            assertEquals(JobShutdownBehaviour.NONE, manualRun.getShutdownBehaviour());
            assertNotNull(manualRun.getLogElement());
            JobExecutionResult recorded = awaitFinished(manual, 10_000);
            assertNotNull(recorded, "the manual run was not recorded");
            assertEquals(JobExecutionState.FINISHED, recorded.getExecutionState());
            // The run's log, the job report and the server log reach the client as the servlet framework sends them.
            assertNotNull(((JobTestExecutionResult) new ServletResponseBeamable(manualRun).getResponse()).getLogElement());
            TaskManagementReportDataModelGeneratorImpl report = new TaskManagementReportDataModelGeneratorImpl();
            try {
                // The admin client's task report reads a row for each job map, the one run by hand among them.
                TaskManagementReportDataModel reportModel = (TaskManagementReportDataModel) new ServletResponseBeamable(report.executeReadingDataModel(
                        new DataModelGeneratorParameter(TaskManagementReportDataModelGenerator.class))).getResponse();
                assertEquals(TaskManagementConfig.getInstance().getJobExecutionDefinitions().size(), reportModel.createTaskManagementReport().getRowCount());
            } finally {
                report.destroy();
            }
            LogEntryDMGImpl log = new LogEntryDMGImpl();
            try {
                assertNotNull(new ServletResponseBeamable(log.executeReadingDataModel(new DataModelGeneratorParameter(LogEntryDMG.class))).getResponse());
            } finally {
                log.destroy();
            }

            // The stored weekly job map: its next run is the one of today, then the same weekday a week on.
            JobMapElement stored = (JobMapElement) find(TaskManagementConfig.getInstance().getExecutionGroupJobMapMapping().get(
                    TaskManagementConfig.getInstance().getExecutionGroupJobMapMapping().keySet().iterator().next()), weekly);
            List<DateTime> runs = stored.getConfig().calculateNextExecutionDateTimes(DateTime.valueOf(runTime.minusSeconds(1)),
                    DateTime.valueOf(runTime.plusDays(8)), DateTime.NIL);
            assertEquals(List.of(DateTime.valueOf(runTime), DateTime.valueOf(runTime.plusWeeks(1))), runs);

            JobExecutionResult timed = awaitFinished(weekly, 20_000);
            assertNotNull(timed, "the weekly job map did not run");
            assertEquals(JobExecutionState.FINISHED, timed.getExecutionState());
            assertTrue(!timed.getStartTime().isBefore(DateTime.valueOf(runTime)), "started at " + timed.getStartTime());
            String mail = mails.poll(20, TimeUnit.SECONDS);
            assertTrue(mail != null && mail.startsWith("log@example.com ") && mail.contains(weekly.getElementID().stringValue()), mail);
            assertEquals(JobExecutionState.FINISHED, awaitFinished(emptied, 20_000).getExecutionState());
            assertNull(mails.poll(1, TimeUnit.SECONDS));
        } finally {
            if (session != null) {
                SessionManager.instance().deregisterCurrentThread(session);
            }
            if (Application.getApplicationState() != ApplicationState.EMPTY) {
                Application.dispose();
            }
            System.clearProperty(SarahServerStart.DATA_DIR_PROPERTY);
        }
    }

    /** A job tells its observers from its own thread, so its result may be recorded a little after the call returns. */
    static JobExecutionResult awaitFinished(JobMapElement jobMap, long millis) throws InterruptedException {
        JobExecutionResult result = null;
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; Thread.sleep(200)) {
            result = TaskManagementConfig.getInstance().getLastExecutionResultOrNull(jobMap.getElementID());
            if (result != null && result.getExecutionState().compareTo(JobExecutionState.FINISHED) >= 0) {
                break;
            }
        }
        return result;
    }

    /** A new activated job map with one dummy job, as the admin client adds it. */
    private static JobMapElement jobMap(JobExecutionGroupElement group, JobExecutionTrigger trigger) {
        JobMapElement jobMap = new JobMapElement();
        jobMap.setTrigger(null, trigger);
        jobMap.setValue(null, "activated", Boolean.TRUE);
        DummyJobElement job = new DummyJobElement();
        job.setValue(null, "activated", Boolean.TRUE);
        job.setValue(null, "throwsException", Boolean.FALSE);
        jobMap.addChild(null, job);
        group.addChild(null, jobMap);
        return jobMap;
    }

    /** The node of the same element id in the tree below the root. */
    private static AbstractDOMNode find(AbstractDOMNode root, AbstractDOMNode node) {
        if (root.getElementID().equals(node.getElementID())) {
            return root;
        }
        for (AbstractDOMNode child : root.getChildren()) {
            AbstractDOMNode found = find(child, node);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static AbstractDOMNode find(List<JobMapElement> jobMaps, AbstractDOMNode node) {
        return jobMaps.stream().filter(m -> m.getElementID().equals(node.getElementID())).findFirst().orElse(null);
    }

    /** The session of the administrator on this thread, as the server makes it for a request of the admin client. */
    static Session registerAdministratorSession() throws Exception {
        Session[] session = new Session[1];
        SystemDatabase.executeReadAccessOnUserIMDB(() -> {
            SessionUser sessionUser = UserModelHolder.current().getUserModel()
                    .getUser(UserModelInitializer.DEFAULT_USER_NAME.stringValue()).getSessionUser();
            UserSecurityManager securityManager = sessionUser.createSecurityManager();
            session[0] = LNSASession.create(sessionUser, "taskManagementTest", securityManager, UploadAccessHandlerFactory.createForLNSASession());
        });
        SessionManager.instance().registerCurrentThread(session[0]);
        return session[0];
    }
}
