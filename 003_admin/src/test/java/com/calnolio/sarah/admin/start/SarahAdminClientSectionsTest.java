/*
 * Runs the admin client without windows against one licensed server process started for the whole
 * class. It then drives the sections as a user would, by selecting navigation and tree rows and
 * clicking detail panel buttons. Setup waits until the server answers and logs LICENSED, points
 * the server property and user.home at it, logs in through the access bridge and builds the
 * container and navigation on the event thread. Every Swing step goes through onEventThread. Since
 * the client, container and server are shared, a test sees what earlier tests changed.
 */
package com.calnolio.sarah.admin.start;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calnolio.common.dom.base.detailpanel.DOMGUIController;
import com.calnolio.common.dom.base.detailpanel.DefaultDOMDPSectionModel;
import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.base.node.DOMImportExportHandler;
import com.calnolio.common.dom.taskmanagement.elements.ConnectionElement;
import com.calnolio.common.dom.taskmanagement.elements.JobExecutionTrigger;
import com.calnolio.common.dom.taskmanagement.elements.JobMapElement;
import com.calnolio.common.dom.taskmanagement.elements.TaskManagement;
import com.calnolio.common.dom.taskmanagement.xml.TaskManagementXMLStreamHandler;
import com.calnolio.lisa.applicationframe.DefaultUIComponent;
import com.calnolio.lisa.applicationframe.SectionManager;
import com.calnolio.lisa.applicationframe.UIContainer;
import com.calnolio.lisa.applicationframe.navigation.NavigationManager;
import com.calnolio.lisa.applicationframe.section.DefaultExplorerDetailSection;
import com.calnolio.lisa.applicationframe.section.detailpanel.DPSection;
import com.calnolio.lisa.log.LogAnalyzer;
import com.calnolio.lisa.log.LogFileItem;
import com.calnolio.lisa.panelwidgets.PanelTimeOfDayField;
import com.calnolio.lisa.report.SimpleTableReport;
import com.calnolio.lisa.ui.DefaultUIContext;
import com.calnolio.lisa.widgets.LNHyperlink;
import com.calnolio.lisa.widgets.combobox.ListSelectionField;
import com.calnolio.lisa.widgets.combobox.TreeSelectionField;
import com.calnolio.lisa.widgets.combobox.TreeSelectionFieldTreePath;
import com.calnolio.lisa.widgets.mainmenu.WorkspaceNavigationPanel;
import com.calnolio.lisa.widgets.menutree.MenuNode;
import com.calnolio.sarah.admin.FileServerConfigDPSection;
import com.calnolio.sarah.admin.LogAnalyzerNavigationPoint;
import com.calnolio.sarah.admin.PortsConfigDPSection;
import com.calnolio.sarah.admin.database.DatabaseDPSection;
import com.calnolio.sarah.admin.sections.SarahAdminClientMainMenuSectionGenerator;
import com.calnolio.sarah.admin.taskmanagement.dpsections.ConnectionElementDPSection;
import com.calnolio.sarah.admin.taskmanagement.dpsections.JobMapElementDPSection;
import com.calnolio.sarah.admin.taskmanagement.dpsections.configpanel.DailyExecutionConfigPanel;
import com.calnolio.sarah.admin.taskmanagement.dpsections.configpanel.SingleExecutionConfigPanel;
import com.calnolio.sarah.admin.viewconfig.AdminAppFrameViewConfigImpl;
import com.calnolio.sarah.client.SarahClient;
import com.calnolio.sarah.client.communication.SarahAccessBridge;
import com.calnolio.sarah.client.communication.framework.datamodel.DataModelAccess;
import com.calnolio.sarah.client.communication.framework.servlet.ServletAccess;
import com.calnolio.sarah.client.start.ServerProcess;
import com.calnolio.sarah.server.config.user.UserModelInitializer;
import com.calnolio.sarah.shared.SarahKeys;
import com.calnolio.sarah.shared.communication.datamodel.TaskManagementReportDataModelGenerator;
import com.calnolio.sarah.shared.communication.servlet.plain.GeneralSessionPlainServlet;
import com.calnolio.sarah.shared.communication.servlet.plain.admin.AdminSessionPlainServlet;
import com.calnolio.sarah.shared.communication.servlet.plain.admin.IMDBPanelPlainServlet;
import com.calnolio.sarah.shared.communication.servlet.plain.admin.MemoryPlainServlet;
import com.calnolio.sarah.shared.communication.servlet.plain.admin.TaskManagementPlainServlet;
import com.calnolio.sarah.shared.taskmanagement.TaskManagementReportDataModel;

