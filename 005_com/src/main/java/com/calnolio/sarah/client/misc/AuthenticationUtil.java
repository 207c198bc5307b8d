/*
 * Fetches the client's external authentication setting from the server's REST info endpoint and
 * converts such settings to and from JSON. loadAuthenticationConfig sends GET requests and hands a
 * received response to fromResponse, which either logs an error status or parses the body through
 * fromTunnel. fromByteArray and fromTunnel both end in fromJsonNode, which reads the shape that
 * toJson writes: a useExternalAuthentication flag and, when it is true, the type name and the
 * serialized configuration object. loadAuthenticationConfig turns request and I/O failures into
 * NONE or the locally configured fallback instead of throwing.
 */
package com.calnolio.sarah.client.misc;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.calnolio.base.io.JdkIoBridge;
import com.calnolio.base.io.bytes.RByteTunnel;
import com.calnolio.base.time.Duration;
import com.calnolio.http.HttpStatus;
import com.calnolio.http.client.ClientException;
import com.calnolio.http.client.Request;
import com.calnolio.http.client.Response;
import com.calnolio.lisa.web.client.ProxyConfig;
import com.calnolio.lisa.web.client.Timeouts;
import com.calnolio.lisa.web.shared.HTTPHost;
import com.calnolio.sarah.client.config.SarahClientConfig;
import com.calnolio.sarah.shared.config.authentication.AzureClientConfiguration;
import com.calnolio.sarah.shared.config.authentication.ExternalAuthenticationClientConfiguration;
import com.calnolio.sarah.shared.config.authentication.JAASClientConfiguration;
import com.calnolio.sarah.shared.config.authentication.KerberosClientConfiguration;
import com.calnolio.sarah.shared.config.authentication.SamlClientConfiguration;
import com.calnolio.sarah.shared.misc.ExternalAuthenticationType;

import java.io.IOException;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Objects;

import ln.base_data.text.Text;
import ln.base_data.text.TextBlock;
import ln.base_log.Logger;

import org.jetbrains.annotations.NotNull;

/**
 * Utility methods to fetch or parse external authentication related data.
 */
public final class AuthenticationUtil {

    /**
     * Throwing here also blocks reflective instantiation of this static-only class.
     */
    private AuthenticationUtil() {
        throw new IllegalStateException();
    }

    /**
     * Number of attempts to load the configuration by rest call before the configured fallback is checked.
     */
    private static final int MAX_ATTEMPTS = 5;

    /**
     * These keys are shared by toJson and fromJsonNode, so renaming one means changing both sides.
     */
    private static final String USE_EXTERNAL_AUTH_KEY = "useExternalAuthentication";
    private static final String EXTERNAL_AUTH_TYPE_KEY = "externalAuthenticationType";
    private static final String EXTERNAL_AUTH_CONFIG_KEY = "externalAuthenticationConfig";
    private static final String AUTHENTICATION_INFO_PATH = "/rest/authentication/v1/info";

    /**
     * Loads the one and only active authentication configuration through a Rest call. This method implies different
     * fallbacks:
     * <ul>
     * <li>If all attempts of this call fail with a client error and the configured {@link
     * SarahClientConfig#getExternalAuthenticationConfiguration()} is not NONE, that configuration is returned.</li>
     * <li>Otherwise no external authentication is used.</li>
     * </ul>
     *
     * @return the actual configured authentication scheme
     */
    @NotNull
    public static ExternalAuthenticationClientConfiguration loadAuthenticationConfig() {
        SarahClientConfig sarahClientConfigInstance = SarahClientConfig.getSarahClientConfigInstance();
        HTTPHost httpHost = sarahClientConfigInstance.getHttpHost();
        ProxyConfig lnProxyConfig = sarahClientConfigInstance.getLnProxyConfig();
        ClientException lastException = null;
        // Only a ClientException leads to another try. A received response returns at once
        // whatever its status, and an IOException from reading or parsing it ends the loop with
        // NONE.
        for (int i = 0; i < MAX_ATTEMPTS; i++) {
            // Try-with-resources closes each response after fromResponse has read it; the 5L given
            // to Duration.of is the overall request timeout, separate from the connect timeout.
            try (Response response = Request.GET(URI.create(httpHost.getURL() + AUTHENTICATION_INFO_PATH))
                .proxy(lnProxyConfig.toProxySettings())
                .connectTimeout(Timeouts.REST_DEFAULT_CONNECT_TIMEOUT)
                .timeout(Duration.of(5L))
                .sendAndWait()) {
                return fromResponse(response);
            } catch (ClientException e) {
                lastException = e;
            } catch (IOException e) {
                Logger.fatal(Text.valueOf("Could not load external authentication by rest call, use no external "
                    + "authentication"), e);
                return ExternalAuthenticationClientConfiguration.NONE;
            }
        }
        // Reached only after MAX_ATTEMPTS ClientExceptions. For example, five failed requests with
        // a Kerberos configuration set in SarahClientConfig return that configuration with a
        // warning, while a configured NONE leads to a fatal log and NONE.
        if (sarahClientConfigInstance.getExternalAuthenticationConfiguration()
            != ExternalAuthenticationClientConfiguration.NONE) {
            Logger.warning(Text.valueOf("Could not load external authentication by rest call, use fallback"),
                lastException);
            return sarahClientConfigInstance.getExternalAuthenticationConfiguration();
        }
        Logger.fatal(Text.valueOf("Could not load external authentication, found no fallback"), lastException);
        return ExternalAuthenticationClientConfiguration.NONE;
    }

