/*
 * JUnit tests that start one licensed server process for the whole class, make a database on it,
 * log the client in and build a section manager inside a UI container, with the section classes of
 * the main menu's workspaces registered. Some tests load a section and check its explorer rows and
 * the detail sections chosen for a node. Others send servlet calls from the test thread and then
 * poll the client's data models on the Swing event thread until the server's change arrives. All
 * tests share the static server, database, container and section manager, so nodes made by one
 * test stay for the others. The properties changed in the setup are restored, and the server
 * stopped, once all tests have run.
 */
package com.calnolio.sarah.client.start;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calnolio.identifiable.shared.datamodel.TreeDataNode;
import com.calnolio.identifiable.shared.misc.ObjectIDNavigationPoint;
import com.calnolio.lisa.applicationframe.DefaultUIComponent;
import com.calnolio.lisa.applicationframe.SectionManager;
import com.calnolio.lisa.applicationframe.UIContainer;
import com.calnolio.lisa.applicationframe.navigation.AbstractExternalNavigationPoint;
import com.calnolio.lisa.applicationframe.navigation.ExternalNavigationPointFactory;
import com.calnolio.lisa.applicationframe.navigation.NavigationManager;
import com.calnolio.lisa.applicationframe.section.DefaultExplorerDetailSection;
import com.calnolio.lisa.applicationframe.section.SectionClass;
import com.calnolio.lisa.applicationframe.section.explorer.ExplorerViewModel;
import com.calnolio.lisa.locale.UILocale;
import com.calnolio.lisa.locale.uilangueandformatting.ApplicationConfigUILanguageAndFormattingHolder;
import com.calnolio.lisa.security.PasswordSecurity;
import com.calnolio.lisa.ui.DefaultUIContext;
import com.calnolio.lisa.util.SearchContext;
import com.calnolio.sarah.client.SarahClient;
import com.calnolio.sarah.client.communication.SarahAccessBridge;
import com.calnolio.sarah.client.communication.framework.datamodel.DataModelAccess;
import com.calnolio.sarah.client.communication.framework.servlet.ServletAccess;
import com.calnolio.sarah.client.favorite.FavoriteUserActions;
import com.calnolio.sarah.client.misc.SarahClientWorkspaceViewModel;
import com.calnolio.sarah.client.misc.SectionSearchProvider;
import com.calnolio.sarah.client.sections.attribute.AttributeDPSection;
import com.calnolio.sarah.client.sections.folder.FolderDPSection;
import com.calnolio.sarah.client.task.DefaultTaskDayDataItem;
import com.calnolio.sarah.client.task.TaskDayDataItem;
import com.calnolio.sarah.client.tree.TaskProjectDPSection;
import com.calnolio.sarah.client.tree.treemanager.DirectoryStructureWorkspaceDPSection;
import com.calnolio.sarah.client.tree.treemanager.TreeDPSection;
import com.calnolio.sarah.client.view.DefaultDPSectionModel;
import com.calnolio.sarah.client.viewconfig.SarahAppFrameViewConfigImpl;
import com.calnolio.sarah.client.welcomeSection.WelcomeSection;
import com.calnolio.sarah.client.workspace.SarahWorkspaceManagerDPSection;
import com.calnolio.sarah.server.config.user.UserModelInitializer;
import com.calnolio.sarah.shared.SarahKeys;
import com.calnolio.sarah.shared.communication.datamodel.WorkspaceAccessFilteredDataModelGenerator;
import com.calnolio.sarah.shared.communication.datamodel.WorkspaceLicenseFilteredDataModelGenerator;
import com.calnolio.sarah.shared.communication.datamodel.AttributeDataModelGenerator;
import com.calnolio.sarah.shared.communication.datamodel.FavoriteDMG;
import com.calnolio.sarah.shared.communication.datamodel.TreeDMG;
import com.calnolio.sarah.shared.communication.datamodel.UserDataModelGenerator;
import com.calnolio.sarah.shared.communication.framework.ServerAccessException;
import com.calnolio.sarah.shared.communication.servlet.imdb.FolderServlet;
import com.calnolio.sarah.shared.communication.servlet.imdb.MiscServlet;
import com.calnolio.sarah.shared.communication.servlet.imdb.MultidimensionalTreeServlet;
import com.calnolio.sarah.shared.communication.servlet.imdb.NavigationPointServlet;
import com.calnolio.sarah.shared.communication.servlet.imdb.NodeServlet;
import com.calnolio.sarah.shared.communication.servlet.imdb.PanelDataServlet;
import com.calnolio.sarah.shared.communication.servlet.imdb.SarahAttributeModelServlet;
import com.calnolio.sarah.shared.communication.servlet.imdb.UserServlet;
import com.calnolio.sarah.shared.delayedExecution.DeleteElementsParameter;
import com.calnolio.sarah.shared.datamodel.TreeDataModel;
import com.calnolio.sarah.shared.datamodel.attribute.AttributeDataModel;
import com.calnolio.sarah.shared.misc.ObjectDataModelGeneratorParameter;
import com.calnolio.sarah.shared.misc.TreeDimension;
import com.calnolio.sarah.shared.misc.TreeSectionClass;
import com.calnolio.sarah.shared.workspace.NodeIDs;
import com.calnolio.sarah.shared.workspace.WorkspaceElementTreeDataNode;
import com.calnolio.user.shared.datamodel.role.RoleStore;
import com.calnolio.user.shared.datamodel.role.databaseaccess.DatabaseAccessRole;
import com.calnolio.user.shared.datamodel.role.useradministraton.UserAdministrationRole;

