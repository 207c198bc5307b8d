package com.calnolio.sarah.shared.communication.servlet.imdb;

import com.calnolio.sarah.shared.communication.framework.ServerAccessException;
import com.calnolio.sarah.shared.communication.framework.annotation.Create;
import com.calnolio.sarah.shared.communication.framework.annotation.MethodKey;
import com.calnolio.sarah.shared.communication.framework.annotation.Servlet;
import com.calnolio.sarah.shared.communication.framework.annotation.Update;
import com.calnolio.sarah.shared.communication.framework.servlet.PackagedResponseServlet;

import org.jetbrains.annotations.NotNull;

/**
 * For Youniversal applications creation
 */
@Servlet(6098)
public interface YouniversalAppsServlet extends PackagedResponseServlet {
    /**
     * Template and app name must not be null.
     */
    @MethodKey(6099)
    @Create void createYouniversalAppWorkspace(long workspaceOID, @NotNull String template, @NotNull String appName) throws ServerAccessException;
    /**
     * Takes the OID of the app, not of its workspace. Node type id and name must not be null.
     */
    @MethodKey(6230)
    @Create void createYouniversalAppNode(long appOID, @NotNull String nodeTypeId, @NotNull String nodeName) throws ServerAccessException;
    /**
     * Identified by the workspace OID, not by the app OID used for nodes.
     */
    @MethodKey(6229)
    @Update void updateApp(long workspaceOID) throws ServerAccessException;
}
