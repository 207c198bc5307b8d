/*
 * Contract for the handlers RESJettyServlet tries in turn: isResponsibleForRequest selects a
 * handler, isAccessPermissionGranted gates it, and handleRequest produces the response.
 */
package com.calnolio.sarah.servlet.web.res;

import com.calnolio.lisa.web.shared.HTTPExecutionContext;
import com.calnolio.lisa.web.shared.HTTPResponse;

import org.jetbrains.annotations.NotNull;

public interface ResRequestHandler
{
    HTTPResponse handleRequest(RQLAccessRequest accessRequest, HTTPExecutionContext accessContext);

    boolean isResponsibleForRequest(RQLAccessRequest accessRequest);

    boolean isAccessPermissionGranted(@NotNull HTTPExecutionContext accessContext);
}
