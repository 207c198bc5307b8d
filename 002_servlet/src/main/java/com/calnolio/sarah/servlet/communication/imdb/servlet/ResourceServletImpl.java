/*
 * Remote entry points for resources. They report an identifiable's URI path, and for cachable
 * resources its current version string and its downloadable content. Objects are resolved by ID
 * through IdentifiableManager.current().
 */
package com.calnolio.sarah.servlet.communication.imdb.servlet;

import com.calnolio.identifiable.database.model.Identifiable;
import com.calnolio.identifiable.database.model.IdentifiableManager;
import com.calnolio.identifiable.server.modelaccess.IdentifiableNotFoundException;
import com.calnolio.sarah.server.model.CachableResource;
import com.calnolio.sarah.servlet.communication.framework.AbstractIMDBServlet;
import com.calnolio.sarah.shared.communication.framework.ServerAccessException;
import com.calnolio.sarah.shared.communication.servlet.imdb.ResourceServlet;

import java.io.IOException;
import java.io.Serializable;

import ln.base_data.uri.URIPath;

import calnolio.api.rest.Resource;

import org.jetbrains.annotations.NotNull;

public class ResourceServletImpl extends AbstractIMDBServlet implements ResourceServlet {

    @NotNull
    public URIPath readURIPathToResource(long identifiableID) throws ServerAccessException {
        try {
            Identifiable identifiable = IdentifiableManager.current().getIdentifiable(identifiableID);
            // An object that exists but is no Resource yields URIPath.NIL, while an unknown ID
            // throws ServerAccessException.
            if (identifiable instanceof Resource)
                return ((Resource)identifiable).getPath();
            return URIPath.NIL;
        } catch (IdentifiableNotFoundException e) {
            throw new ServerAccessException(e);
        }
    }

    /**
     * The lookup declares no checked not-found exception, so only an I/O failure in the download
     * method below needs wrapping.
     */
    public String readVersionString(long resourceID) {
        CachableResource cachableResource = (CachableResource)IdentifiableManager.current().getIdentifiableThrowRuntimeException(resourceID);
        return cachableResource.getVersionString();
    }

    public Serializable executeReadingDownloadResource(long resourceID, String versionString) throws ServerAccessException {
        try {
            // The caller's version string is passed to downloadResource unchanged; an IOException
            // from the download is rethrown as ServerAccessException.
            CachableResource cachableResource = (CachableResource)IdentifiableManager.current().getIdentifiableThrowRuntimeException(resourceID);
            return cachableResource.downloadResource(versionString);
        } catch (IOException e) {
            throw new ServerAccessException(e);
        }
    }
}
