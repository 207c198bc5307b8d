package com.calnolio.sarah.servlet.rest.kerberos;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.calnolio.sarah.server.config.authentication.ExternalAuthenticationConfig;
import com.calnolio.sarah.server.config.authentication.KerberosAuthenticationConfig;
import com.calnolio.sarah.server.config.server.ServerConfig;
import com.calnolio.sarah.servlet.rest.ResponseUtil;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

/**
 * REST resource for retrieving information about Kerberos authentication configuration.
 * <p>
 *  The following resource paths (appended to {@code '{base}/rest/{name}/v{version}'}) are present:
 * </p>
 * <table>
 *   <tr><th class="alt">GET</th><td>/info</td><td>Retrieves configuration data required for Kerberos authentication in the Excel addin.</td></tr>
 * </table>
 *
 * @deprecated Kerberos authentication is deprecated.
 */
@Deprecated
@Path("")
public final class ExcelAddinKerberosRestResource
{
    /**
     * Creates a new Excel addin Kerberos information resource.
     */
    public ExcelAddinKerberosRestResource()
    {
    }

    /**
     * Returns information about the Kerberos authentication configuration:
     * <ul>
     *  <li>{@code "useKerberos"} : boolean indicating if Kerberos authentication is enabled</li>
     *  <li>{@code "realm"} : name of the Kerberos realm</li>
     *  <li>{@code "kdc"} : (short) name of the Kerberos KDC</li>
     *  <li>{@code "serviceName"} : name of the Kerberos service</li>
     * </ul>
     *
     * @return {@code HTTP 200 (Ok)} response containing the information in JSON format.
     */
    @GET
    @Path("info")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getKerberosInfo()
    {
        // Get Kerberos configuration
        ExternalAuthenticationConfig configAuth = ServerConfig.getInstance().getAuthenticationConfig().getExternalAuthenticationConfig();

        // Create response
        ObjectMapper objectMapper = new ObjectMapper();
        // A fresh mapper per call; it is only used to build the node tree.
        ObjectNode info = objectMapper.createObjectNode();

        // Determine response based on Kerberos authentication setting
        if (configAuth instanceof KerberosAuthenticationConfig && configAuth.configValid()) {
            KerberosAuthenticationConfig configKerberos = (KerberosAuthenticationConfig) configAuth;
            info.put("useKerberos", true);
            info.put("realm", configKerberos.getDomainName());
            info.put("kdc", configKerberos.getKdcName());
            info.put("serviceName", configKerberos.getServiceName());
        }
        else {
            // Empty strings instead of nulls keep all four keys present and string-typed, so
            // clients can read them without null checks.
            info.put("useKerberos", false);
            info.put("realm", "");
            info.put("kdc", "");
            info.put("serviceName", "");
        }
        return ResponseUtil.createJsonResponse(info);
    }
}
