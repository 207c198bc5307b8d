/*
 * Declares a single read call that returns a SimpleTableReport for a change event request.
 */
package com.calnolio.sarah.shared.communication.servlet.imdb;

import com.calnolio.lisa.report.SimpleTableReport;
import com.calnolio.sarah.shared.communication.framework.ServerAccessException;
import com.calnolio.sarah.shared.communication.framework.annotation.MethodKey;
import com.calnolio.sarah.shared.communication.framework.annotation.Read;
import com.calnolio.sarah.shared.communication.framework.annotation.Servlet;
import com.calnolio.sarah.shared.communication.framework.servlet.PackagedResponseServlet;

/**
 * Registered under servlet key 367, while its only method uses key 366.
 */
@Servlet(367)
public interface ChangeEventPanelServlet extends PackagedResponseServlet {

    /**
     * The detailed flag chooses between two forms of the report for the same requestID.
     */
    @Read
    @MethodKey(366)
    SimpleTableReport readChangeEventReport(long requestID, boolean detailed) throws ServerAccessException;

}
