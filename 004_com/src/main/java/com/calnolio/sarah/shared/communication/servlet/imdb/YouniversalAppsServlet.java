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
    @Create void createYouniversalAppWorkspace(long parentId, @NotNull String template, @NotNull String appName) throws ServerAccessException;
    /**
     * Takes the OID of the parent node. Node type id and name must not be null.
     */
    @MethodKey(6230)
    @Create void createYouniversalAppNode(long parentId, @NotNull String nodeTypeId, @NotNull String nodeName) throws ServerAccessException;
    /**
     * Identified by the app OID.
     */
    @MethodKey(6229)
    @Update void updateApp(long appOID) throws ServerAccessException;
}
