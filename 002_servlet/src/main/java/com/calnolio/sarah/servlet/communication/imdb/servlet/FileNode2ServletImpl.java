/*
 * Hands out download keys for file-owning objects and creates new FileNode2 children. Both read
 * methods accept any identifiable that implements DownloadableModelFileOwner. The plain key wraps
 * both IOException and a failed lookup into ServerAccessException; the execution variant wraps
 * only the failed lookup. createFileNode2 builds a FileNode2 from a file name and adds it under a
 * parent node.
 */
package com.calnolio.sarah.servlet.communication.imdb.servlet;

import com.calnolio.identifiable.database.model.IdentifiableManager;
import com.calnolio.identifiable.server.modelaccess.IdentifiableNotFoundException;
import com.calnolio.sarah.database.model.tree.FileNode2;
import com.calnolio.sarah.database.model.tree.Node;
import com.calnolio.sarah.database.model.util.DownloadableModelFileOwner;
import com.calnolio.sarah.servlet.communication.framework.AbstractIMDBServlet;
import com.calnolio.sarah.shared.communication.framework.ServerAccessException;
import com.calnolio.sarah.shared.communication.servlet.imdb.FileNode2Servlet;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;

public class FileNode2ServletImpl extends AbstractIMDBServlet implements FileNode2Servlet {

    @NotNull
    public String readFileDownloadKey(long objectID) throws ServerAccessException {
        try {
            // An ID that resolves to an object not implementing DownloadableModelFileOwner fails
            // the cast with ClassCastException, which is not wrapped.
            DownloadableModelFileOwner fileOwner = (DownloadableModelFileOwner) IdentifiableManager.current().getIdentifiable(objectID);
            return fileOwner.createDownloadKey();
        }
        catch (IOException e) {
            throw new ServerAccessException(e);
        }
        catch (IdentifiableNotFoundException e) {
            throw new ServerAccessException(e);
        }
    }

    public String readFileDownloadKeyForExecution(long objectID) throws ServerAccessException {
        try {
            DownloadableModelFileOwner fileOwner = (DownloadableModelFileOwner) IdentifiableManager.current().getIdentifiable(objectID);
            // The key for client execution comes from a separate method of the file owner; only a
            // failed lookup is converted here.
            return fileOwner.createDownloadKeyForClientExecution();
        }
        catch (IdentifiableNotFoundException e) {
            throw new ServerAccessException(e);
        }
    }

    public void createFileNode2(long parentFolderID, String fileName) throws ServerAccessException {
        try {
            // The parent only has to be a Node, not specifically a folder; it is resolved before
            // the file node is constructed.
            Node folderNode = (Node) IdentifiableManager.current().getIdentifiable(parentFolderID);
            FileNode2 fileNode = new FileNode2(fileName);
            // The new node is attached directly under the parent.
            folderNode.addChild(fileNode);
        }
        catch (IdentifiableNotFoundException e) {
            throw new ServerAccessException(e);
        }

    }
}