import java.awt.HeadlessException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import ln.application.Application;
import ln.application.ApplicationState;
import ln.base_data.other.Symbol;
import ln.base_data.text.Name;
import ln.imdb.DatabaseType;
import ln.imdb.string.ModelKey;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The workspaces of the client's main menu, logged in to a licensed server of its own as {@link SarahClientLoginTest}
 * does: each section class that the server sends names a generator of the client, and the section manager builds
 * its section (welcome, attributes, users and user groups, workspace manager, a multidimensional tree) with its data.
 */
class SarahClientWorkspaceSectionsTest {

    @TempDir
    static Path tempDir;

    /**
     * The separate server process started once in the setup and stopped in stop().
     */
    private static ServerProcess server;
    /**
     * Each of the three old... fields keeps a system property's value from before the setup
     * changed it, and stop() hands it back to ServerProcess.restore.
     */
    private static String oldServer;
    private static String oldUserHome;
    private static String oldDatabase;
    /**
     * The section manager that every test loads its section into; it is created on the event
     * thread, and the current section stays as the previous test left it.
     */
    private static SectionManager sectionManager;
    /**
     * Holds the UI context that the favourite action in
     * theSelectedNodeBecomesAFavouriteThatLeadsBackToIt is built with.
     */
    private static UIContainer container;

    /**
     * The steps run in this order: wait until the server answers and its log reports LICENSED, set
     * the properties, make the database, start the client, log in, make the multidimensional tree,
     * and last build the UI and register the workspaces. Registering last means the menu already
     * contains the new tree.
     */
    @BeforeAll
    static void startServerAndLogIn() throws Exception {
        server = ServerProcess.startLicensed(tempDir, SarahClient.class);
        oldServer = System.getProperty(SarahClientStart.SERVER_PROPERTY);
        oldUserHome = System.getProperty("user.home");
        oldDatabase = System.getProperty(SarahClientStart.DATABASE_PROPERTY);
        // The start test shows that an unlicensed server refuses to make a database, so the loop
        // below waits, with no time limit, until the server's log contains LICENSED.
        server.waitUntilAnswering();
        while (!server.log().contains("LICENSED")) {
            Thread.sleep(200);
        }
        System.setProperty(SarahClientStart.SERVER_PROPERTY, "http://localhost:" + server.port);
        System.setProperty("user.home", Files.createDirectories(tempDir.resolve("home")).toString());
        // The database key SECTIONS is used both for the client's property and for the ModelKey
        // that the database is made under and logged in to.
        System.setProperty(SarahClientStart.DATABASE_PROPERTY, "SECTIONS");
        ModelKey modelKey = new ModelKey("SECTIONS");
        // createDatabase logs the administrator in within an Application of its own and disposes
        // it, so the client's Application can only start once it has returned.
        SarahClientStartTest.createDatabase(modelKey, DatabaseType.WRITE);
        SarahClientStart.start();
        // Logs in with the default user and the password that createDatabase used, so that the
        // calls below run in this user's session.
        SarahAccessBridge.getInstance().login(UserModelInitializer.DEFAULT_USER_NAME.stringValue(), "simsalabim", modelKey, null, false);
        // a multidimensional tree in the workspaces' root, as the client's servlet call makes it
        long rootFolder = ((TreeDataModel) DataModelAccess.get(WorkspaceAccessFilteredDataModelGenerator.class)).getRoot().getObjectID();
        // A tree with the single dimension GROUP, placed in the workspaces' root folder, which the
        // later tests look up by the name Konzernbaum.
        ServletAccess.get(MultidimensionalTreeServlet.class).createMultidimensionalTree(rootFolder, new TreeDimension[] {TreeDimension.GROUP}, Name.valueOf("Konzernbaum"));
        // The container, the section manager and the menu's view model are all created on the
        // event thread, and the helper waits until they exist before the setup returns.
        onEventThread(() -> {
            // Builds the container that the section manager's generator config comes from, so the
            // manager is tied to this container.
            container = new UIContainer(null, null);
            sectionManager = new SectionManager(container.createSectionGeneratorConfig());
            // Setting the content joins the section manager to the container's UI component, next
            // to its navigation manager and UI context.
            container.setContent(new DefaultUIComponent(container, new DefaultUIContext(null, container), new NavigationManager(), sectionManager),
                    new SarahAppFrameViewConfigImpl());
            // the section classes of the main menu's workspaces, as the main menu registers them
            TreeDataNode<?> menuRoot = SarahClientWorkspaceViewModel.getOrCreateActivatedSarahClientWorkspaceViewModel(
                    (TreeDataModel) DataModelAccess.get(WorkspaceLicenseFilteredDataModelGenerator.class)).getRoot();
            // Only the menu children that are WorkspaceElementTreeDataNode carry a section class,
            // and every other kind of child is skipped. They are registered once, so a workspace
            // that appears after the setup is not added here.
            for (TreeDataNode<?> child : menuRoot.getChildren()) {
                if (child instanceof WorkspaceElementTreeDataNode) {
                    sectionManager.addAvailableSectionClass(((WorkspaceElementTreeDataNode<?>) child).getSectionClass());
                }
            }
            // Returns null only because onEventThread takes a Callable.
            return null;
        });
    }

