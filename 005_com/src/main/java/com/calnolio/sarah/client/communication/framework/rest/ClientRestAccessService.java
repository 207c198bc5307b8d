package com.calnolio.sarah.client.communication.framework.rest;

import com.calnolio.base.io.ram.RamTunnels;
import com.calnolio.http.HttpMethod;
import com.calnolio.http.client.ClientException;
import com.calnolio.http.client.Request;
import com.calnolio.lisa.application.ApplicationConfig;
import com.calnolio.sarah.client.communication.SarahAccessBridge;

import java.io.IOException;
import java.lang.reflect.Type;
import java.net.URI;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.function.Supplier;

import calnolio.service.connection.RestAccessDelegate;
import calnolio.service.connection.RestAccessException;
import calnolio.service.connection.RestAccessService;

import org.jetbrains.annotations.NotNull;

/**
 * {@link RestAccessService} that performs REST requests with direct access to the {@link SarahAccessBridge}.
 */
public class ClientRestAccessService implements RestAccessService
{
    /**
     * The bridge and session id are looked up on every call, so the values current at request time
     * are used, not those at construction.
     */
    private final Supplier<String> sessionIdSupplier =
        () -> currentBridge().getVirtualSocket().getSessionID();
    private RestAccessDelegate delegate;

    @Override
    public <T> T callServlet(
        int servletId,
        int methodId,
        @NotNull HttpMethod method,
        int apiVersion,
        @NotNull Type returnType,
        Object... parameters) throws RestAccessException, IllegalArgumentException, IOException, ClientException
    {
        try
        {
            // Created on the first call and reused for later calls.
            if (delegate == null)
            {
                delegate = new RestAccessDelegate(sessionIdSupplier, this::buildRequest);
            }
            return delegate.callServlet(servletId, methodId, method, apiVersion, returnType, parameters);
        }
        catch (RestAccessException e)
        {
            throw sameRestAccessException(e);
        }
    }

    private static SarahAccessBridge currentBridge()
    {
        // Runs with this class's own permissions, so callers with fewer permissions can still
        // reach the bridge singleton.
        return AccessController.doPrivileged((PrivilegedAction<SarahAccessBridge>)SarahAccessBridge::getInstance);
    }

    /**
     * Builds a http request against the HTTP host of the bridge, using the configured proxy.
     *
     * @param uri
     *            The target for the request.
     * @param httpMethod
     *            The method if the request.
     * @param data
     *            The data for the request.
     * @return An {@link Request} object which represents the request.
     */
    @NotNull
    private Request buildRequest(@NotNull URI uri, @NotNull HttpMethod httpMethod, @NotNull byte[] data)
    {
        URI baseUri = URI.create(currentBridge().getVirtualSocket().getHttpHost().getURL());

        // The body supplier wraps data again each time it is invoked. Proxy settings are read from
        // the application config for every request.
        return Request
            .create(baseUri.resolve(uri), httpMethod, () -> RamTunnels.wrap(data))
            .proxy(ApplicationConfig.get().getLnProxyConfig().toProxySettings());
    }

    private static RestAccessException sameRestAccessException(RestAccessException e)
    {
        return e;
    }

}
