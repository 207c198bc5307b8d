package com.calnolio.sarah.servlet.rest.cache;

import java.io.IOException;
import java.lang.reflect.Method;

import javax.ws.rs.container.ContainerRequestContext;
import javax.ws.rs.container.ContainerResponseContext;
import javax.ws.rs.container.ContainerResponseFilter;
import javax.ws.rs.container.ResourceInfo;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.ext.Provider;

/**
 * A ResponseFilter that add Cache-Control and Pragma headers to the response if the REST resource is annotated with
 * {@link NoCache}
 */
@Provider
public class NoCacheFilter implements ContainerResponseFilter {

    @Context
    ResourceInfo resourceInfo;

    @Override
    public void filter(ContainerRequestContext requestContext,
                       ContainerResponseContext responseContext) throws IOException {
        Class<?> classe = resourceInfo.getResourceClass();
        Method method = resourceInfo.getResourceMethod();

        // Either a class-level or a method-level annotation is enough. Both values are
        // null-checked because ResourceInfo may not name a matched resource.
        if ((classe != null && classe.isAnnotationPresent(NoCache.class))
                || (method != null && method.isAnnotationPresent(NoCache.class))) {
            MultivaluedMap<String, Object> headers = responseContext.getHeaders();
            // Both headers are expected to be either present or absent together
            assert (headers.containsKey(HttpHeaders.CACHE_CONTROL) == headers.containsKey("Pragma"));
            if (!headers.containsKey(HttpHeaders.CACHE_CONTROL) && !headers.containsKey("Pragma")) {
                headers.add(HttpHeaders.CACHE_CONTROL, "no-cache, no-store, must-revalidate");
                headers.add("Pragma", "no-cache");
            }
        }
    }
}
