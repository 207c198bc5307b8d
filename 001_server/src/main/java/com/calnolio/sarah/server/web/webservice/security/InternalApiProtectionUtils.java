package com.calnolio.sarah.server.web.webservice.security;

import com.calnolio.lisa.util.development.DevelopmentServiceUtil;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.UUID;

import org.eclipse.jetty.client.api.Request;
import org.jetbrains.annotations.NotNull;

/**
 * Utility methods for protecting the internal API with a token header.
 * <p>
 * The token is randomly generated at runtime and added to requests of the Jetty {@code HttpClient}.
 */
public final class InternalApiProtectionUtils {

    public static final String INTERNAL_API_TOKEN_HEADER_NAME = "X-Internal-API-Token";
    private static final String INTERNAL_API_PROTECTION_PROPERTY_NAME = "com.calnolio.internal-api-protection.enabled";
    public static final boolean INTERNAL_API_PROTECTION_ENABLED = isInternalApiProtectionEnabled();
    /**
     * A new token is made at each JVM start, so tokens from an earlier run are rejected. It is the
     * Base64 form of the 36-character UUID string.
     */
    public static final String INTERNAL_API_TOKEN =
            Base64.getEncoder().encodeToString(UUID.randomUUID().toString().getBytes(StandardCharsets.UTF_8));

    private InternalApiProtectionUtils() {
        throw new UnsupportedOperationException();
    }

    /**
     * Add the internal API token header to the request if internal API protection is enabled.
     */
    public static void addInternalApiTokenHeader(@NotNull Request request) {
        // When protection is disabled, the request is sent without the header.
        if (INTERNAL_API_PROTECTION_ENABLED) {
            request.header(INTERNAL_API_TOKEN_HEADER_NAME, INTERNAL_API_TOKEN);
        }
    }

    private static boolean isInternalApiProtectionEnabled() {
        // In a development environment the system property is ignored. In production a missing
        // property means the protection is enabled.
        return DevelopmentServiceUtil.isDevelopmentEnvironment()
            ? DevelopmentServiceUtil.isWebClientInternalApiProtectionEnabled()
            : Boolean.parseBoolean(System.getProperty(INTERNAL_API_PROTECTION_PROPERTY_NAME, "true"));
    }
}
