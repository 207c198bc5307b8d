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
     * Host, port, database name and login all arrive as strings, so the compiler does not check
     * the port's format.
     */
    @Execute
    @MethodKey(46)
    boolean executeIsConnectionPresent(String hostStr, String portStr, String dBNameStr, String loginStr) throws ServerAccessException;
}
