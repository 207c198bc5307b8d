/*
 * Turns exceptions raised while serving a request into an HTTP status and a detail message.
 * getErrorStatus uses the throwable as given, while getErrorDetails first unwraps
 * TargetExceptionOwner chains through getCause. Anything unmatched, including null, ends as 500
 * Internal Server Error.
 */
package com.calnolio.sarah.server.communication;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.calnolio.identifiable.server.modelaccess.IllegalUserActionException;
import com.calnolio.lisa.web.shared.LNAuthenticateException;

import java.util.Map;
import java.util.Optional;
import java.util.function.Function;

import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Response;

import ln.base_data.InvalidDataException;
import ln.base_util.TargetExceptionOwner;

import calnolio.service.connection.RestAccessException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ServletExceptionUtil {
    /**
     * Keys are matched with isInstance, so subclasses get the same status; a
     * JsonProcessingException, for example, yields 400.
     */
    private static final Map<Class<? extends Throwable>, Function<Throwable, Response.Status>> errorStatusMappers = Map.of(
            IllegalArgumentException.class, e -> Response.Status.BAD_REQUEST,
            InvalidDataException.class, e -> Response.Status.BAD_REQUEST,
            IllegalUserActionException.class, e -> Response.Status.BAD_REQUEST,
            JsonProcessingException.class, e -> Response.Status.BAD_REQUEST,
            LNAuthenticateException.class, e -> Response.Status.UNAUTHORIZED
    );

    private static final Map<Class<? extends Throwable>, Function<Throwable, String>> errorDetailMappers =  Map.of(
            JsonProcessingException.class, e -> "Invalid JSON body."
    );

    public static @NotNull Response.Status getErrorStatus(@Nullable final Throwable throwable) {
        // The exception already carries a response; toEnum gives null for a code without a
        // Response.Status constant, which falls back to 500.
        if(throwable instanceof WebApplicationException)
            return Optional.ofNullable(((WebApplicationException) throwable).getResponse().getStatusInfo().toEnum())
                    .orElse(Response.Status.INTERNAL_SERVER_ERROR);
        if(throwable instanceof RestAccessException) {
            // fromStatusCode returns null for a code with no Response.Status constant, such as
            // 299, and that case becomes 500.
            return Optional.ofNullable(Response.Status.fromStatusCode(((RestAccessException) throwable).getErrorObject().getStatus()))
                    .orElse(Response.Status.INTERNAL_SERVER_ERROR);
        }
        if(throwable != null) {
            final Optional<Function<Throwable, Response.Status>> mapper = errorStatusMappers.entrySet().stream()
                    .filter(e -> e.getKey().isInstance(throwable)).map(Map.Entry::getValue).findFirst();
            if(mapper.isPresent()) {
                return mapper.get().apply(throwable);
            }
        }
        return Response.Status.INTERNAL_SERVER_ERROR;
    }

    @Nullable
    public static Throwable getCause(@NotNull final Throwable throwable) {
        Throwable cause = throwable;
        // Stops at the first exception that wraps nothing; a wrapper whose target is null ends the
        // loop with null, hence the nullable result.
        while (cause instanceof TargetExceptionOwner) {
            cause = ((TargetExceptionOwner) cause).getTargetException();
        }
        return cause;
    }

    @Nullable
    public static String getErrorDetails(@NotNull final Throwable throwable) {
        final Throwable cause = getCause(throwable);

        // A missing or blank message is replaced by the status reason phrase, such as "Not Found"
        // for 404.
        if(cause instanceof WebApplicationException && (cause.getMessage() == null || cause.getMessage().isBlank()))
            return ((WebApplicationException) cause).getResponse().getStatusInfo().getReasonPhrase();

        // Only JsonProcessingException has an entry, so its message is replaced by a fixed text.
        final Optional<Function<Throwable, String>> mapper = errorDetailMappers.entrySet().stream()
                .filter(e -> e.getKey().isInstance(cause)).map(Map.Entry::getValue).findFirst();
        if(mapper.isPresent()) {
            return mapper.get().apply(cause);
        }
        // When unwrapping gave null, the outer exception's own message is used.
        return cause != null ? cause.getMessage() : throwable.getMessage();
    }
}