import java.awt.Component;
import java.awt.Container;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;

import ln.application.Application;
import ln.application.ApplicationState;
import ln.base_data.time.point.Date;
import ln.base_data.time.point.TimeOfDay;
import ln.imdb.DatabaseType;
import ln.imdb.string.ModelKey;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The admin client's sections against a licensed server of its own (one for the class), run as
 * {@link SarahAdminClientStart} does without its windows: the administrator logs in, and the frame's
 * container gets the admin client's own navigation as {@code SarahClientUIController.doToggleLoginState}
 * puts it in. The user switches sections there, opens detail panels in the explorers, and sees a new
 * database in the open databases tree.
 */
class SarahAdminClientSectionsTest {

    /**
     * Static, so one folder serves the server data and the client's home for the whole class.
     */
    @TempDir
    static Path tempDir;

    private static ServerProcess server;
    /**
     * The values the server property and user.home had before the class; stop puts them back, and
     * either may be null.
     */
    private static String oldServer;
    private static String oldUserHome;
    /**
     * Built on the event thread during setup and used by every test.
     */
    private static UIContainer container;
    private static WorkspaceNavigationPanel navigation;

    @BeforeAll
    static void startServerAndLogIn() throws Exception {
        // The server's files live under the temporary folder, as the log test's server-data path
        // shows.
        server = ServerProcess.startLicensed(tempDir, SarahClient.class, SarahAdminClientStart.class, SarahAdminClientSectionsTest.class);
        oldServer = System.getProperty(SarahAdminClientStart.SERVER_PROPERTY);
        oldUserHome = System.getProperty("user.home");
        // After waitUntilAnswering the log is polled every 200 ms with no time limit, so a server
        // that never logs LICENSED holds up the class.
        server.waitUntilAnswering();
        while (!server.log().contains("LICENSED")) {
            Thread.sleep(200);
        }
        // Set before the client starts, so its connection goes to this server's port.
        System.setProperty(SarahAdminClientStart.SERVER_PROPERTY, "http://localhost:" + server.port);
        // A home folder inside the temporary folder keeps whatever the client writes under
        // user.home out of the real home.
        System.setProperty("user.home", Files.createDirectories(tempDir.resolve("home")).toString());
        // No frame is opened, so the container and navigation are built by hand below.
        SarahAdminClientStart.startWithoutWindows();
        // All later servlet and data model calls in the tests run after this login with the
        // server's default user.
        SarahAccessBridge.getInstance().login(UserModelInitializer.DEFAULT_USER_NAME.stringValue(), "simsalabim", null, null, false);
        onEventThread(() -> {
            container = new UIContainer(null, null);
            // The container gets a fresh NavigationManager, a SectionManager from its own
            // generator config, and the admin frame's view config.
            container.setContent(new DefaultUIComponent(container, new DefaultUIContext(null, container), new NavigationManager(),
                    new SectionManager(container.createSectionGeneratorConfig())), new AdminAppFrameViewConfigImpl());
            // The admin main menu generator's result is cast to WorkspaceNavigationPanel, the type
            // open() searches for the menu tree.
            navigation = (WorkspaceNavigationPanel) new SarahAdminClientMainMenuSectionGenerator().generate(container.createSectionGeneratorConfig(), null);
            container.workspaceNavigatorLogIn(navigation);
            return null;
        });
    }

