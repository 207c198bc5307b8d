/*
 * Routes a REST servlet call to the current server session in-process, with no network hop. The
 * REST context (HTTP method, API version, a default object mapper) and an AccessRequest of type
 * SERVLET, holding the servlet id, method id and arguments, are handed together to the session's
 * executeRequest. Server-access failures and timeouts are converted into RestAccessException,
 * whose client error object carries the mapped HTTP status.
 */
package com.calnolio.sarah.server.communication.rest;

import com.calnolio.http.HttpMethod;
import com.calnolio.lisa.io.ObjectMapperUtil;
import com.calnolio.sarah.server.communication.ServletExceptionUtil;
import com.calnolio.sarah.server.session.RESTAccessContext;
import com.calnolio.sarah.server.session.RestRequestExecutor;
import com.calnolio.sarah.server.session.Session;
import com.calnolio.sarah.server.session.SessionManager;
import com.calnolio.sarah.shared.communication.framework.ServerAccessException;
import com.calnolio.sarah.shared.communication.framework.internal.AccessRequest;

import java.lang.reflect.Type;

import javax.ws.rs.core.Response;

import ln.base_log.Logger;
import ln.imdb.TimeoutException;

import calnolio.service.connection.ClientErrorObject;
import calnolio.service.connection.RestAccessException;
import calnolio.service.connection.RestAccessService;

import org.jetbrains.annotations.NotNull;

public class ServerRestAccessService implements RestAccessService {
    @Override
    public <T> T callServlet(int servletId, int methodId, @NotNull HttpMethod httpMethod, int apiVersion,
            @NotNull Type typeOfResultObjectType, Object... arguments) throws RestAccessException {
        // obtain REST request data
        RESTAccessContext requestData = new RESTAccessContext(httpMethod, apiVersion, ObjectMapperUtil.createDefaultObjectMapper());
        // Only servletId, methodId and the arguments vary per call; the other constructor values
        // are the same for every call.
        AccessRequest accessRequest = new AccessRequest(AccessRequest.Type.SERVLET, servletId, methodId, null, false, arguments);
        try {
            Session session = SessionManager.currentSession();
            // The assert is checked only when assertions are enabled; otherwise a session that is
            // not a RestRequestExecutor fails with ClassCastException on the cast below.
            assert session instanceof RestRequestExecutor;
            // The cast is unchecked, so a result that does not match the caller's T fails only
            // where the caller uses it.
            @SuppressWarnings("unchecked")
			T result = (T) ((RestRequestExecutor) session).executeRequest(accessRequest, requestData);
            return result;
        } catch (ServerAccessException | TimeoutException x) {
            throw toRestAccessException(x);
        }
    }
    
    /**
     * The exception is first unwrapped to its cause, and that cause picks the HTTP status; only
     * the status decides how much detail the client sees.
     */
    private RestAccessException toRestAccessException(@NotNull Exception exception) {
        Throwable cause = ServletExceptionUtil.getCause(exception);
        Response.Status status = ServletExceptionUtil.getErrorStatus(cause);
        int statusCode = status.getStatusCode();
        ClientErrorObject errorObj;
        // A status of 500 or above, e.g. 503, is logged and sent without details; a status below
        // 500, e.g. 404, carries details read from the original exception, not the unwrapped
        // cause.
        if (statusCode >= Response.Status.INTERNAL_SERVER_ERROR.getStatusCode()) {
            // we hide internal error details from the client by logging this internal error but
            // only providing an empty details object in the return object
            Logger.fatal(exception);
            errorObj = new ClientErrorObject(statusCode, /* no details */null);
        } else {
            errorObj = new ClientErrorObject(statusCode, ServletExceptionUtil.getErrorDetails(exception));
        }
        return new RestAccessException(errorObj);
    }
}