    /**
     * Disposes the client's Application only when its state is not EMPTY. The properties are
     * restored and the server is stopped in the finally block, so both happen even when dispose
     * throws.
     */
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

    /**
     * Loads the welcome section by its fixed key rather than through a workspace of the menu.
     */
    @Test
    void theWelcomeSectionOpens() throws Exception {
        onEventThread(() -> {
            sectionManager.loadSection(SarahKeys.SectionClassKeys.WELCOME, true);
            assertTrue(sectionManager.getCurrentSection() instanceof WelcomeSection);
            return null;
        });
    }

    @Test
    void theAttributeSectionListsTheAttributesAndShowsOne() throws Exception {
        onEventThread(() -> {
            // open() picks the first available section class whose key begins with this prefix.
            DefaultExplorerDetailSection section = open("attributesSection_");
            List<String> attributes = childNames(section, section.getExplorer().getViewModel().getRoot());
            assertTrue(attributes.contains("Periode"), attributes.toString());
            ExplorerViewModel model = section.getExplorer().getViewModel();
            // Selecting the first child is only possible because the assertion above already found
            // Periode under the root. Selecting the node makes the detail panel show sections for
            // it, and the first of those must be the attribute section.
            section.getExplorer().setCurrentExplorerNode(model.getPath(model.getChild(model.getRoot(), 0)));
            assertTrue(section.getDetailPanel().getDetailPanelContext().getCurrentDPSections().get(0) instanceof AttributeDPSection);
            return null;
        });
    }

    @Test
    void theUserSectionListsTheUsersOfTheUserFolder() throws Exception {
        onEventThread(() -> {
            DefaultExplorerDetailSection section = open("userSection_");
            ExplorerViewModel model = section.getExplorer().getViewModel();
            // in the model's order: the user groups, then the users
            Object userFolder = model.getChild(model.getRoot(), 1);
            assertEquals("Benutzer", ((TreeDataNode<?>) userFolder).getNameData().toString());
            assertTrue(childNames(section, userFolder).contains(UserModelInitializer.DEFAULT_USER_NAME.stringValue()));
            // (the sections' description tabs need the client's frame, which a test without windows has not)
            assertEquals(List.of(FolderDPSection.class), section.getDetailPanelController().getCurrentDPSectionClassList(userFolder));
            return null;
        });
    }