    @AfterAll
    static void stop() throws Exception {
        try {
            // The application is disposed only if it was started, that is, its state is not EMPTY.
            if (Application.getApplicationState() != ApplicationState.EMPTY) {
                Application.dispose();
            }
        } finally {
            // The finally block restores both properties and stops the server even when dispose
            // throws.
            ServerProcess.restore(SarahAdminClientStart.SERVER_PROPERTY, oldServer);
            ServerProcess.restore("user.home", oldUserHome);
            server.stop();
        }
    }

    @Test
    void theNavigationSwitchesBetweenTheFourSections() throws Exception {
        // Each key is opened in turn and must then be the key of the current section.
        for (String key : List.of("server_node", "user_node", "serverLogfile_node", "imdb_node")) {
            assertEquals(key, onEventThread(() -> {
                open(key);
                return container.getSectionManager().getCurrentSection().getKey();
            }));
        }
        // the administrator sees the job control among the configuration's areas
        assertTrue(onEventThread(() -> {
            open("server_node");
            // rows lists only visible rows, so the job control entry must show without expanding a
            // node.
            return rows(explorerTree()).contains("Job-Steuerung");
        }));
        // a new connection of the job control opens its detail, set to this server
        assertEquals(Boolean.TRUE, onEventThread(() -> new ConnectionElementDPSection(null, new DefaultDOMDPSectionModel(null, new ConnectionElement()),
                DOMGUIController.Mode.DP_SECTION).getDPSectionModel().get("useCurrentServer")));
    }

    @Test
    void aConfigurationDetailPanelShowsItsValuesAndKeepsAChange() throws Exception {
        // The Ports panel's httpPort must equal the port the server process was given.
        assertEquals(server.port, (int) onEventThread(() -> {
            open("server_node");
            choose(explorerTree(), "Ports");
            return ((Number) shownSection(PortsConfigDPSection.class).getDPSectionModel().get("httpPort")).intValue();
        }));
        // the address field offers the machine's addresses
        assertTrue(onEventThread(() -> {
            // With a null text, find takes the first TreeSelectionField of the detail panel; its
            // items are read only after the popup event is fired, as when a user opens the field.
            TreeSelectionField addresses = find(currentSection().getDetailPanel(), TreeSelectionField.class, null);
            addresses.firePopupMenuWillBecomeVisible();
            List<String> offered = new ArrayList<>();
            for (int i = 0; i < addresses.getItemCount(); i++) {
                offered.add(String.valueOf(((TreeSelectionFieldTreePath) addresses.getItemAt(i)).getTreePath().getLastPathComponent()));
            }
            return offered;
        }).contains("127.0.0.1"));
        // the test mail can be sent while the mail settings are viewed, not while they are edited
        assertEquals(List.of(true, false), onEventThread(() -> {
            choose(explorerTree(), "E-Mails senden");
            LNHyperlink testMail = find(currentSection().getDetailPanel(), LNHyperlink.class, "Test-E-Mail senden");
            // isUsable is read once in view mode and once after Bearbeiten switches to edit mode;
            // Abbrechen then leaves edit mode, so later steps start from view mode.
            boolean viewed = testMail.isUsable();
            press("Bearbeiten");
            boolean edited = testMail.isUsable();
            press("Abbrechen");
            return List.of(viewed, edited);
        }));
        // a tab hands the section's mode on to its fields as its callback answers: the update server's directory is
        // edited only in edit mode, its link to collect the program descriptors works only while viewed
        assertEquals(List.of(false, true, true, false), onEventThread(() -> {
            // The four states are, in order: directory editable and link usable while viewed, then
            // the same two while edited.
            choose(explorerTree(), "Update-Server Konfiguration");
            JTextField directory = find(currentSection().getDetailPanel(), JTextField.class, null);
            LNHyperlink collect = find(currentSection().getDetailPanel(), LNHyperlink.class, "Collect available program descriptors");
            List<Boolean> states = new ArrayList<>(List.of(directory.isEditable(), collect.isUsable()));
            press("Bearbeiten");
            states.addAll(List.of(directory.isEditable(), collect.isUsable()));
            press("Abbrechen");
            return states;
        }));
        // The directory mode is set on the section model in edit mode and saved; choosing Ports
        // and then Dateiserver again rebuilds the shown panel before it is checked.
        onEventThread(() -> {
            choose(explorerTree(), "Dateiserver");
            press("Bearbeiten");
            shownSection(FileServerConfigDPSection.class).getDPSectionModel().set(
                    SarahKeys.DPSectionParams.DirectoriesConfigDPSection.FILE_SERVER_DIR_MODE,
                    SarahKeys.DPSectionParams.DirectoriesConfigDPSection.FILE_SERVER_DIR_ACTIVATED);
            press("Speichern");
            choose(explorerTree(), "Ports");
            choose(explorerTree(), "Dateiserver");
            return null;
        });
        // The reopened section is fetched in a separate event-thread call, after the save and the
        // reselection have finished.
        DPSection reopened = onEventThread(() -> shownSection(FileServerConfigDPSection.class));
        assertEquals((Object) SarahKeys.DPSectionParams.DirectoriesConfigDPSection.FILE_SERVER_DIR_ACTIVATED,
                reopened.getDPSectionModel().get(SarahKeys.DPSectionParams.DirectoriesConfigDPSection.FILE_SERVER_DIR_MODE));
        // the file server takes the change at the next start
        assertEquals(Boolean.TRUE, reopened.getDPSectionModel().get(SarahKeys.DPSectionParams.DirectoriesConfigDPSection.FILE_SERVER_CONFIG_CHANGED));

        // the memory settings are saved as the system settings show them, the defaults too, and shown again
        SarahKeys.DPSectionParams.ServerMemoryConfigDPSection.MemoryKeys client = SarahKeys.DPSectionParams.ServerMemoryConfigDPSection.MemoryKeys.FINANCIAL_CLIENT;
        // The memory settings are changed through the servlet, not a panel: the whole map read
        // from the server is sent back with one value changed, then read again.
        MemoryPlainServlet memory = ServletAccess.get(MemoryPlainServlet.class);
        Map<String, Object> settings = memory.executeGetPanelData();
        settings.put(client.MAX_MEMORY, 2048);
        memory.executeUpdateMemory(settings);
        assertEquals(2048, memory.executeGetPanelData().get(client.MAX_MEMORY));
    }

