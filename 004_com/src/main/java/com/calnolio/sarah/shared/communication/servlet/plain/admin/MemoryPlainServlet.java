/*
 * Declares the servlet interface keyed 441 for memory and server parameter settings. Panel data is
 * read as a non-null String-to-Object map and written through executeUpdateMemory. Server
 * parameters are read and written as String-to-String maps. A database summary is built from a
 * list of names and a CipherResult password.
 */
package com.calnolio.sarah.shared.communication.servlet.plain.admin;

import com.calnolio.lisa.security.CipherResult;
import com.calnolio.sarah.shared.communication.framework.ServerAccessException;
import com.calnolio.sarah.shared.communication.framework.annotation.Execute;
import com.calnolio.sarah.shared.communication.framework.annotation.MethodKey;
import com.calnolio.sarah.shared.communication.framework.annotation.Servlet;
import com.calnolio.sarah.shared.communication.framework.servlet.LNSASessionRequiredServlet;
import com.calnolio.sarah.shared.communication.framework.servlet.PackagedResponseServlet;

import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

@Servlet(441)
public interface MemoryPlainServlet extends PackagedResponseServlet, LNSASessionRequiredServlet {

    @Execute
    @MethodKey(116)
    @NotNull
    Map<String, Object> executeGetPanelData() throws ServerAccessException;

    @Execute
    @MethodKey(117)
    void executeUpdateMemory(@NotNull Map<String, Object> memoryData) throws ServerAccessException;

    /**
     * Takes the same String-to-String shape that executeLoadServerParams returns, and requires the
     * map to be non-null.
     */
    @Execute
    @MethodKey(119)
    void executeUpdateServerParamsFile(@NotNull Map<String, String> parameters) throws ServerAccessException;

    @Execute
    @MethodKey(120)
    @NotNull
    Map<String, String> executeLoadServerParams() throws ServerAccessException;

    @Execute
    @MethodKey(121)
    void executeCreateDatabaseSummary(List<String> names, CipherResult password) throws ServerAccessException;

}
