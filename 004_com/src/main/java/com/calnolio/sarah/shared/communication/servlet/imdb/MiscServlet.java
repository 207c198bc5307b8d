/*
 * Collects varied remote calls around identifiables and files: listing children, reading files,
 * images and download keys, building books, resolving navigation points, mapping views to paths,
 * pasting and deleting elements, and reading database size or starting a backup.
 * deleteAndGetNotDeletableViews is the only call here marked @Schedulable, bound to
 * DelayedExecutionConfigurationType.DELETE_ELEMENTS.
 */
package com.calnolio.sarah.shared.communication.servlet.imdb;

import com.calnolio.identifiable.shared.datamodel.IdentifiableView;
import com.calnolio.lisa.applicationframe.navigation.InternalNavigationPoint;
import com.calnolio.lisa.doc.html.MediaDocument;
import com.calnolio.sarah.shared.communication.framework.ServerAccessException;
import com.calnolio.sarah.shared.communication.framework.annotation.Create;
import com.calnolio.sarah.shared.communication.framework.annotation.Delete;
import com.calnolio.sarah.shared.communication.framework.annotation.ExecuteReading;
import com.calnolio.sarah.shared.communication.framework.annotation.ExecuteWriting;
import com.calnolio.sarah.shared.communication.framework.annotation.MethodKey;
import com.calnolio.sarah.shared.communication.framework.annotation.Read;
import com.calnolio.sarah.shared.communication.framework.annotation.Schedulable;
import com.calnolio.sarah.shared.communication.framework.annotation.Servlet;
import com.calnolio.sarah.shared.communication.framework.servlet.PackagedResponseServlet;
import com.calnolio.sarah.shared.container.BlockContainerHandler;
import com.calnolio.sarah.shared.delayedExecution.DelayedExecutionConfigurationType;
import com.calnolio.sarah.shared.delayedExecution.DeleteElementsParameter;
import com.calnolio.sarah.shared.misc.DeleteUserActionResponseContainer;
import com.calnolio.user.shared.misc.ImageContainer;

import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@Servlet(781)
public interface MiscServlet extends PackagedResponseServlet {

    /**
     * Raw List: the element type of the children is not fixed by this signature.
     */
    @MethodKey(875)
    @Read
    @NotNull
    List readChildrenList(long parentOID) throws ServerAccessException;

    @MethodKey(2117)
    @ExecuteReading
    public void executeReadingCreateSystemDatabaseBackup() throws ServerAccessException;

    @MethodKey(6140)
    @Read
    @NotNull
    IdentifiableView readDownloadableFile(long oid) throws ServerAccessException;

    /**
     * readFile takes a file name while the two image reads below take OIDs; all three return
     * content directly rather than a download key.
     */
    @MethodKey(876)
    @Read
    byte[] readFile(String fileName) throws ServerAccessException;

    /**
     * Parameter is the image's OID and is passed through as is.
     */
    @MethodKey(877)
    @Read
    byte[] readPersistentImage(long imageOID) throws ServerAccessException;

    @MethodKey(878)
    @Read
    @NotNull
    ImageContainer readPersistentImageContainer(long oid) throws ServerAccessException;

    /**
     * Declared non-null, unlike executeReadingCreateDownloadKeyForFileNodeOID, and built from a
     * file name and path as well as an OID.
     */
    @MethodKey(879)
    @Read
    @NotNull
    String readDownloadKey(String fileName, String path, long oid) throws ServerAccessException;

    /**
     * Shares its parameters with executeReadingCreateBookForPrinting; both return a non-null
     * MediaDocument.
     */
    @MethodKey(880)
    @ExecuteReading
    @NotNull
    MediaDocument executeReadingCreateBook(long navID, String bookLocale) throws ServerAccessException;

    @MethodKey(881)
    @ExecuteReading
    @NotNull
    MediaDocument executeReadingCreateBookForPrinting(long navID, String bookLocale) throws ServerAccessException;

    @MethodKey(882)
    @Read
    String readServerUILocaleKey() throws ServerAccessException;

    /**
     * The wildcard bound lets callers pass a list of any IdentifiableView subtype.
     */
    @MethodKey(883)
    @Create
    @NotNull
    Map<Long, String> createPathToOIDMap(@NotNull List<? extends IdentifiableView> idViews) throws ServerAccessException;

    /**
     * Pastes the given elements into pasteFolderOID. The two flags are passed through unchanged.
     */
    @MethodKey(819)
    @ExecuteWriting
    void executeWritingPasteFolderElements(@NotNull IdentifiableView[] serverElements, long pasteFolderOID, boolean confirmedByUser,
            boolean copy) throws ServerAccessException;

    /**
     * Returns void, so its outcome can reach the caller only as a normal return or a
     * ServerAccessException.
     */
    @MethodKey(862)
    @Read
    void readIsKillable(long objectID) throws ServerAccessException;

    @MethodKey(884)
    @Read
    long readDatabaseSizeInBytes() throws ServerAccessException;

    /**
     * May return null, unlike readDownloadableFile, which is declared non-null.
     */
    @MethodKey(885)
    @Read
    @Nullable
    IdentifiableView readIdentifiableView(long identifiableOID) throws ServerAccessException;

    @MethodKey(886)
    @Read
    @NotNull
    BlockContainerHandler readBlockContainerHandler(long blockContainerHandlerOID) throws ServerAccessException;

    @MethodKey(822)
    @Read
    InternalNavigationPoint readInternalNavigationPoint(String target) throws ServerAccessException;

    @MethodKey(825)
    @Read
    InternalNavigationPoint readInternalURINavigationPoint(String target) throws ServerAccessException;

    @MethodKey(826)
    @Read
    long readWorkspaceManagerRootFolderOID() throws ServerAccessException;

    /**
     * May return null, unlike readDownloadKey.
     */
    @MethodKey(818)
    @ExecuteReading
    @Nullable
    String executeReadingCreateDownloadKeyForFileNodeOID(long fileNodeOID) throws ServerAccessException;

    /**
     * Returns a DeleteUserActionResponseContainer rather than void, so the caller receives a
     * result object for the deletion request.
     */
    @MethodKey(821)
    @Schedulable(value = DelayedExecutionConfigurationType.DELETE_ELEMENTS)
    @Delete
    DeleteUserActionResponseContainer deleteAndGetNotDeletableViews(
            @NotNull DeleteElementsParameter deleteElementsParameter) throws ServerAccessException;

}
