/*
 * Declares two read calls. The first takes a non-null list of keys and returns a non-null list of
 * strings, by its name the keys whose objects are missing. The second returns a boolean flag for
 * the node with the given OID.
 */
package com.calnolio.sarah.shared.communication.servlet.imdb;

import com.calnolio.sarah.shared.communication.framework.ServerAccessException;
import com.calnolio.sarah.shared.communication.framework.annotation.MethodKey;
import com.calnolio.sarah.shared.communication.framework.annotation.Read;
import com.calnolio.sarah.shared.communication.framework.annotation.Servlet;
import com.calnolio.sarah.shared.communication.framework.servlet.PackagedResponseServlet;

import java.util.List;

import org.jetbrains.annotations.NotNull;

@Servlet(398)
public interface SarahTaxonomyConfigurationViewConfigServlet extends PackagedResponseServlet {

    @Read
    @MethodKey(110)
    @NotNull List<String> readKeysFromMissingObjects(@NotNull List<String> keys) throws ServerAccessException;

    @Read
    @MethodKey(112)
    boolean readIsInstanceDocumentCollectionOpen(long nodeOid) throws ServerAccessException;
}
