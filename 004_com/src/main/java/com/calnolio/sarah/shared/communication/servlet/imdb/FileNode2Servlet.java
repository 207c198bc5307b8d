package com.calnolio.sarah.shared.communication.servlet.imdb;

import com.calnolio.sarah.shared.communication.framework.ServerAccessException;
import com.calnolio.sarah.shared.communication.framework.annotation.Create;
import com.calnolio.sarah.shared.communication.framework.annotation.MethodKey;
import com.calnolio.sarah.shared.communication.framework.annotation.Read;
import com.calnolio.sarah.shared.communication.framework.annotation.Servlet;
import com.calnolio.sarah.shared.communication.framework.servlet.PackagedResponseServlet;

import org.jetbrains.annotations.NotNull;

/**
 * Provides access to generic file nodes.
 *
 */
@Servlet(352)
public interface FileNode2Servlet extends PackagedResponseServlet {

    /**
     * The parameter is the file owner's object ID, while the returned key is a non-null String.
     */
    @Read
    @MethodKey(169)
    @NotNull
    String readFileDownloadKey(long objectID) throws ServerAccessException;

    /**
     * Same return shape as readFileDownloadKey, but used for execution and addressed by node ID.
     */
    @Read
    @MethodKey(3078)
    @NotNull
    String readFileDownloadKeyForExecution(long nodeID) throws ServerAccessException;

    /**
     * Creates a file node under parentID from the key of an earlier upload.
     */
    @Create
    @MethodKey(1763)
    void createFileNode2(long parentID, String uploadKey) throws ServerAccessException;
}
