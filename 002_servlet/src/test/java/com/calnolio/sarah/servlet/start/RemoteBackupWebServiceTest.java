/*
 * Starts a test server on a free port with a temporary data folder and registers an administrator
 * session. It writes two backup files, one of them in a subfolder, and adds a backup job for that
 * folder through the servlet's download and update round trip of the task management
 * configuration. It then posts a SOAP list call, follows the key of one listed file to download
 * it, and checks that an unknown realm answers 404. The finally block undoes the session, the
 * application and the data-folder property in turn, so later tests start clean.
 */
package com.calnolio.sarah.servlet.start;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.base.node.DOMImportExportHandler;
import com.calnolio.common.dom.taskmanagement.JobExecutionGroupType;
import com.calnolio.common.dom.taskmanagement.elements.BackupJobElement;
import com.calnolio.common.dom.taskmanagement.elements.JobExecutionGroupElement;
import com.calnolio.common.dom.taskmanagement.elements.JobExecutionTrigger;
import com.calnolio.common.dom.taskmanagement.elements.JobMapElement;
import com.calnolio.common.dom.taskmanagement.elements.TaskManagement;
import com.calnolio.common.dom.taskmanagement.xml.TaskManagementXMLStreamHandler;
import com.calnolio.sarah.server.communication.servlet.plain.admin.TaskManagementPlainServletImpl;
import com.calnolio.sarah.server.session.Session;
import com.calnolio.sarah.server.session.SessionManager;
import com.calnolio.sarah.server.web.connection.JettyServerManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.net.ServerSocket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ln.application.Application;
import ln.application.ApplicationState;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The remote backup list, a SOAP web service of the server (realm "calnolio"): with a backup job in
 * the task management, a SOAP call over HTTP answers the files of its backup folder; a realm that no
 * web service serves is not found.
 */
class RemoteBackupWebServiceTest {

    /**
     * One SOAP envelope serves every realm: its body holds a single list request marked
     * readOnly="true".
     */
    private static final String LIST_CALL = "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">"
            + "<soap:Body><remotebackup_request_backup_list readOnly=\"true\"/></soap:Body></soap:Envelope>";

    /**
     * JUnit gives each test a fresh empty folder; it becomes the server's data folder through the
     * system property.
     */
    @TempDir
    Path dataDir;

    /**
     * A folder of the job's own, so the listing holds only the two files the test writes.
     */
    @TempDir
    Path backupDir;

    @Test
    void remoteBackupListAnswersTheBackupsOfTheBackupFolder() throws Exception {
        final int port;
        // Binding port 0 lets the system pick a free port; the socket closes at once so Jetty can
        // bind that port.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        // Set before the start, so the server reads and writes its configuration in the temporary
        // folder.
        System.setProperty(SarahServerStart.DATA_DIR_PROPERTY, dataDir.toString());
        // Stays null until registration succeeds, so the finally block deregisters only a
        // registered session.
        Session session = null;
        try {
            SarahServerStart.start(JettyServerManager.createTestComponentBuilder(port));
            session = TaskManagementJobTest.registerAdministratorSession();
            // The content "backup" is what the download later must return word for word.
            Files.writeString(backupDir.resolve("DEMO_backup.lnarc"), "backup");
            // An empty file in a subfolder: it must be listed with its relative path
            // "older/TEST_backup.lnarc".
            Files.createDirectories(backupDir.resolve("older")).resolve("TEST_backup.lnarc").toFile().createNewFile();

            // The administrator adds a backup job into a folder of its own, as the task management does.
            TaskManagementPlainServletImpl servlet = new TaskManagementPlainServletImpl();
            DOMImportExportHandler handler = DOMImportExportHandler.createHandlerForDOMExecution();
            // The servlet's configuration bytes are parsed into a DOM with no licence check, so
            // the job can be added to it.
            TaskManagement taskManagement = handler.loadWithoutLicenseChecking(
                    new ByteArrayInputStream(servlet.executeDownloadTaskManagementConfig()), new TaskManagementXMLStreamHandler(), "taskConfig.lntask");
            JobExecutionGroupElement exclusive = null;
            // The last EXCLUSIVE group wins; the test relies on the downloaded configuration
            // holding one.
            for (AbstractDOMNode group : taskManagement.getExecutionGroupRootElement().getChildren()) {
                if (((JobExecutionGroupElement) group).getType() == JobExecutionGroupType.EXCLUSIVE) {
                    exclusive = (JobExecutionGroupElement) group;
                }
            }
            JobMapElement jobMap = new JobMapElement();
            jobMap.setTrigger(null, JobExecutionTrigger.URL_CALL);
            BackupJobElement backup = new BackupJobElement();
            backup.setValue(null, "activated", Boolean.TRUE);
            // False makes the job use the folder set next, not the standard backup folder.
            backup.setUseStandardBackupDir(null, false);
            backup.setBackupDir(null, backupDir.toString());
            jobMap.addChild(null, backup);
            exclusive.addChild(null, jobMap);
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            // Saving and uploading are both needed, so the server's stored task management holds
            // the job before the SOAP call.
            handler.save(taskManagement, os, new TaskManagementXMLStreamHandler(), taskManagement.getLeastAvailableVersion(), "taskConfig.lntask");
            servlet.executeUpdateTaskManagementConfig(os.toByteArray());

            HttpClient client = HttpClient.newHttpClient();
            HttpResponse<String> list = client.send(soapCall(port, "calnolio"), HttpResponse.BodyHandlers.ofString());
            // The body is the assertion message, so a failure shows the server's answer.
            assertEquals(200, list.statusCode(), list.body());
            assertTrue(list.body().contains("file=\"DEMO_backup.lnarc\""), list.body());
            assertTrue(list.body().contains("file=\"older/TEST_backup.lnarc\""), list.body());
            // the link of a listed backup downloads it
            Matcher link = Pattern.compile("file=\"DEMO_backup.lnarc\" key=\"([^\"]+)\"").matcher(list.body());
            assertTrue(link.find(), list.body());
            HttpResponse<String> download = client.send(HttpRequest.newBuilder(URI.create("http://localhost:" + port + "/" + link.group(1))).build(),
                    HttpResponse.BodyHandlers.ofString());
            assertEquals(200, download.statusCode(), download.body());
            assertEquals("backup", download.body());

            // The same envelope sent to a realm that no web service serves.
            assertEquals(404, client.send(soapCall(port, "unknown"), HttpResponse.BodyHandlers.ofString()).statusCode());
        } finally {
            if (session != null) {
                SessionManager.instance().deregisterCurrentThread(session);
            }
            // Disposing is skipped when the application never left EMPTY.
            if (Application.getApplicationState() != ApplicationState.EMPTY) {
                Application.dispose();
            }
            System.clearProperty(SarahServerStart.DATA_DIR_PROPERTY);
        }
    }

    /**
     * Builds a POST to /webservice/<realm> with an XML UTF-8 content type.
     */
    private static HttpRequest soapCall(int port, String realm) {
        return HttpRequest.newBuilder(URI.create("http://localhost:" + port + "/webservice/" + realm))
                .header("Content-Type", "text/xml; charset=UTF-8")
                .POST(HttpRequest.BodyPublishers.ofString(LIST_CALL)).build();
    }
}
