/*
 * Declares one execute call that hands an upload key to the server for a given node.
 */
package com.calnolio.sarah.shared.communication.servlet.imdb;

import com.calnolio.sarah.shared.communication.framework.ServerAccessException;
import com.calnolio.sarah.shared.communication.framework.annotation.Execute;
import com.calnolio.sarah.shared.communication.framework.annotation.MethodKey;
import com.calnolio.sarah.shared.communication.framework.annotation.Servlet;
import com.calnolio.sarah.shared.communication.framework.servlet.PackagedResponseServlet;

/**
 * Registered under servlet key 1794.
 */
@Servlet(1794)
public interface FileUploadWithoutLockServlet extends PackagedResponseServlet {

    /**
     * Pairs the target node ID with a String upload key and returns nothing, so failure surfaces
     * only as ServerAccessException.
     */
    @Execute
    @MethodKey(1795)
    void executeUploadFile(long nodeID, String uploadKey) throws ServerAccessException;
}
