/*
 * Builds JAX-RS responses for file downloads, JSON bodies and error lists, and formats date-times
 * as ISO 8601 text in UTC. The file variants return a streaming entity that copies the file only
 * when the entity is written, together with attachment and length headers. The Path variants
 * return an unbuilt ResponseBuilder, so callers can add headers before build().
 * ISO8601_DATE_FORMAT is a shared SimpleDateFormat, which is not thread-safe, so uses of it are
 * synchronized as in toIso8601Utc.
 */
package com.calnolio.sarah.servlet.rest;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.calnolio.sarah.servlet.rest.errorhandling.ErrorObject;
import com.calnolio.sarah.servlet.rest.parameters.CommonHeader;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.StreamingOutput;

import ln.base_data.time.point.DateTime;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ResponseUtil
{
    public static final SimpleDateFormat ISO8601_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSX",
            Locale.US);

    public static final String STATUS_REASON_HEADER = "X-Status-Reason";

    @NotNull
    public static Response createFileStreamResponse(@NotNull final File file, @NotNull final MediaType type)
    {
        // The lambda runs only when the entity is written, so the file is read then and not here;
        // Content-Length comes from file.length() taken now.
        return Response.ok((StreamingOutput)(output) -> {
                    Files.copy(file.toPath(), output);
                    output.flush();
                }, type)
                .header(CommonHeader.CONTENT_DISPOSITION_ATTACHMENT.getKey(),
                        CommonHeader.CONTENT_DISPOSITION_ATTACHMENT.createValue(file.getName()))
                .header(CommonHeader.CONTENT_LENGTH.getKey(),
                        CommonHeader.CONTENT_LENGTH.createValue(String.valueOf(file.length())))
                .build();
    }

    @NotNull
    public static Response.ResponseBuilder createFileStreamResponse(@NotNull final Path file,
            @NotNull final MediaType type)
    {
        return createFileStreamResponse(file, type, file.getFileName().toString());
    }

    @NotNull
    public static Response.ResponseBuilder createFileStreamResponse(@NotNull final Path file,
            @NotNull final MediaType type, final String filename)
    {
        final StreamingOutput streamingOutput = output -> {
            Files.copy(file, output);
            output.flush();
        };
        // Files.size can throw when the file is missing or unreadable; that case yields a plain
        // server error builder without body or headers.
        try {
            return Response.ok(streamingOutput, type)
                    .header(CommonHeader.CONTENT_DISPOSITION_ATTACHMENT.getKey(),
                            CommonHeader.CONTENT_DISPOSITION_ATTACHMENT.createValue(filename))
                    .header(CommonHeader.CONTENT_LENGTH.getKey(),
                            CommonHeader.CONTENT_LENGTH.createValue(String.valueOf(Files.size(file))));
        } catch (IOException e) {
            return Response.serverError();
        }
    }
    
    @NotNull
    public static Response createErrorsJsonResponse(@NotNull final ErrorObject error, @NotNull final ErrorObject... errors)
    {
        final ObjectMapper mapper = new ObjectMapper();
        final ObjectNode errorsJson = mapper.createObjectNode();
        final ArrayNode errorNodes = errorsJson.putArray("errors").add(error.createJson());
        Arrays.stream(errors).forEach((e) -> errorNodes.add(e.createJson()));
        Response.StatusType statusCode;
        // With more than one additional error, the first error's status is rounded down to its
        // class, e.g. 404 becomes 400; with one or no additional errors, the first error's status
        // is used as is.
        if (errors.length > 1) {
            statusCode = Response.Status.fromStatusCode(error.getErrorStatus().getStatusCode() / 100 * 100);
        } else {
            statusCode = error.getErrorStatus();
        }
        return Response.status(statusCode)
                .entity(errorsJson.toString())
                .type(MediaType.APPLICATION_JSON_TYPE)
                .build();
    }

    @NotNull
    public static Response createJsonResponse(@NotNull final JsonNode jsonNode)
    {
        return Response.ok(jsonNode.toString(), MediaType.APPLICATION_JSON_TYPE).build();
    }

    @Nullable
    public static String toIso8601Utc(@NotNull final DateTime dateTime)
    {
        // A NIL date-time yields null instead of a formatted string.
        if (dateTime.isNIL()) {
            return null;
        } else {
            final DateTime utcDateTime = dateTime.toUTC();
            final Date date = new Date(utcDateTime.toEpochMillis());
            // Locks the shared formatter because SimpleDateFormat keeps mutable state between
            // format calls.
            synchronized (ISO8601_DATE_FORMAT) {
                return ISO8601_DATE_FORMAT.format(date);
            }
        }
    }
}