    @Test
    void theWorkspaceManagerListsTheWorkspacesAndShowsOne() throws Exception {
        onEventThread(() -> {
            DefaultExplorerDetailSection section = open("workspaceManagerSection_");
            List<String> workspaces = childNames(section, section.getExplorer().getViewModel().getRoot());
            // Attribute is a workspace of the new database, and Konzernbaum was made in the setup,
            // so together they show the list covers both kinds.
            assertTrue(workspaces.contains("Attribute") && workspaces.contains("Konzernbaum"), workspaces.toString());
            // Row 0 of the workspace list, whatever workspace it is, is expected to get only the
            // workspace manager's section.
            Object workspace = section.getExplorer().getViewModel().getChild(section.getExplorer().getViewModel().getRoot(), 0);
            assertEquals(List.of(SarahWorkspaceManagerDPSection.class), section.getDetailPanelController().getCurrentDPSectionClassList(workspace));
            // a tree, a task project and a multidimensional tree show their own section, which saves their description
            ExplorerViewModel model = section.getExplorer().getViewModel();
            // These positions are valid because childNames read the same view model in the same
            // order.
            Object documents = model.getChild(model.getRoot(), workspaces.indexOf("Dokumente"));
            Object tasks = model.getChild(model.getRoot(), workspaces.indexOf("Aufgaben"));
            Object multidimensional = model.getChild(model.getRoot(), workspaces.indexOf("Konzernbaum"));
            assertEquals(List.of(DirectoryStructureWorkspaceDPSection.class), section.getDetailPanelController().getCurrentDPSectionClassList(documents));
            assertEquals(List.of(TaskProjectDPSection.class), section.getDetailPanelController().getCurrentDPSectionClassList(tasks));
            assertEquals(List.of(TreeDPSection.class), section.getDetailPanelController().getCurrentDPSectionClassList(multidimensional));
            return null;
        });
    }

    @Test
    void aMultidimensionalTreeOpensWithItsRoot() throws Exception {
        onEventThread(() -> {
            // Looks the section class up by its display name among the menu's current workspaces,
            // not among those registered in the setup.
            SectionClass tree = sectionClassNamed("Konzernbaum");
            sectionManager.loadSection(tree.getKey(), true);
            DefaultExplorerDetailSection section = (DefaultExplorerDetailSection) sectionManager.getCurrentSection();
            assertEquals(tree.getKey(), section.getKey());
            // Once the tree's section is loaded, the root of its explorer is a tree node.
            assertTrue(section.getExplorer().getViewModel().getRoot() instanceof TreeDataNode);
            return null;
        });
    }

    /**
     * The new database's task project opens as a task section, whose explorer shows after the node a column for each day
     * of the month; a day's cell draws a task's run time (its start as "[").
     */
    @Test
    void theTaskProjectOpensWithItsDayColumns() throws Exception {
        onEventThread(() -> {
            // Aufgaben is the task project that the new database already has.
            sectionManager.loadSection(sectionClassNamed("Aufgaben").getKey(), true);
            DefaultExplorerDetailSection section = (DefaultExplorerDetailSection) sectionManager.getCurrentSection();
            int columns = section.getExplorer().getViewModel().getColumnCount();
            // The explorer needs one column for the node and one for each day of the month. The
            // shortest month has 28 days, so 1 + 28 = 29 is the least number of columns.
            assertTrue(columns >= 29, "columns: " + columns);
            // A day item that marks the start of a task's run time, with a green background and no
            // milestone.
            TaskDayDataItem start = new DefaultTaskDayDataItem(TaskDayDataItem.MATURITY_TYPE_START,
                    TaskDayDataItem.MATURITY_BACKGROUND_TYPE_GREEN, false, TaskDayDataItem.MILESTONE_TYPE_NONE);
            // Asks the last column, a day column, for its renderer and draws the start item in row
            // 0 of a blank table; the start must come out as the text "[".
            JLabel cell = (JLabel) section.getExplorer().getFormatModel().getColumnCellFormat(columns - 1, false).getCellRenderer()
                    .getTableCellRendererComponent(new JTable(), start, false, false, 0, columns - 1);
            assertEquals("[", cell.getText());
            return null;
        });
    }

    /** A folder created in "Dokumente" reaches the client's open tree by the server's session data, as do its new name and its deletion. */
    @Test
    void aNodeCreatedRenamedAndDeletedReachesTheOpenTree() throws Exception {
        // The Dokumente workspace is a TreeSectionClass, and its tree OID selects which tree the
        // model below fetches.
        long treeOID = ((TreeSectionClass) sectionClassNamed("Dokumente")).getTreeOID();
        TreeDataModel tree = (TreeDataModel) DataModelAccess.get(TreeDMG.class, new ObjectDataModelGeneratorParameter(TreeDMG.class, treeOID));
        // The servlet calls run on the test thread and the client's tree model only changes later,
        // once the session data arrives, so every step waits until its change shows.
        ServletAccess.get(NodeServlet.class).createNode(NodeIDs.TASKABLE_FOLDER, tree.getRoot().getObjectID(), Name.valueOf("Neu"));
        // Waits until a child named Neu appears under the root and keeps that node, whose OID the
        // rename and the delete then use.
        TreeDataNode<?> created = awaitOnEventThread(() -> tree.getRoot().getChildren().stream()
                .filter(child -> child.getNameData().toString().equals("Neu")).findFirst().orElse(null));
        // Sends the new name with the node's own symbol, so only the name changes.
        ServletAccess.get(NodeServlet.class).updateNode(created.getObjectID(), Name.valueOf("Umbenannt"), null, created.getSymbol());
        // awaitOnEventThread treats null as "not yet", so the empty string only marks that the
        // condition holds.
        awaitOnEventThread(() -> tree.getTreeDataNodeForOID(created.getObjectID()).getNameData().toString().equals("Umbenannt") ? "" : null);
        ServletAccess.get(MiscServlet.class).deleteAndGetNotDeletableViews(new DeleteElementsParameter(List.of(created)));
        // The deletion counts as arrived once the model no longer finds a node for the OID.
        awaitOnEventThread(() -> tree.getTreeDataNodeForOID(created.getObjectID()) == null ? "" : null);
    }

