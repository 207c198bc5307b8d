/*
 * Bundles the session, CSRF and internal API features and fixes their filter priorities, where
 * lower numbers run first: internal API at 1000, then CSRF at 1050.
 */
package com.calnolio.sarah.servlet.rest.webclient.security;

import javax.ws.rs.core.Feature;
import javax.ws.rs.core.FeatureContext;

/**
 * Overall feature providing server-side security filters.
 */
public final class SecurityFeature implements Feature {
    static final int INTERNAL_API_PRIORITY = 1000;
    static final int CSRF_PRIORITY = 1050;
    static final int SECURITY_PRIORITY = 1150;

    @Override
    public boolean configure(FeatureContext context) {
        context.register(WebClientSessionFeature.class);
        context.register(CsrfProtectionFeature.class);
        context.register(InternalApiProtectionFeature.class);
        return true;
    }
}
