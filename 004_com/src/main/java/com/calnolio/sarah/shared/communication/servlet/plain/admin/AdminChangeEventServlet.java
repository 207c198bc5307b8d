/*
 * Declares the servlet interface keyed 2149 whose two calls read change events and return them as
 * a SimpleTableReport. One call selects by a numeric node id and the other by a database name.
 * Each call carries its own method key and may fail with ServerAccessException.
 */
package com.calnolio.sarah.shared.communication.servlet.plain.admin;

import com.calnolio.lisa.report.SimpleTableReport;
import com.calnolio.sarah.shared.communication.framework.ServerAccessException;
import com.calnolio.sarah.shared.communication.framework.annotation.Execute;
import com.calnolio.sarah.shared.communication.framework.annotation.MethodKey;
import com.calnolio.sarah.shared.communication.framework.annotation.Servlet;
import com.calnolio.sarah.shared.communication.framework.servlet.LNSASessionRequiredServlet;
import com.calnolio.sarah.shared.communication.framework.servlet.PackagedResponseServlet;

@Servlet(2149)
public interface AdminChangeEventServlet extends PackagedResponseServlet, LNSASessionRequiredServlet {

    @Execute
    @MethodKey(2151)
    SimpleTableReport executeReadChangeEventsFor(long nodeId) throws ServerAccessException;

    @Execute
    @MethodKey(2157)
    SimpleTableReport executeReadChangeEventsForDatabase(String databaseName) throws ServerAccessException;

}
