/*
 * When internal API protection is switched on, every resource method not marked PublicApi requires
 * a shared token header. The filter has the lowest priority number among the security filters, so
 * it runs first. It compares X-Internal-API-Token with the configured token and answers 403 when
 * the header is absent or differs.
 */
package com.calnolio.sarah.servlet.rest.webclient.security;

import com.calnolio.sarah.server.web.webservice.security.InternalApiProtectionUtils;

import java.io.IOException;

import javax.annotation.Priority;
import javax.ws.rs.ForbiddenException;
import javax.ws.rs.container.ContainerRequestContext;
import javax.ws.rs.container.ContainerRequestFilter;
import javax.ws.rs.container.ResourceInfo;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Feature;
import javax.ws.rs.core.FeatureContext;
import javax.ws.rs.ext.Provider;

import ln.base_data.Data;
import ln.base_data.text.Text;
import ln.base_log.Logger;

public class InternalApiProtectionFeature implements Feature {

    @Override
    public boolean configure(FeatureContext context) {
        // The switch is read when the application is configured, so the filter is either present
        // for all requests or absent.
        if (InternalApiProtectionUtils.INTERNAL_API_PROTECTION_ENABLED) {
            context.register(InternalApiProtectionFilter.class);
        }
        return true;
    }

    @Priority(SecurityFeature.INTERNAL_API_PRIORITY)
    @Provider
    static class InternalApiProtectionFilter implements ContainerRequestFilter {
        @Context
        ResourceInfo resourceInfo;

        @Override
        public void filter(ContainerRequestContext requestContext) throws IOException {
            // A PublicApi mark on either the method or its class exempts the method, so one method
            // inside a public class cannot be protected again here.
            boolean isPublicApi = resourceInfo.getResourceMethod().isAnnotationPresent(PublicApi.class) ||
                    resourceInfo.getResourceClass().isAnnotationPresent(PublicApi.class);

            if (isPublicApi) {
                return;
            }

            // If the header is repeated, only its first value is checked.
            String token = requestContext.getHeaders().getFirst("X-Internal-API-Token");
            if (token == null) {
                Logger.debug(InternalApiProtectionFeature.class.getSimpleName(), (Data) Text.valueOf("Internal API authorization missing."));
                throw new ForbiddenException("API authorization missing");
            }

            // Missing and wrong tokens both end in 403 but carry different log lines and exception
            // texts.
            if (!InternalApiProtectionUtils.INTERNAL_API_TOKEN.equals(token)) {
                Logger.debug(InternalApiProtectionFeature.class.getSimpleName(), (Data) Text.valueOf("Internal API authorization failed."));
                throw new ForbiddenException("API authorization failed");
            }
        }
    }
}
