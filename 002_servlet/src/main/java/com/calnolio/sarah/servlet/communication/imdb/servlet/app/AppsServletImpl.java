package com.calnolio.sarah.servlet.communication.imdb.servlet.app;

import com.calnolio.common.ide.RevisionContainer;
import com.calnolio.common.ide.RevisionID;
import com.calnolio.common.ide.io.IDECheckout;
import com.calnolio.document.locale.TranslatableString;
import com.calnolio.identifiable.database.model.DefaultIdentifiable;
import com.calnolio.identifiable.database.model.Identifiable;
import com.calnolio.identifiable.database.model.IdentifiableManager;
import com.calnolio.identifiable.database.model.folder.FolderElementIteratorTree;
import com.calnolio.identifiable.server.modelaccess.IllegalUserActionException;
import com.calnolio.identifiable.shared.datamodel.IdentifiableView;
import com.calnolio.sarah.database.apps.BlueprintFolder;
import com.calnolio.sarah.database.apps.DefaultBlueprint;
import com.calnolio.sarah.database.apps.ExecutableSource;
import com.calnolio.sarah.database.apps.PersistentApp;
import com.calnolio.sarah.database.model.ModelRoot;
import com.calnolio.sarah.servlet.communication.framework.AbstractIMDBServlet;
import com.calnolio.sarah.shared.communication.framework.ServerAccessException;
import com.calnolio.sarah.shared.communication.servlet.imdb.AppsServlet;
import com.calnolio.sarah.shared.container.AppContainer;
import com.calnolio.sarah.shared.container.AppCopyContainer;
import com.calnolio.sarah.shared.container.ProgramNodeExecutionContainer;
import com.calnolio.sarah.shared.container.excel.ReportExportContainer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import ln.base_data.i18n.UIText;
import ln.base_data.other.UUID;
import ln.base_data.text.Name;
import ln.base_data.text.NameData;
import ln.base_data.text.Text;
import ln.base_util.IteratorUtil;

import org.jetbrains.annotations.NotNull;

/**
 * The blueprints (programs) of the apps workspace and the apps made from them: blueprints are
 * installed from an uploaded program file or from an executable source, updated and downloaded;
 * the executable sources of the workspaces are read with their revisions. The app platform's own
 * parts (assistants, consolidation areas, copies of apps) are not served here.
 */
public final class AppsServletImpl extends AbstractIMDBServlet implements AppsServlet {

    /**
     * The installed app with the given object ID, or the one owned by the element of that ID.
     */
    private static PersistentApp findApp(long appId) {
        Iterator<PersistentApp> apps = ModelRoot.current().getIndexManager().getAppIndex().getAllElements();
        while (apps.hasNext()) {
            PersistentApp app = apps.next();
            if (app.getObjectID() == appId || (app.getOwner() != null && app.getOwner().getObjectID() == appId)) {
                return app;
            }
        }
        throw new IllegalUserActionException(UIText.DE("Zu diesem Element ist keine App installiert."));
    }

    private static DefaultBlueprint findBlueprint(long nodeID) {
        Identifiable identifiable = IdentifiableManager.current().getIdentifiable(nodeID);
        if (!(identifiable instanceof DefaultBlueprint)) {
            throw new IllegalUserActionException(UIText.DE("Das Element ist kein Bauplan."));
        }
        return (DefaultBlueprint) identifiable;
    }

    private static ExecutableSource findExecutableSource(long sourceID) {
        Identifiable identifiable = IdentifiableManager.current().getIdentifiable(sourceID);
        if (!(identifiable instanceof ExecutableSource)) {
            throw new IllegalUserActionException(UIText.DE("Das Element ist kein Projekt."));
        }
        return (ExecutableSource) identifiable;
    }

    private static BlueprintFolder findBlueprintFolder(long folderID) {
        Identifiable identifiable = IdentifiableManager.current().getIdentifiable(folderID);
        if (!(identifiable instanceof BlueprintFolder)) {
            throw new IllegalUserActionException(UIText.DE("Baupläne können nur in Ordnern des Arbeitsbereichs 'Apps' installiert werden."));
        }
        return (BlueprintFolder) identifiable;
    }

    private static ServerAccessException notServed() {
        return new ServerAccessException(UIText.DE("Diese Funktion der App-Plattform wird von diesem Server nicht angeboten."));
    }

    @Override
    public ProgramNodeExecutionContainer createProgramTreeNode(@NotNull IdentifiableView parentID, @NotNull IdentifiableView nodeID, String name)
            throws ServerAccessException {
        throw notServed();
    }

