package com.calnolio.sarah.shared.communication.servlet.plain;

import com.calnolio.sarah.shared.communication.framework.ServerAccessException;
import com.calnolio.sarah.shared.communication.framework.annotation.Execute;
import com.calnolio.sarah.shared.communication.framework.annotation.MethodKey;
import com.calnolio.sarah.shared.communication.framework.annotation.Servlet;
import com.calnolio.sarah.shared.communication.framework.servlet.PackagedResponseServlet;

@Servlet(353)
public interface RDBMSExportPlainServlet extends PackagedResponseServlet
{
    /**
     * Host, user, password and port all arrive as strings, so the compiler does not check
     * the port's format.
     */
    @Execute
    @MethodKey(46)
    boolean executeIsConnectionPresent(String host, String user, String password, String port) throws ServerAccessException;
}
