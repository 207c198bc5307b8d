package com.calnolio.sarah.shared.communication.servlet.imdb;

import com.calnolio.common.ide.RevisionContainer;
import com.calnolio.common.ide.RevisionID;
import com.calnolio.common.ide.io.IDECheckout;
import com.calnolio.document.locale.TranslatableString;
import com.calnolio.identifiable.shared.datamodel.IdentifiableView;
import com.calnolio.sarah.shared.communication.framework.ServerAccessException;
import com.calnolio.sarah.shared.communication.framework.annotation.Create;
import com.calnolio.sarah.shared.communication.framework.annotation.ExecuteReading;
import com.calnolio.sarah.shared.communication.framework.annotation.MethodKey;
import com.calnolio.sarah.shared.communication.framework.annotation.Read;
import com.calnolio.sarah.shared.communication.framework.annotation.Servlet;
import com.calnolio.sarah.shared.communication.framework.annotation.Update;
import com.calnolio.sarah.shared.communication.framework.servlet.PackagedResponseServlet;
import com.calnolio.sarah.shared.container.AppContainer;
import com.calnolio.sarah.shared.container.AppCopyContainer;
import com.calnolio.sarah.shared.container.ProgramNodeExecutionContainer;
import com.calnolio.sarah.shared.container.excel.ReportExportContainer;

import java.util.List;
import java.util.Set;

import ln.base_data.other.UUID;
import ln.base_data.text.Name;
import ln.base_data.text.NameData;
import ln.base_data.text.Text;

import org.jetbrains.annotations.NotNull;

/**
 * Remote interface for app nodes. As a packaged-response servlet, every call below is answered
 * with a packaged response rather than a byte stream.
 */
@Servlet(399)
public interface AppsServlet extends PackagedResponseServlet {

    /**
     * The states an app can be set to through updateAppState.
     */
    enum AppState {
        CREATED,
        INITIALIZED,
        DELETING
    }

    /**
     * Creates a new program tree node under the given parent.
     *
     * @param parentID
     * @param nodeID
     * @param name
     * @return
     * @throws ServerAccessException
     */
    @Create
    @MethodKey(142)
    ProgramNodeExecutionContainer createProgramTreeNode(@NotNull IdentifiableView parentID, @NotNull IdentifiableView nodeID, String name) throws ServerAccessException;

    /**
     * The annotation excludes null for the state. The app itself is addressed only by its long ID.
     */
    @Update
    @MethodKey(2098)
    void updateAppState(long appId, @NotNull AppState state) throws ServerAccessException;

    /**
     * Creates a program workspace inside the given container.
     *
     * @param container
     * @param nodeID
     * @param name
     * @throws ServerAccessException
     */
    @Create
    @MethodKey(143)
    void createProgramWorkspace(@NotNull IdentifiableView container, @NotNull IdentifiableView nodeID, String name) throws ServerAccessException;

    /**
     * The result is never null, but nothing marks the revision ID as non-null.
     */
    @Read
    @MethodKey(145)
    @NotNull
    IDECheckout readCheckout(long parentID, RevisionID revisionID) throws ServerAccessException;

    /**
     * Per the annotation this never returns null, so having no executable sources comes back as an
     * empty list.
     */
    @Read
    @MethodKey(796)
    @NotNull
    List<IdentifiableView> readExecutableSources() throws ServerAccessException;

    /**
     * Overloads the name-based createBlueprint below. The two are told apart by key 1675 versus
     * 1677. This form takes a source node and a caller-supplied UUID for the blueprint.
     */
    @Create
    @MethodKey(1675)
    void createBlueprint(long parentID, long sourceID, @NotNull UUID blueprintID) throws ServerAccessException;

    /**
     * This form takes only a blueprint name, which must not be null, and no source node or UUID.
     */
    @Create
    @MethodKey(1677)
    void createBlueprint(long parentID, @NotNull String blueprintName) throws ServerAccessException;

    /**
     * Creates (copies) a new app from the subtrees rooted at the argument nodes.
     *
     * @param targetAppID Identifiable of the node to take as attached container.
     * @param nodesToCopy Nodes to be copied.
     * @return The copied app.
     * @throws ServerAccessException
     */
    @Create
    @MethodKey(1733)
    AppCopyContainer createCopyOfAppContainingNodes(IdentifiableView targetAppID, IdentifiableView[] nodesToCopy) throws ServerAccessException;

    /**
     * The blueprint node is given by ID and its new content by a file key string.
     */
    @Update
    @MethodKey(1746)
    void updateBlueprintByFile(long nodeID, String fileKey) throws ServerAccessException;

    @Read
    @MethodKey(1817)
    Text readSoftwareVersion(long nodeID) throws ServerAccessException;

    /**
     * Annotated as a reading execution rather than a plain read. It returns a String for the
     * node's resource.
     */
    @ExecuteReading
    @MethodKey(1821)
    String executeReadingDownloadResource(long nodeID) throws ServerAccessException;

    /**
     * Returns only the head revision. readRevisionContainers below returns all revisions for the
     * same app root.
     */
    @Read
    @MethodKey(1841)
    RevisionContainer readHeadRevision(long appRootID) throws ServerAccessException;

    @Read
    @MethodKey(1842)
    List<RevisionContainer> readRevisionContainers(long appRootID) throws ServerAccessException;

    @Read
    @MethodKey(1878)
    AppContainer readAppContainer(long appRootId) throws ServerAccessException;

    @Update
    @MethodKey(1903)
    void updateToHead(long appRootID) throws ServerAccessException;

    /**
     * The name must not be null, while the description carries no such mark.
     */
    @Create
    @MethodKey(6232)
    void createPlatformAssistantNode(long appRootID, @NotNull Name name, String description) throws ServerAccessException;

    /**
     * Read assistant model for the app with the passed ID from platform.
     *
     * @param appRootID
     * @return Byte array representing the assistant model.
     * @throws ServerAccessException
     */
    @Read
    @MethodKey(6254)
    byte[] readAssistantModelBytes(long appRootID) throws ServerAccessException;

    /**
     * Never returns null. The elements are NameData with a wildcard type, so entries may have
     * different type parameters.
     */
    @Read
    @MethodKey(5416)
    @NotNull
    Set<NameData<?>> readConsoAreasWithoutAuditTrailsForAssistant(long appRootID, Set<Long> AreaIds) throws ServerAccessException;

    /**
     * Takes hints and warnings as two separate lists of translatable strings. Neither list is
     * marked non-null.
     */
    @Create
    @MethodKey(5679)
    void createHintsAndWarnings(long appRootId, List<TranslatableString> hints, List<TranslatableString> warnings) throws ServerAccessException;

    /**
     * Returns related reports within the app.
     *
     * @param appId
     * @return
     * @throws ServerAccessException
     */
    @Read
    @MethodKey(5687)
    @NotNull
    List<ReportExportContainer> readSubsidiaryReports(long appId) throws ServerAccessException;
}