    @Test
    void aNewDatabaseAppearsInTheOpenTreeAndShowsItsDetailPanel() throws Exception {
        onEventThread(() -> {
            open("imdb_node");
            return null;
        });
        // DEMO is created by a restore call outside the UI, so the open tree shows it only once it
        // refreshes, hence the wait below.
        ServletAccess.get(AdminSessionPlainServlet.class).executeRestoreModel(null, new ModelKey("DEMO"), true, null, DatabaseType.WRITE);
        // Polls every 100 ms for up to 10 seconds; if the row never appears the loop just ends,
        // and choose then fails listing the rows it saw.
        long end = System.currentTimeMillis() + 10_000;
        while (!onEventThread(() -> rows(explorerTree()).contains("DEMO")) && System.currentTimeMillis() < end) {
            Thread.sleep(100);
        }
        DPSection panel = onEventThread(() -> {
            choose(explorerTree(), "DEMO");
            return shownSection(DatabaseDPSection.class);
        });
        // the type, the revision and the memory of the loaded database
        assertEquals("Datenbank mit Schreibzugriff", panel.getDPSectionModel().get("key_type").toString());
        assertTrue(panel.getDPSectionModel().get("revisiontext").toString().startsWith("Revision "));
        assertTrue(panel.getDPSectionModel().get("calculatedMemoryUsage").toString().endsWith(" MB"));

        // shut down and renamed, as the admin client renames, the database is backed up under its new name
        IMDBPanelPlainServlet imdb = ServletAccess.get(IMDBPanelPlainServlet.class);
        // The database is released before it is renamed, in that order.
        imdb.executeReleaseDatabases(List.of(new ModelKey("DEMO")));
        imdb.executeRenameDatabase(new ModelKey("DEMO"), new ModelKey("DEMO_RENAMED"));
        GeneralSessionPlainServlet general = ServletAccess.get(GeneralSessionPlainServlet.class);
        general.executeBackupModel(new ModelKey("DEMO_RENAMED"), "renamedBackup", null, false);
        // The backup made under the new name must have a download file larger than zero bytes.
        assertTrue(general.executeGetDownloadFileInfo("renamedBackup").getSize() > 0);
        // the open tree shows it once, under its new name
        end = System.currentTimeMillis() + 10_000;
        while (!onEventThread(() -> rows(explorerTree()).contains("DEMO_RENAMED")) && System.currentTimeMillis() < end) {
            Thread.sleep(100);
        }
        // The tree must hold exactly the root row and the new name: DEMO is gone and DEMO_RENAMED
        // is not listed twice.
        assertEquals(List.of("Datenbanken", "DEMO_RENAMED"), onEventThread(() -> rows(explorerTree())));
    }

