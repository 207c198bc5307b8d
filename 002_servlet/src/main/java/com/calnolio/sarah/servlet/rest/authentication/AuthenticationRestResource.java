package com.calnolio.sarah.servlet.rest.authentication;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.calnolio.sarah.server.config.authentication.AuthenticationConfig;
import com.calnolio.sarah.server.config.authentication.ExternalAuthenticationConfig;
import com.calnolio.sarah.server.config.server.ServerConfig;
import com.calnolio.sarah.servlet.rest.ResponseUtil;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

/**
 * Provides authentication endpoints
 */
@Path("")
public class AuthenticationRestResource {

    /**
     * Returns information about the authentication, i.e., whether or not external authentication is used,
     * the type of external authentication (if any) and the configuration for the external authentication (if any).
     *
     * @return Response with JSON object containing the authentication information
     */
    @GET
    @Path("info")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getAuthenticationInfo() {
        AuthenticationConfig authenticationConfig = ServerConfig.getInstance().getAuthenticationConfig();
        ExternalAuthenticationConfig externalAuthenticationConfig = authenticationConfig.getExternalAuthenticationConfig();

        ObjectMapper om = new ObjectMapper();
        ObjectNode json = om.createObjectNode();

        // External auth is reported only when it is switched on, a config exists and that config
        // is valid. An invalid config is reported as false, and its settings are not exposed.
        boolean useExternalAuth = authenticationConfig.useExternalAuthentication()
                && externalAuthenticationConfig != null && externalAuthenticationConfig.configValid();
        json.put("useExternalAuthentication", useExternalAuth);

        // The null check above guarantees a config here. Clients must treat both keys as absent
        // whenever useExternalAuthentication is false.
        if (useExternalAuth) {
            json.put("externalAuthenticationType", externalAuthenticationConfig.getType().name());
            json.set("externalAuthenticationConfig",
                    om.valueToTree(externalAuthenticationConfig.getRestConfig()));
        }

        return ResponseUtil.createJsonResponse(json);
    }

}