    /**
     * Copy and cut in "Dokumente" as the client's paste sends them: the tree's nodes carry their type (what the popup
     * tells a pastable node by), a copied folder is pasted with its child, a cut one moves. A cut folder pasted into
     * its own child is refused, and the refused paste leaves it where it was, with its child.
     */
    @Test
    void foldersAreCopiedAndCutAndARefusedPasteKeepsTheFolder() throws Exception {
        TreeDataModel tree = documents();
        long root = tree.getRoot().getObjectID();
        NodeServlet nodes = ServletAccess.get(NodeServlet.class);
        nodes.createNode(NodeIDs.TASKABLE_FOLDER, root, Name.valueOf("Quelle"));
        nodes.createNode(NodeIDs.TASKABLE_FOLDER, root, Name.valueOf("Ziel"));
        TreeDataNode<?> source = awaitChild(tree.getRoot(), "Quelle");
        TreeDataNode<?> target = awaitChild(tree.getRoot(), "Ziel");
        nodes.createNode(NodeIDs.TASKABLE_FOLDER, source.getObjectID(), Name.valueOf("Kind"));
        TreeDataNode<?> child = awaitChild(source, "Kind");
        // Checks that the node type the popup reads on the node is the folder type it was made
        // with.
        assertEquals(NodeIDs.TASKABLE_FOLDER, source.getNodeID());

        FolderServlet folders = ServletAccess.get(FolderServlet.class);
        // A copy (false) of Quelle pasted into Ziel, and the wait passes only once the copy's
        // child Kind has arrived as well.
        folders.executeWritingPasteNode(target, List.of(source), false);
        awaitChild(awaitChild(target, "Quelle"), "Kind");

        // Pasting a cut folder into its own child must be refused by the server with a
        // ServerAccessException.
        assertThrows(ServerAccessException.class, () -> folders.executeWritingPasteNode(child, List.of(source), true));
        // The server still gives the child the path root, Quelle, Kind, so the refused paste moved
        // nothing.
        assertEquals(List.of(tree.getRoot().getNameData().toString(), "Quelle", "Kind"), Arrays.stream(nodes.readNavigationPointPath(child.getObjectID()))
                .map(point -> point.getName().toString()).toList());

        // Now a cut (true) into Ziel, which moves the folder itself.
        folders.executeWritingPasteNode(target, List.of(source), true);
        // Ziel already holds the copy named Quelle, so the moved folder is matched by its OID,
        // which a move keeps. The wait also requires that the root no longer holds that OID.
        awaitOnEventThread(() -> target.getChildren().stream().filter(node -> node.getObjectID() == source.getObjectID()).findFirst()
                .filter(moved -> tree.getRoot().getChildForObjectID(source.getObjectID()) == null).orElse(null));
    }

