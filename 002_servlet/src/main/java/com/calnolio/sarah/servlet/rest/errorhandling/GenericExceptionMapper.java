package com.calnolio.sarah.servlet.rest.errorhandling;

import com.calnolio.sarah.server.communication.ServletExceptionUtil;
import com.calnolio.sarah.servlet.rest.ResponseUtil;

import java.util.List;
import java.util.Map;

import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.Response;
import javax.ws.rs.ext.ExceptionMapper;
import javax.ws.rs.ext.Provider;

import ln.base_data.Data;
import ln.base_data.text.Text;
import ln.base_log.Logger;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Catch-all ExceptionMapper used to handle all exceptions that occurred during a REST call and
 * map it to a response containing an {@link ErrorObject} as json object.
 */
@Provider
public class GenericExceptionMapper implements ExceptionMapper<Throwable> {

    /**
     * Transforms given exception to a Response, which will present the error as JSON object containing
     * an ErrorObject with details about what exactly went wrong.
     *
     * @param throwable Exception to map
     * @return Response containing the error and optionally further details about the exception
     */
    @NotNull
    @Override
    public final Response toResponse(@NotNull Throwable throwable) {
        // Walks the cause chain from the outside in and takes the first WebApplicationException,
        // so its headers survive wrapping. Without one, the original throwable is kept.
        Throwable containedThrowable = findWebApplicationCause(throwable);
        Throwable exception = ServletExceptionUtil.getCause(containedThrowable);
        Response.Status status = getErrorStatus(exception);
        ErrorObject errorObject = new ErrorObject(status);

        if (status.getStatusCode() >= Response.Status.INTERNAL_SERVER_ERROR.getStatusCode()) {
            // NEVER show details for internal server errors
            Logger.fatal((Data) Text.valueOf("Internal Server Error. No details are send, see error"), containedThrowable);
        } else {
            // Send other errors which would not leak security related content within the details
            errorObject.setDetail(ServletExceptionUtil.getErrorDetails(containedThrowable));
        }

        Response response = ResponseUtil.createErrorsJsonResponse(errorObject);

        // Copies the wrapped response's headers, e.g. Allow or WWW-Authenticate, onto the error
        // response. Its entity and Content-Type are dropped in favour of the ErrorObject JSON.
        if (containedThrowable instanceof WebApplicationException) {
            Response wrappedResponse = ((WebApplicationException) containedThrowable).getResponse();
            for (Map.Entry<String, List<Object>> header : wrappedResponse.getHeaders().entrySet()) {
                if (!HttpHeaders.CONTENT_TYPE.equalsIgnoreCase(header.getKey())) {
                    response.getHeaders().put(header.getKey(), header.getValue());
                }
            }
        }

        return response;
    }

    /**
     * Rethrows a WebApplicationException buried anywhere in the cause chain unchanged. Otherwise
     * the method returns normally.
     */
    public static void throwContainedWebApplicationExceptionIfPresent(@NotNull Throwable throwable) {
        Throwable containedThrowable = findWebApplicationCause(throwable);
        if (containedThrowable instanceof WebApplicationException) {
            throw (WebApplicationException) containedThrowable;
        }
    }

    /**
     * Returns the Response.Status of the given exception. Used to determine whether it is safe to
     * include the exception's details into the response.
     */
    @NotNull
    protected Response.Status getErrorStatus(@Nullable Throwable throwable) {
        // toResponse is final, so this is the hook for subclasses. The status chosen here decides
        // whether details reach the client.
        return ServletExceptionUtil.getErrorStatus(throwable);
    }

    /**
     * Never returns null for a non-null argument; the argument itself is returned when the chain
     * holds no WebApplicationException.
     */
    @NotNull
    private static Throwable findWebApplicationCause(@NotNull Throwable throwable) {
        Throwable cause = throwable;

        while (cause != null) {
            if (cause instanceof WebApplicationException) {
                return cause;
            }

            cause = cause.getCause();
        }

        return throwable;
    }
}
