/*
 * Declares the remote calls for workspace administration: updating one workspace's name,
 * description, symbol and property map, reading all directory trees, and reading or replacing the
 * file-type upload whitelist. Reads are tagged @Read and writes @Update, not @Execute.
 */
package com.calnolio.sarah.shared.communication.servlet.imdb.workspace;

import com.calnolio.identifiable.shared.datamodel.TreeDataNode;
import com.calnolio.lisa.doc.html.MediaDocument;
import com.calnolio.sarah.shared.communication.framework.ServerAccessException;
import com.calnolio.sarah.shared.communication.framework.annotation.MethodKey;
import com.calnolio.sarah.shared.communication.framework.annotation.Read;
import com.calnolio.sarah.shared.communication.framework.annotation.Servlet;
import com.calnolio.sarah.shared.communication.framework.annotation.Update;
import com.calnolio.sarah.shared.communication.framework.servlet.PackagedResponseServlet;

import java.util.List;
import java.util.Map;

import ln.base_data.other.Symbol;
import ln.base_data.text.NameData;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@Servlet(1102)
public interface WorkspaceManagerServlet extends PackagedResponseServlet
{

    @Update
    @MethodKey(1103)
    void updateWorkspace( long key, NameData name, boolean forceName, @Nullable MediaDocument desc, Symbol symbol, Map<String, Object> propertyData ) throws ServerAccessException;

    @Read
    @MethodKey( 2015 )
    @NotNull
    List<TreeDataNode> readAllDirectoryStructures() throws ServerAccessException;

    @Read
    @MethodKey( 2831 )
    @NotNull
    List<String> readFileTypeUploadWhitelist() throws ServerAccessException;

    @Update
    @MethodKey( 2832 )
    void updateFileTypeUploadWhitelist(@NotNull List<String> whitelist) throws ServerAccessException;

}