    /** The tree shows a folder's children in the order stored for them, and alphabetically once the folder sorts them so. */
    @Test
    void theTreeShowsTheStoredOrderOrTheAlphabeticalOne() throws Exception {
        TreeDataModel tree = documents();
        NodeServlet nodes = ServletAccess.get(NodeServlet.class);
        nodes.createNode(NodeIDs.TASKABLE_FOLDER, tree.getRoot().getObjectID(), Name.valueOf("Sortiert"));
        TreeDataNode<?> folder = awaitChild(tree.getRoot(), "Sortiert");
        for (String name : List.of("b", "C", "a")) {
            nodes.createNode(NodeIDs.TASKABLE_FOLDER, folder.getObjectID(), Name.valueOf(name));
        }
        // Waits for all three children before loading the section, so that its explorer starts
        // with them.
        awaitOnEventThread(() -> folder.getChildCount() == 3 ? "" : null);
        DefaultExplorerDetailSection section = onEventThread(() -> {
            sectionManager.loadSection(sectionClassNamed("Dokumente").getKey(), true);
            return (DefaultExplorerDetailSection) sectionManager.getCurrentSection();
        });
        // The stored order C, a, b is also the code point order of the names, so only an order
        // that ignores case can turn it into a, b, C.
        List<TreeDataNode<?>> stored = List.of(awaitChild(folder, "C"), awaitChild(folder, "a"), awaitChild(folder, "b"));
        FolderServlet folders = ServletAccess.get(FolderServlet.class);
        // NOT_SUPPORTED stores the given list as the children's order, so the explorer shows C, a,
        // b.
        folders.executeWritingSortChildren(FolderServlet.AlphabeticallySortType.NOT_SUPPORTED, folder.getObjectID(), stored);
        awaitOnEventThread(() -> childNames(section, folder).equals(List.of("C", "a", "b")) ? "" : null);
        // SELECTED makes the folder sort its children by name, so the explorer shows a, b, C, with
        // the upper case C last.
        folders.executeWritingSortChildren(FolderServlet.AlphabeticallySortType.SELECTED, folder.getObjectID(), stored);
        awaitOnEventThread(() -> childNames(section, folder).equals(List.of("a", "b", "C")) ? "" : null);
    }

    /** The search of a tree section finds a node by its name and selects it; a name that no node has finds nothing. */
    @Test
    void theSearchOfATreeSectionFindsANodeByName() throws Exception {
        TreeDataModel tree = documents();
        ServletAccess.get(NodeServlet.class).createNode(NodeIDs.TASKABLE_FOLDER, tree.getRoot().getObjectID(), Name.valueOf("Gesucht"));
        awaitChild(tree.getRoot(), "Gesucht");
        onEventThread(() -> {
            SectionClass documents = sectionClassNamed("Dokumente");
            sectionManager.loadSection(documents.getKey(), true);
            DefaultExplorerDetailSection section = (DefaultExplorerDetailSection) sectionManager.getCurrentSection();
            // The search runs over the tree with this OID, and its hits are selected in the given
            // section.
            SectionSearchProvider search = new SectionSearchProvider(section,
                    new SectionSearchProvider.OIDSearchParameterProvider(((TreeSectionClass) documents).getTreeOID()));
            search.search("Gesucht", SearchContext.SearchDirection.NEW);
            // Finding the node also selects it, so the explorer's current node is the one searched
            // for.
            assertEquals("Gesucht", ((TreeDataNode<?>) section.getExplorer().getCurrentExplorerNode()).getNameData().toString());
            // search returns null when no node has the name.
            assertNull(search.search("Nirgends", SearchContext.SearchDirection.NEW));
            return null;
        });
    }

    /**
     * The node the open tree section stands at becomes a favourite of the user, whose navigation point leads back to it;
     * an external link favourite shows its point (for the editable section) and keeps an edited link.
     */
    @Test
    void theSelectedNodeBecomesAFavouriteThatLeadsBackToIt() throws Exception {
        TreeDataModel tree = documents();
        ServletAccess.get(NodeServlet.class).createNode(NodeIDs.TASKABLE_FOLDER, tree.getRoot().getObjectID(), Name.valueOf("Gemerkt"));
        TreeDataNode<?> node = awaitChild(tree.getRoot(), "Gemerkt");
        onEventThread(() -> {
            sectionManager.loadSection(sectionClassNamed("Dokumente").getKey(), true);
            DefaultExplorerDetailSection section = (DefaultExplorerDetailSection) sectionManager.getCurrentSection();
            // The action reads the node from the section that is open, so the node is selected
            // first.
            section.getExplorer().setCurrentExplorerNode(section.getExplorer().getViewModel().getPath(node));
            new FavoriteUserActions.AddFavoriteUserAction(container.getUIContext()).actionPerformed(null);
            return null;
        });
        // The favourites are a tree kept for each user, and the user's OID selects which one the
        // model below fetches.
        long userOID = SarahAccessBridge.getInstance().getUser().getObjectID();
        TreeDataModel favorites = (TreeDataModel) DataModelAccess.get(FavoriteDMG.class, new ObjectDataModelGeneratorParameter(FavoriteDMG.class, userOID));
        TreeDataNode<?> favorite = awaitChild(favorites.getRoot(), "Gemerkt");
        // Turning the favourite into a navigation point must give an object-ID point whose OID is
        // the node's own.
        assertEquals(node.getObjectID(), ((ObjectIDNavigationPoint) ServletAccess.get(NavigationPointServlet.class)
                .executeReadingConvertToNavigationPoint(favorite.getObjectID())).getObjectID());
        ServletAccess.get(NavigationPointServlet.class).createNavigationPointFavorite(Name.valueOf("Wiki"), ExternalNavigationPointFactory
                .createExternalNavigationPoint(Name.valueOf("Wiki"), "http://example.org/wiki"), favorites.getRoot().getObjectID());
        TreeDataNode<?> link = awaitChild(favorites.getRoot(), "Wiki");
        // The link favourite keeps its external navigation point as the user object under the key
        // defaultUserObject.
        assertTrue(link.getUserObject("defaultUserObject") instanceof AbstractExternalNavigationPoint);
        // The url key of the link's panel data is written and read back, so the edited link is
        // stored on the server.
        ServletAccess.get(PanelDataServlet.class).updateByPanelData(link.getObjectID(), new HashMap<>(Map.of("url", "http://example.org/neu")));
        assertEquals("http://example.org/neu", ServletAccess.get(PanelDataServlet.class).readPanelData(link.getObjectID()).get("url"));
    }

