package com.calnolio.sarah.servlet.rest.external;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.calnolio.http.HttpMethod;
import com.calnolio.lisa.io.ObjectMapperUtil;
import com.calnolio.sarah.server.session.RESTAccessContext;
import com.calnolio.sarah.server.session.RestRequestExecutor;
import com.calnolio.sarah.servlet.rest.RestApiProviderService;
import com.calnolio.sarah.shared.communication.framework.ServerAccessException;
import com.calnolio.sarah.shared.communication.framework.internal.AccessRequest;

import java.io.IOException;
import java.security.AccessController;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.util.ArrayList;
import java.util.List;

import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.container.ContainerRequestContext;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.ext.Provider;

import ln.base_log.Logger;
import ln.imdb.TimeoutException;

import org.jetbrains.annotations.NotNull;

/**
 * Provides an API endpoint for calling methods on servlets.
 */
@Provider
@Path("")
public class ServletAPIAccessResource {

    @Context
    private RestApiProviderService restApiProvider;

    @Context
    private ObjectMapper objectMapper;

    public ServletAPIAccessResource() {
    }

    /**
     * Lets the provider and mapper be passed directly; the no-argument constructor relies on field
     * injection through ServletApiBinder.
     */
    public ServletAPIAccessResource(RestApiProviderService restApiProvider, ObjectMapper objectMapper) {
        this.restApiProvider = restApiProvider;
        this.objectMapper = objectMapper;
    }

    /**
     * Handles REST POST requests to call a method of a servlet.
     *
     * @param requestContext Context for this request
     * @param servletKey     Key of the servlet from which the method will be called
     * @param methodKey      Key of the method that will be called
     * @return JSON representation of the result returned from calling the specified method
     * @throws ServerAccessException Thrown if the server access fails
     * @throws TimeoutException      Thrown if the request times out
     * @throws IOException           Thrown if there is an error with reading or writing
     */
    @POST
    @Path("{servletKey}/{methodKey}")
    @Produces(MediaType.APPLICATION_JSON)
    public Response handlePost(@Context ContainerRequestContext requestContext,
                              @PathParam("servletKey") int servletKey,
                              @PathParam("methodKey") int methodKey)
            throws ServerAccessException, TimeoutException, IOException {
        return executeServletRequest(requestContext, HttpMethod.POST, servletKey, methodKey);
    }

    /**
     * Handles REST GET requests to call a method of a servlet.
     *
     * @param requestContext Context for this request
     * @param servletKey     Key of the servlet from which the method will be called
     * @param methodKey      Key of the method that will be called
     * @return JSON representation of the result returned from calling the specified method
     * @throws ServerAccessException Thrown if the server access fails
     * @throws TimeoutException      Thrown if the request times out
     * @throws IOException           Thrown if there is an error with reading or writing
     */
    @GET
    @Path("{servletKey}/{methodKey}")
    @Produces(MediaType.APPLICATION_JSON)
    public Response handleGet(@Context ContainerRequestContext requestContext,
                              @PathParam("servletKey") int servletKey,
                              @PathParam("methodKey") int methodKey)
            throws ServerAccessException, TimeoutException, IOException {
        // GET shares the POST handling, so a GET may also carry a JSON body as parameters.
        return executeServletRequest(requestContext, HttpMethod.GET, servletKey, methodKey);
    }

    @NotNull
    private Response executeServletRequest(@NotNull ContainerRequestContext requestContext,
                                           @NotNull HttpMethod method,
                                           int servletKey, int methodKey)
            throws IOException, TimeoutException, ServerAccessException {
        // The executor receives the HTTP method and the REST API version that the call came
        // through.
        int apiVersion = restApiProvider.getVersion();
        RESTAccessContext accessContext = new RESTAccessContext(method, apiVersion, objectMapper);
        try {
            Object[] params;
            // The body is read only when a positive length is declared. An unknown length (-1), as
            // with a chunked body, is treated like an empty body and yields no parameters.
            if (requestContext.getLength() > 0) {
                JsonNode requestNode = objectMapper.readTree(requestContext.getEntityStream());
                // A top-level JSON array is spread into one parameter per element; e.g. [1, "a"]
                // gives two JsonNode parameters. Any other value, including an object, is one
                // parameter. A method taking a single array therefore needs [[...]].
                if (requestNode.isArray()) {
                    List<Object> paramList = new ArrayList<>();
                    requestNode.elements().forEachRemaining(paramList::add);
                    params = paramList.toArray();
                } else {
                    params = new Object[]{requestNode};
                }
            } else {
                params = new Object[0];
            }

            AccessRequest accessRequest = new AccessRequest(AccessRequest.Type.SERVLET, servletKey, methodKey,
                    null, false, params);
            // This is the Session that SessionFilter stored. That filter admits only
            // RestRequestExecutor sessions, so the cast depends on the filter having run first.
            RestRequestExecutor executor = (RestRequestExecutor) requestContext.getProperty("session");
            Object result = executor.executeRequest(accessRequest, accessContext);

            // Only serialization of the result runs privileged. Checked exceptions thrown there
            // arrive wrapped in a PrivilegedActionException.
            byte[] json = AccessController.doPrivileged(
                    (PrivilegedExceptionAction<byte[]>) () -> objectMapper.writeValueAsBytes(result)
            );
            return Response.ok(json).build();
        } catch (PrivilegedActionException pae) {
            // Logged here before rethrowing; the rethrown exception is then mapped by the API's
            // catch-all exception mapper.
            Logger.fatal(pae);

            // Thrown by the privileged serialization of the result. JSON processing failures
            // are reported as an IllegalArgumentException, anything else as an IllegalStateException.
            Exception e = pae.getException();
            if (e instanceof JsonProcessingException) {
                throw new IllegalArgumentException(
                        ObjectMapperUtil.createJsonParseExceptionMsg((JsonProcessingException) e), e
                );
            } else {
                throw new IllegalStateException(e);
            }
        }
    }
}
