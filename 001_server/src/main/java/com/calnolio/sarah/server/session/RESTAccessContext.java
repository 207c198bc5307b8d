package com.calnolio.sarah.server.session;

import com.calnolio.http.HttpMethod;
import com.calnolio.sarah.shared.communication.framework.annotation.PublicAPI;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.lang.reflect.Type;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * How a servlet method is called: through the REST interface (with HTTP method, API version and the
 * object mapper for the JSON arguments) or not.
 */
public final class RESTAccessContext {

    private static final RESTAccessContext NO_REST = new RESTAccessContext(null, 0, null);

    @Nullable
    private final HttpMethod httpMethod;
    private final int apiVersion;
    @Nullable
    private final ObjectMapper objectMapper;

    public RESTAccessContext(@Nullable HttpMethod httpMethod, int apiVersion, @Nullable ObjectMapper objectMapper) {
        this.httpMethod = httpMethod;
        this.apiVersion = apiVersion;
        this.objectMapper = objectMapper;
    }

    /**
     * @return the context of a call that does not come through REST
     */
    @NotNull
    public static RESTAccessContext noREST() {
        return NO_REST;
    }

    public boolean isRESTAccess() {
        return httpMethod != null;
    }

    /**
     * A REST call may only reach a method published for its HTTP method and API version.
     */
    public boolean isValidRESTAccess(@Nullable PublicAPI api) {
        return api != null && api.method() == httpMethod && apiVersion >= api.minVersion() && apiVersion <= api.maxVersion();
    }

    /**
     * Converts the JSON arguments of a REST call to the types of the method's parameters; other
     * arguments are left as they are.
     *
     * @throws IOException if an argument does not fit its type
     */
    public void transformJsonNodesInPlace(@NotNull Object[] args, @NotNull Type[] parameterTypes) throws IOException {
        if (objectMapper == null) {
            return;
        }
        for (int i = 0; i < args.length && i < parameterTypes.length; i++) {
            if (args[i] instanceof JsonNode) {
                args[i] = objectMapper.readerFor(objectMapper.getTypeFactory().constructType(parameterTypes[i]))
                        .readValue((JsonNode) args[i]);
            }
        }
    }
}