    /** An emptied name in a node's properties is refused with the creation dialogs' message: the node keeps its name. */
    @Test
    void anEmptiedNameIsNotSent() throws Exception {
        TreeDataModel tree = documents();
        ServletAccess.get(NodeServlet.class).createNode(NodeIDs.TASKABLE_FOLDER, tree.getRoot().getObjectID(), Name.valueOf("Benannt"));
        TreeDataNode<?> node = awaitChild(tree.getRoot(), "Benannt");
        onEventThread(() -> {
            sectionManager.loadSection(sectionClassNamed("Dokumente").getKey(), true);
            DefaultExplorerDetailSection section = (DefaultExplorerDetailSection) sectionManager.getCurrentSection();
            section.getExplorer().setCurrentExplorerNode(section.getExplorer().getViewModel().getPath(node));
            // the model of the node's "Eigenschaften", locked and read for the edit
            DefaultDPSectionModel model = new DefaultDPSectionModel();
            model.setContext(section.getDetailPanel().getDetailPanelContext());
            // The panel data is locked, and then loaded, before any field is changed.
            model.lockPanelData();
            model.loadData();
            // Name.NIL stands for the emptied name field.
            model.set("name", Name.NIL);
            try {
                // The refusal either makes commitChanges return false or fails with a
                // HeadlessException while showing its message, and the test accepts both.
                assertFalse(model.commitChanges());
            } catch (HeadlessException refused) {
                // the refusal's message, which a test without windows cannot show
            }
            // Ends the edit that was begun by locking, both after a false return and after the
            // caught exception.
            model.abortChanges();
            return null;
        });
        // Read from the server, the name is still the original one.
        assertEquals("Benannt", ServletAccess.get(PanelDataServlet.class).readPanelData(node.getObjectID()).get("name").toString());
    }

    /**
     * Fetches the Dokumente tree model again on each call, by the tree OID of its section class.
     */
    private static TreeDataModel documents() {
        long treeOID = ((TreeSectionClass) sectionClassNamed("Dokumente")).getTreeOID();
        return (TreeDataModel) DataModelAccess.get(TreeDMG.class, new ObjectDataModelGeneratorParameter(TreeDMG.class, treeOID));
    }

    /**
     * Waits, through awaitOnEventThread, for the first child with exactly this name and returns
     * that node; after about ten seconds without it, it fails.
     */
    private static TreeDataNode<?> awaitChild(TreeDataNode<?> parent, String name) throws Exception {
        return awaitOnEventThread(() -> parent.getChildren().stream().filter(child -> child.getNameData().toString().equals(name))
                .findFirst().orElse(null));
    }