    @NotNull
    public static ExternalAuthenticationClientConfiguration fromByteArray(byte[] externalAuthConfig) throws IOException {
        // The bytes are expected to hold the JSON form written by toJsonAsByteArray.
        ObjectMapper mapper = new ObjectMapper();
        return fromJsonNode(mapper, mapper.readTree(externalAuthConfig));
    }

    @NotNull
    public static JsonNode toJson(@NotNull ExternalAuthenticationClientConfiguration authConfig) {
        ObjectMapper mapper = new ObjectMapper();
        ObjectNode root = mapper.createObjectNode();
        // NONE is recognised by identity, so only the flag false is written for it; any other
        // configuration must report a non-null type, or requireNonNull throws.
        boolean useExternalAuth = authConfig != ExternalAuthenticationClientConfiguration.NONE;
        root.put(USE_EXTERNAL_AUTH_KEY, useExternalAuth);
        if (useExternalAuth) {
            root.put(EXTERNAL_AUTH_TYPE_KEY, Objects.requireNonNull(authConfig.getType()).name());
            // The configuration object is serialized by Jackson and later mapped back by
            // fromJsonNode into the concrete class chosen by the type name.
            root.set(EXTERNAL_AUTH_CONFIG_KEY, mapper.valueToTree(authConfig));
        }
        return root;
    }

    public static byte[] toJsonAsByteArray(@NotNull ExternalAuthenticationClientConfiguration authConfig) throws IOException {
        return toJson(authConfig).toString().getBytes(StandardCharsets.UTF_8);
    }

    @NotNull
    static ExternalAuthenticationClientConfiguration fromTunnel(RByteTunnel body) throws IOException {
        ObjectMapper mapper = new ObjectMapper();
        // Adapts the byte tunnel to a JDK InputStream so Jackson can parse it directly.
        return fromJsonNode(mapper, mapper.readTree(JdkIoBridge.asJdkInputStream(body)));
    }

    private static ExternalAuthenticationClientConfiguration fromResponse(Response response) throws IOException {
        // Any status other than OK yields NONE without another attempt; the body is logged when it
        // has text, otherwise just the status code.
        if (response.status() != HttpStatus.OK) {
            String body = response.bodyAsString(StandardCharsets.UTF_8);
            if (!body.isBlank()) {
                Logger.fatal(TextBlock.safeValueOf(String.format("Error fetching authentication info: %s", body)));
            } else {
                Logger.fatal(Text.safeValueOf(String.format("Error fetching authentication info with response code "
                    + "'%s'", response.status())));
            }
            return ExternalAuthenticationClientConfiguration.NONE;
        }
        // Only the body of an OK response is parsed.
        return fromTunnel(response.body());
    }

    @NotNull
    private static ExternalAuthenticationClientConfiguration fromJsonNode(ObjectMapper mapper, JsonNode root) throws JsonProcessingException {
        JsonNode externalRoot = root.get(USE_EXTERNAL_AUTH_KEY);
        // booleanValue is false for any non-boolean node, so a missing flag, false, or for example
        // the string "true" all yield NONE.
        if (externalRoot == null || !externalRoot.booleanValue()) {
            return ExternalAuthenticationClientConfiguration.NONE;
        }
        JsonNode externalType = root.get(EXTERNAL_AUTH_TYPE_KEY);
        JsonNode externalConfig = root.get(EXTERNAL_AUTH_CONFIG_KEY);
        // A true flag with a missing type or config also yields NONE rather than an error.
        if (externalType == null || externalConfig == null) {
            return ExternalAuthenticationClientConfiguration.NONE;
        }
        // valueOf throws IllegalArgumentException for a name that is no ExternalAuthenticationType
        // constant, and a non-text type node gives null and a NullPointerException, so such JSON
        // fails instead of mapping to NONE.
        ExternalAuthenticationType type = ExternalAuthenticationType.valueOf(externalType.textValue());
        switch (type) {
            case KERBEROS:
                return mapper.treeToValue(externalConfig, KerberosClientConfiguration.class);
            case JAAS_SSO:
                return mapper.treeToValue(externalConfig, JAASClientConfiguration.class);
            case SAML20:
                return mapper.treeToValue(externalConfig, SamlClientConfiguration.class);
            case AZURE:
                return mapper.treeToValue(externalConfig, AzureClientConfiguration.class);
            // Any constant without a case above ends here with an exception rather than a default
            // configuration.
            default:
                throw new IllegalStateException("Authentication method unknown " + type);
        }
    }


}