    @Test
    void theLogAnalyzerListsTheServersLogFilesAndOpensOne() throws Exception {
        // an auto task client's output in the server's log folder (ExecuteObjectsJob writes it there)
        Files.write(tempDir.resolve("server-data").resolve("server").resolve("log").resolve("autotaskclient_20260101_120000.log"),
                List.of("CalnoLio.AutoTaskClient gestartet", "Objekt 4711 ausgeführt"));
        // The log analyzer is the current section itself, not an explorer with a detail panel.
        LogAnalyzer analyzer = onEventThread(() -> {
            open("serverLogfile_node");
            return (LogAnalyzer) container.getSectionManager().getCurrentSection();
        });
        List<LogFileItem> files = onEventThread(() -> analyzer.getLogSourceSupplier().getAvailableLogFiles());
        List<String> names = new ArrayList<>();
        files.forEach(item -> names.add(item.getLogFileName()));
        // the server's log book first, its daily logging file is not one of the analyzer's, the administrator's own last
        assertEquals(List.of("sarah.lnlog", "autotaskclient_20260101_120000.log", "sam.lnlog"), names);
        // files.get(1) is the auto task client file written above; openLogFile must return true,
        // and its two lines become the visible entries in order.
        assertTrue(onEventThread(() -> analyzer.openLogFile(files.get(1))));
        List<String> messages = new ArrayList<>();
        analyzer.getVisibleLogEntries().forEach(entry -> messages.add(String.valueOf(entry.getMessage())));
        assertEquals(List.of("CalnoLio.AutoTaskClient gestartet", "Objekt 4711 ausgeführt"), messages);
        // only files of the log folder are handed out
        assertThrows(Exception.class, () -> ServletAccess.get(AdminSessionPlainServlet.class).executeDownloadLogFile("../../etc/passwd"));
        // the task management's link to the job log leads to the log analyzer
        assertEquals("serverLogfile_node", onEventThread(() -> {
            open("server_node");
            // Navigating to a log analyzer point from the server section must make the log file
            // section current.
            container.getUIContext().navigateTo(new LogAnalyzerNavigationPoint("INFO.Job"));
            return container.getSectionManager().getCurrentSection().getKey();
        }));
    }

