/*
 * Picks the shared response result handler for a content type string by substring match, so
 * parameters such as a charset suffix do not affect the choice.
 */
package com.calnolio.sarah.servlet.web.res;

import ln.base_connection.UnknownContentTypeException;

import calnolio.plaf.jre.service.res.messaging.CSVResponseResultHandler;
import calnolio.plaf.jre.service.res.messaging.RQLStreamingResultHandler;
import calnolio.plaf.jre.service.res.messaging.ResponseResultHandler;

final class ResponseHandlerFactory {

    private ResponseHandlerFactory() {}

    static ResponseResultHandler resolveResponseHandler(String contentType) throws UnknownContentTypeException {
        // Order matters: RQL types are checked first, so a value naming both RQL and CSV gets the
        // RQL handler. Null gets CSV, HTML gets its own message, and anything else gets a plain
        // UnknownContentTypeException.
        if (contentType != null
                && (contentType.contains("application/ln-binary-rql") || contentType.contains("application/rql"))) {
            return RQLStreamingResultHandler.INSTANCE;
        } else if (contentType == null || contentType.contains("text/plain")|| contentType.contains("text/csv")) {
            // no content type defaults to CSV
            return CSVResponseResultHandler.INSTANCE;
        } else if (contentType.contains("text/html")) {
            throw new UnknownContentTypeException("Requests via html are no longer supported!");
        }
        throw new UnknownContentTypeException();
    }
}