    /**
     * The model keeps no state of an app but its existence: DELETING ends the app and the element
     * that owns it; the other states only require the app to be installed.
     */
    @Override
    public void updateAppState(long appId, @NotNull AppState state) throws ServerAccessException {
        PersistentApp app = findApp(appId);
        if (state == AppState.DELETING) {
            Identifiable owner = app.getOwner();
            app.kill();
            if (owner instanceof DefaultIdentifiable) {
                ((DefaultIdentifiable) owner).kill();
            }
        }
    }

    @Override
    public void createProgramWorkspace(@NotNull IdentifiableView container, @NotNull IdentifiableView nodeID, String name) throws ServerAccessException {
        throw notServed();
    }

    @NotNull
    @Override
    public IDECheckout readCheckout(long parentID, RevisionID revisionID) throws ServerAccessException {
        return findExecutableSource(parentID).getCheckout(revisionID);
    }

    /**
     * The executable sources among the elements of the workspaces.
     */
    @NotNull
    @Override
    public List<IdentifiableView> readExecutableSources() throws ServerAccessException {
        List<IdentifiableView> sources = new ArrayList<>();
        Iterator<ExecutableSource> found = IteratorUtil.getTypeFilterIterator(IteratorUtil.getTreeIterator(
                new FolderElementIteratorTree(ModelRoot.current().getWorkspaceManager().getRootFolder())),
                element -> element instanceof ExecutableSource ? (ExecutableSource) element : null);
        while (found.hasNext()) {
            sources.add(found.next().createIdentifiableView());
        }
        return sources;
    }

    /**
     * A blueprint in the folder, built from the start class of the executable source's head
     * revision.
     */
    @Override
    public void createBlueprint(long parentID, long sourceID, @NotNull UUID blueprintID) throws ServerAccessException {
        BlueprintFolder folder = findBlueprintFolder(parentID);
        new DefaultBlueprint(findExecutableSource(sourceID), blueprintID).setParent(folder);
    }

    /**
     * A blueprint in the folder, from the program file uploaded under the given key; a file that
     * is no program is refused.
     */
    @Override
    public void createBlueprint(long parentID, @NotNull String blueprintName) throws ServerAccessException {
        BlueprintFolder folder = findBlueprintFolder(parentID);
        new DefaultBlueprint(blueprintName).setParent(folder);
    }

    @Override
    public AppCopyContainer createCopyOfAppContainingNodes(IdentifiableView targetAppID, IdentifiableView[] nodesToCopy) throws ServerAccessException {
        throw notServed();
    }

    /**
     * The blueprint and every app made from it take the program file uploaded under the key.
     */
    @Override
    public void updateBlueprintByFile(long nodeID, String fileKey) throws ServerAccessException {
        try {
            findBlueprint(nodeID).updateToNewFile(fileKey);
        } catch (IOException e) {
            throw new ServerAccessException(e);
        }
    }

    @Override
    public Text readSoftwareVersion(long nodeID) throws ServerAccessException {
        return findBlueprint(nodeID).getSoftwareVersion();
    }

    /**
     * The key under which the client downloads the blueprint's program file.
     */
    @Override
    public String executeReadingDownloadResource(long nodeID) throws ServerAccessException {
        return findBlueprint(nodeID).downloadResource();
    }

    @Override
    public RevisionContainer readHeadRevision(long appRootID) throws ServerAccessException {
        return findExecutableSource(appRootID).getHeadRevision();
    }

    @Override
    public List<RevisionContainer> readRevisionContainers(long appRootID) throws ServerAccessException {
        return new ArrayList<>(findExecutableSource(appRootID).getRevisionContainers());
    }

    @Override
    public AppContainer readAppContainer(long appRootId) throws ServerAccessException {
        return findApp(appRootId).createContainer();
    }

    /**
     * The blueprint is built anew from the head revision of its executable source.
     */
    @Override
    public void updateToHead(long appRootID) throws ServerAccessException {
        findBlueprint(appRootID).updateToHead();
    }

    @Override
    public void createPlatformAssistantNode(long appRootID, @NotNull Name name, String description) throws ServerAccessException {
        throw notServed();
    }

    @Override
    public byte[] readAssistantModelBytes(long appRootID) throws ServerAccessException {
        throw notServed();
    }

    @NotNull
    @Override
    public Set<NameData<?>> readConsoAreasWithoutAuditTrailsForAssistant(long appRootID, Set<Long> AreaIds) throws ServerAccessException {
        throw notServed();
    }

    @Override
    public void createHintsAndWarnings(long appRootId, List<TranslatableString> hints, List<TranslatableString> warnings) throws ServerAccessException {
        throw notServed();
    }

    @NotNull
    @Override
    public List<ReportExportContainer> readSubsidiaryReports(long appId) throws ServerAccessException {
        throw notServed();
    }
}