    @Test
    void aNewJobMapIsPlannedAtTheTimeTypedInItsTriggerPanel() throws Exception {
        // One hour ahead, cut to whole minutes, so the planned time lies in the future and matches
        // a time typed without seconds.
        LocalDateTime daily = LocalDateTime.now().plusHours(1).truncatedTo(ChronoUnit.MINUTES);
        DOMImportExportHandler handler = DOMImportExportHandler.createHandlerForDOMExecution();
        // The task configuration is downloaded from the server and loaded without license checks,
        // then edited in memory.
        TaskManagement taskManagement = handler.loadWithoutLicenseChecking(new ByteArrayInputStream(ServletAccess.get(
                TaskManagementPlainServlet.class).executeDownloadTaskManagementConfig()), new TaskManagementXMLStreamHandler(), "taskConfig.lntask");
        // The new maps go into the first child of the execution group root.
        AbstractDOMNode group = taskManagement.getExecutionGroupRootElement().getChildren().get(0);
        addJobMap(group, "Täglich", JobExecutionTrigger.DAILY, section -> {
            JTable times = find(find(section, DailyExecutionConfigPanel.class, null), JTable.class, null);
            // The first cell of the daily times table is edited and the editor stopped, so the
            // typed time is committed to the table.
            assertTrue(times.editCellAt(0, 0));
            ((JTextField) times.getEditorComponent()).setText(daily.toLocalTime().toString());
            times.getCellEditor().stopCellEditing();
        });
        // Two minutes after the daily time, so the two planned times differ.
        LocalDateTime single = daily.plusMinutes(2);
        addJobMap(group, "Einmalig", JobExecutionTrigger.SINGLE, section -> {
            section.getDPSectionModel().set("singleDate", Date.valueOf(single.toLocalDate()));
            PanelTimeOfDayField time = find(find(section, SingleExecutionConfigPanel.class, null), PanelTimeOfDayField.class, null);
            // H:mm writes the hour without a leading zero; postActionEvent makes the field take
            // its text as if Enter were pressed.
            time.setText(single.toLocalTime().format(DateTimeFormatter.ofPattern("H:mm")));
            time.postActionEvent();
        });
        // a text that is no time is not taken: the map keeps no time and is not planned (not at 00:00 of its day)
        addJobMap(group, "Ohne Uhrzeit", JobExecutionTrigger.SINGLE, section -> {
            // A day after the single map, so the third map has a date of its own.
            section.getDPSectionModel().set("singleDate", Date.valueOf(single.toLocalDate().plusDays(1)));
            PanelTimeOfDayField time = find(find(section, SingleExecutionConfigPanel.class, null), PanelTimeOfDayField.class, null);
            time.setText("25:99");
            time.postActionEvent();
        });
        // saved as the task management editor saves, the server's task report plans each map at its time
        ByteArrayOutputStream saved = new ByteArrayOutputStream();
        // The edited model is saved to bytes that replace the server's task configuration; the
        // report data model is refreshed so the report is built from the upload.
        handler.save(taskManagement, saved, new TaskManagementXMLStreamHandler(), null, "taskConfig.lntask");
        ServletAccess.get(TaskManagementPlainServlet.class).executeUpdateTaskManagementConfig(saved.toByteArray());
        DataModelAccess.refresh(TaskManagementReportDataModelGenerator.class);
        SimpleTableReport report = ((TaskManagementReportDataModel) DataModelAccess.get(TaskManagementReportDataModelGenerator.class)).createTaskManagementReport();
        assertEquals(List.of(Date.valueOf(daily.toLocalDate()), TimeOfDay.valueOf(daily.toLocalTime())), nextExecution(report, "Täglich"));
        assertEquals(List.of(Date.valueOf(single.toLocalDate()), TimeOfDay.valueOf(single.toLocalTime())), nextExecution(report, "Einmalig"));
        // A map without a time shows empty date and time cells in the report.
        assertEquals(List.of("", ""), nextExecution(report, "Ohne Uhrzeit"));
    }

    /** A new job map in the group, as "Neu: Job-Mappe" adds it, started by the trigger, its panel filled in in the map's detail section. */
    private static void addJobMap(AbstractDOMNode group, String name, JobExecutionTrigger trigger, Consumer<JobMapElementDPSection> fill) throws Exception {
        // The map is added to the group before its section is built; commitChanges writes the
        // panel's values into the map, and its result is what onEventThread returns.
        onEventThread(() -> {
            JobMapElement jobMap = new JobMapElement();
            jobMap.addAttributeMapValue(null, "label", "de", name);
            group.addChild(null, jobMap);
            JobMapElementDPSection section = new JobMapElementDPSection(null, new DefaultDOMDPSectionModel(null, jobMap), DOMGUIController.Mode.DP_SECTION);
            // The trigger is chosen before fill runs, so fill can look for that trigger's panel in
            // the section.
            find(section, ListSelectionField.class, null).setSelectedItem(trigger);
            fill.accept(section);
            return section.getDPSectionModel().commitChanges();
        });
    }

