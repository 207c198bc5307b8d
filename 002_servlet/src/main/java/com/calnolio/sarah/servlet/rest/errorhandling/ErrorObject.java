package com.calnolio.sarah.servlet.rest.errorhandling;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.Optional;

import javax.ws.rs.core.Response;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Object representing an error that happened during a REST call.
 * An ErrorObject must always have an error status and can include
 * further details about the error.
 */
public class ErrorObject {

    /**
     * The status is fixed at construction; only the detail can change afterwards.
     */
    private final Response.StatusType statusType;

    @Nullable
    private String detail;

    public ErrorObject(@NotNull Response.StatusType statusType) {
        this.statusType = statusType;
    }

    @NotNull
    public Response.StatusType getErrorStatus() {
        return statusType;
    }

    /**
     * Returns an optional string describing the error.
     */
    @NotNull
    public Optional<String> getDetail() {
        return Optional.ofNullable(detail);
    }

    /**
     * Returns this so the call can be chained onto the constructor. Passing null removes the
     * detail again.
     */
    public ErrorObject setDetail(@Nullable String detail) {
        this.detail = detail;
        return this;
    }

    /**
     * Creates and returns an ObjectNode representing this ErrorObject.
     */
    public ObjectNode createJson() {
        ObjectNode errorObject = new ObjectMapper().createObjectNode();
        // The code is written as a JSON string, e.g. "404", not as a number. The detail key is
        // omitted entirely when no detail is set.
        errorObject.put("status", String.valueOf(statusType.getStatusCode()));

        if (detail != null) {
            errorObject.put("detail", detail);
        }
        return errorObject;
    }
}