    /** A new attribute (named before it joins its folder) and a new user reach the open attribute and user sections. */
    @Test
    void aNewAttributeAndANewUserReachTheirOpenSections() throws Exception {
        TreeDataModel attributes = ((AttributeDataModel) DataModelAccess.get(AttributeDataModelGenerator.class)).getAttributeTreeDataModel();
        TreeDataModel users = (TreeDataModel) DataModelAccess.get(UserDataModelGenerator.class);
        // Adds the attribute under the root of the attribute tree, whose children the wait below
        // searches by name.
        ServletAccess.get(SarahAttributeModelServlet.class).createAttribute(attributes.getRoot().getObjectID(), (byte) 1, "Filiale",
                Name.valueOf("Filiale"), Symbol.CONFIG_16, false);
        UserServlet.UserCreationInfo.Builder user = new UserServlet.UserCreationInfo.Builder();
        user.setUserName(Name.valueOf("Dora"));
        // The password goes to the server only in the form PasswordSecurity.secure produces from
        // it.
        user.setPassword(PasswordSecurity.secure("Dora-pw-4".toCharArray()));
        // The new user gets no user administration but the editor role for the database.
        user.setUserRoleStore(new RoleStore(UserAdministrationRole.NO_ACCESS, DatabaseAccessRole.EDITOR));
        user.setUiLanguageAndFormattingContainer(new ApplicationConfigUILanguageAndFormattingHolder(UILocale.getDefaultUILocale()));
        // Child 1 of the user model's root is the folder that the user section test finds at
        // position 1 and names Benutzer.
        ServletAccess.get(UserServlet.class).createUser(user.build(), users.getRoot().getChild(1).getObjectID());
        // One wait covers both arrivals: it passes only once the attribute and the user both show
        // up in the client's models.
        awaitOnEventThread(() -> attributes.getRoot().getChildren().stream().anyMatch(child -> child.getNameData().toString().equals("Filiale"))
                && users.getRoot().getChild(1).getChildren().stream().anyMatch(child -> child.getNameData().toString().equals("Dora")) ? "" : null);
    }

    /**
     * Tries at most 100 times, 100 ms apart, so a change has about ten seconds plus the time of
     * the calls to arrive. Each try reads the models on the event thread, and any value other than
     * null ends the wait.
     */
    private static <T> T awaitOnEventThread(Callable<T> found) throws Exception {
        for (int i = 0; i < 100; i++) {
            T value = onEventThread(found);
            if (value != null) {
                return value;
            }
            Thread.sleep(100);
        }
        throw new AssertionError("no update reached the client's tree");
    }

    /**
     * Loads the first available section class whose key starts with the prefix and returns the
     * section as the manager's current one. The cast assumes an explorer section.
     */
    private static DefaultExplorerDetailSection open(String keyPrefix) throws Exception {
        for (SectionClass sectionClass : availableSectionClasses()) {
            if (sectionClass.getKey().startsWith(keyPrefix)) {
                sectionManager.loadSection(sectionClass.getKey(), true);
                return (DefaultExplorerDetailSection) sectionManager.getCurrentSection();
            }
        }
        throw new AssertionError("no workspace " + keyPrefix);
    }

    /**
     * Matches the workspace's display name exactly and fails the test when the menu has no
     * workspace with that name.
     */
    private static SectionClass sectionClassNamed(String name) {
        for (SectionClass sectionClass : availableSectionClasses()) {
            if (sectionClass.getName().toString().equals(name)) {
                return sectionClass;
            }
        }
        throw new AssertionError("no workspace " + name);
    }

    /**
     * Reads the menu's license-filtered model each time it is called, so it sees the workspaces as
     * they are now, not those registered in the setup.
     */
    private static List<SectionClass> availableSectionClasses() {
        TreeDataNode<?> menuRoot = ((TreeDataModel) DataModelAccess.get(WorkspaceLicenseFilteredDataModelGenerator.class)).getRoot();
        List<SectionClass> result = new ArrayList<>();
        for (TreeDataNode<?> child : menuRoot.getChildren()) {
            if (child instanceof WorkspaceElementTreeDataNode) {
                result.add(((WorkspaceElementTreeDataNode<?>) child).getSectionClass());
            }
        }
        return result;
    }

    /**
     * Reads the children through the explorer's view model, so the names come in the order the
     * explorer shows, after any sorting, not in the data model's order.
     */
    private static List<String> childNames(DefaultExplorerDetailSection section, Object parent) {
        ExplorerViewModel model = section.getExplorer().getViewModel();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < model.getChildCount(parent); i++) {
            names.add(((TreeDataNode<?>) model.getChild(parent, i)).getNameData().toString());
        }
        return names;
    }

    /**
     * Runs the work on the Swing event thread and blocks until it has finished. Exceptions and
     * AssertionErrors are caught there and thrown again on the calling thread with their own type,
     * so a test's assertion fails as itself. SwingUtilities.invokeAndWait throws an Error when
     * called on the event thread itself, so this helper must not be called from inside work that
     * already runs there.
     */
    private static <T> T onEventThread(Callable<T> work) throws Exception {
        AtomicReference<T> result = new AtomicReference<>();
        AtomicReference<Throwable> failure = new AtomicReference<>();
        SwingUtilities.invokeAndWait(() -> {
            try {
                result.set(work.call());
            } catch (Exception | AssertionError e) {
                failure.set(e);
            }
        });
        if (failure.get() instanceof AssertionError) {
            throw (AssertionError) failure.get();
        } else if (failure.get() != null) {
            throw (Exception) failure.get();
        }
        return result.get();
    }
}
