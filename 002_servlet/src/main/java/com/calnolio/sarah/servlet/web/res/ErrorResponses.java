/*
 * Turns either a plain message or a thrown exception into an HTTPResponse. createErrorResponse
 * picks the status line and any extra headers from the exception type or its direct cause.
 * buildErrorResponse adds the message and the stack trace. buildResponse then renders the body as
 * escaped HTML or as plain text, depending on the requested content type.
 */
package com.calnolio.sarah.servlet.web.res;

import com.calnolio.lisa.web.shared.HTTPResponse;
import com.calnolio.lisa.web.shared.LNAuthenticateException;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import ln.base_connection.UnknownContentTypeException;
import ln.base_util.ThrowableUtil;
import ln.imdb.util.LockingException;

import calnolio.api.rest.exceptions.ResourceNotFoundException;
import calnolio.api.rest.exceptions.TooManyRequestException;
import calnolio.plaf.jre.service.res.operation.OperationException;

import org.apache.commons.lang.StringEscapeUtils;
import org.jetbrains.annotations.Nullable;

class ErrorResponses {

    private ErrorResponses() {

    }

    /**
     * Builds a response with only the message: it has no stack trace section and no extra headers.
     */
    static HTTPResponse createTextResponse(String message, String contentType, String status) {
        return buildResponse(message, null, contentType, status, Collections.emptyMap());
    }

    /**
     * The checks run in order and the first match wins. For example, a throwable whose cause is
     * ChildResourceNotFoundException gets 404 before the 403 test on an OperationException cause
     * is reached.
     */
    static HTTPResponse createErrorResponse(Throwable throwable, String contentType) {
        String status;
        Map<String, String> headers = new HashMap<>();

        if (throwable instanceof LNAuthenticateException) {
            status = "401 Unauthorized";
        } else if (throwable instanceof ResourceNotFoundException || throwable.getCause() instanceof OperationException.ChildResourceNotFoundException) {
            status = "404 Not Found";
        } else if (throwable instanceof UnknownContentTypeException) {
            status = "415 Unsupported Media Type";
        } else if (throwable.getCause() instanceof OperationException) {
            status = "403 Forbidden";
        } else if (throwable instanceof TooManyRequestException) {
            status = "429 Too Many Requests";
            // The rate-limit values are sent as decimal strings so clients know how many seconds
            // to wait and what the limit is.
            headers.put("X-Rate-Limit-Reset", String.valueOf(((TooManyRequestException) throwable).getSecondsTilRateLimitReset()));
            headers.put("X-Rate-Limit-Limit", String.valueOf(((TooManyRequestException) throwable).getOperationLimit()));
        } else if (throwable.getCause() instanceof LockingException){
            status = "423 Locked";
        }else {
            // Any exception not matched above falls back to 400.
            status = "400 Bad Request";
        }

        return buildErrorResponse(throwable,
            contentType,
            status,
            headers);
    }

    private static HTTPResponse buildErrorResponse(Throwable throwable, String contentType, String status, @Nullable Map<String, String> headers) {
        // A null message is replaced by the exception's class name, so the headline is never the
        // text "null".
        return buildResponse(throwable.getMessage() == null ? throwable.getClass().getName() : throwable.getMessage(),
            ThrowableUtil.getMessageAndStackTrace(throwable),
            contentType,
            status,
            headers);
    }

    private static HTTPResponse buildResponse(String message, @Nullable String messageAndStackTrace, String contentType, String status, @Nullable Map<String, String> headers) {
        HTTPResponse errorResponse = new HTTPResponse(status);
        if (headers != null) {
            headers.forEach((k, v) -> errorResponse.getHTTPHeader().set(k, v));
        }

        // This is a substring test, so a value like "text/html; charset=utf-8" also selects HTML.
        // The content type must not be null.
        if (contentType.contains("text/html")) {
            String text = "<html><body><h4>" + StringEscapeUtils.escapeHtml(message) + "</h4>";
            if (messageAndStackTrace != null) {
                // The text is escaped before spaces, tabs and newlines are replaced. That way the
                // inserted &nbsp; and <br/> markup stays intact. Each space becomes two
                // non-breaking spaces and each tab becomes four.
                text += "<p><span style=\"font-family:monospace\">" + StringEscapeUtils.escapeHtml(messageAndStackTrace).replace(" ", "&nbsp;&nbsp;")
                    .replace("\t", "&nbsp;&nbsp;&nbsp;&nbsp;")
                    .replace("\n", "<br/>") + "</span></p>";
            }
            text += "</body></html>";
            errorResponse.setContentTextHTML(text);
        } else {
            // The plain-text form is the message, then a blank line, then the trace, if a trace is
            // given.
            errorResponse.setContentTextPlain(message + (messageAndStackTrace != null ? "\n\n" + messageAndStackTrace : ""));
        }
        return errorResponse;
    }
}