    /** The date and start time of the map's next run in the task report. */
    private static List<Object> nextExecution(SimpleTableReport report, String name) {
        // Column 0 holds the map's name; columns 6 and 8 are read as the next run's date and start
        // time, and the first matching row wins.
        for (SimpleTableReport.Row row : report.getRows()) {
            if (name.equals(String.valueOf(row.getCell(0).getValue()))) {
                return List.of(row.getCell(6).getValue(), row.getCell(8).getValue());
            }
        }
        throw new AssertionError("no job map " + name + " in the task report");
    }

    /** Chooses the section's entry in the admin client's navigation. */
    private static void open(String sectionKey) {
        // Only visible rows of the navigation tree are searched, so an entry below a collapsed
        // node is not found.
        JTree menu = find(navigation, JTree.class, null);
        for (int row = 0; row < menu.getRowCount(); row++) {
            Object node = ((DefaultMutableTreeNode) menu.getPathForRow(row).getLastPathComponent()).getUserObject();
            if (sectionKey.equals(((MenuNode) node).getSectionKey())) {
                // Selecting the row is what switches the current section.
                menu.setSelectionRow(row);
                return;
            }
        }
        throw new AssertionError("no entry for " + sectionKey + " in the navigation");
    }

    private static DefaultExplorerDetailSection currentSection() {
        return (DefaultExplorerDetailSection) container.getSectionManager().getCurrentSection();
    }

    private static JTree explorerTree() {
        return currentSection().getExplorer().getTreeTable();
    }

    private static List<String> rows(JTree tree) {
        List<String> rows = new ArrayList<>();
        for (int row = 0; row < tree.getRowCount(); row++) {
            rows.add(String.valueOf(tree.getPathForRow(row).getLastPathComponent()));
        }
        return rows;
    }

    /**
     * A missing text fails with the list of shown rows in the message.
     */
    private static void choose(JTree tree, String text) {
        int row = rows(tree).indexOf(text);
        assertTrue(row >= 0, text + " not among " + rows(tree));
        tree.setSelectionRow(row);
    }

    private static <T extends DPSection> T shownSection(Class<T> type) {
        // Returns the first of the detail panel's current sections that has the given type.
        for (Object section : currentSection().getDetailPanel().getDetailPanelContext().getCurrentDPSections()) {
            if (type.isInstance(section)) {
                return type.cast(section);
            }
        }
        throw new AssertionError("the detail panel shows no " + type.getSimpleName());
    }

    private static void press(String text) {
        // The whole detail panel is searched, so if a button text occurs twice the first in
        // component order is clicked.
        AbstractButton button = find(currentSection().getDetailPanel(), AbstractButton.class, text);
        assertNotNull(button, "no button " + text);
        button.doClick();
    }

    private static <T extends Component> T find(Container parent, Class<T> type, String text) {
        for (Component child : parent.getComponents()) {
            // With a text given, a child of the right type is read as a JLabel or else cast to
            // AbstractButton, so text matching suits only labels and buttons.
            if (type.isInstance(child) && (text == null || text.equals(child instanceof JLabel ? ((JLabel) child).getText() : ((AbstractButton) child).getText()))) {
                return type.cast(child);
            }
            // Depth-first: a child's subtree is searched before the child's later siblings.
            if (child instanceof Container) {
                T found = find((Container) child, type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        // null when nothing matches; press asserts on it, and other callers fail at first use.
        return null;
    }

    private static <T> T onEventThread(Callable<T> work) throws Exception {
        AtomicReference<T> result = new AtomicReference<>();
        AtomicReference<Throwable> failure = new AtomicReference<>();
        // invokeAndWait runs the work on the Swing event thread and blocks until it ends; the
        // result and any failure come back through the two references.
        SwingUtilities.invokeAndWait(() -> {
            try {
                result.set(work.call());
            } catch (Exception | AssertionError e) {
                failure.set(e);
            }
        });
        // Assertion errors are rethrown unchanged; any other failure was caught as an Exception,
        // so the cast below holds.
        if (failure.get() instanceof AssertionError) {
            throw (AssertionError) failure.get();
        } else if (failure.get() != null) {
            throw (Exception) failure.get();
        }
        return result.get();
    }
}
