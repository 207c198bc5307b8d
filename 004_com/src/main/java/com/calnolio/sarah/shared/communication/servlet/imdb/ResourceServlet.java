/*
 * Declares a remote service for one resource at a time, addressed by its OID. Its two read calls
 * return the resource's URI path and version string, and its reading execution downloads the
 * resource's content for a given input string.
 */
package com.calnolio.sarah.shared.communication.servlet.imdb;

import com.calnolio.sarah.shared.communication.framework.ServerAccessException;
import com.calnolio.sarah.shared.communication.framework.annotation.ExecuteReading;
import com.calnolio.sarah.shared.communication.framework.annotation.MethodKey;
import com.calnolio.sarah.shared.communication.framework.annotation.Read;
import com.calnolio.sarah.shared.communication.framework.annotation.Servlet;
import com.calnolio.sarah.shared.communication.framework.servlet.PackagedResponseServlet;

import java.io.Serializable;

import ln.base_data.uri.URIPath;

import org.jetbrains.annotations.NotNull;

@Servlet(814)
public interface ResourceServlet extends PackagedResponseServlet {

    @Read
    @MethodKey(815)
    public @NotNull URIPath readURIPathToResource(long resourceOid) throws ServerAccessException;

    @Read
    @MethodKey(816)
    public String readVersionString(long resourceOid) throws ServerAccessException;

    /**
     * The result is typed only as Serializable, so callers must cast it to the expected type;
     * input carries no nullability annotation.
     */
    @ExecuteReading
    @MethodKey(817)
    public Serializable executeReadingDownloadResource(long resourceOID, String input) throws ServerAccessException;

}
