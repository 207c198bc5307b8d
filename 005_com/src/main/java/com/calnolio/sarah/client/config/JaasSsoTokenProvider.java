/*
 * Supplies a single-sign-on token read from the JVM system property "ssoToken". The token is
 * read-only: it cannot be disabled, revoked or removed, persisting it throws, and whether it can
 * be used depends only on that property being set.
 */
package com.calnolio.sarah.client.config;

import java.util.Optional;

import org.jetbrains.annotations.NotNull;

class JaasSsoTokenProvider implements ClientTokenProvider {

    private static final String SSO_TOKEN_PROPERTY = "ssoToken";

    @Override
    public boolean tokenCanBeDisabled() {
        return false;
    }

    @Override
    public boolean isTokenUsagePossible() {
        return token().isPresent();
    }

    @Override
    public boolean tokenRevocable() {
        return false;
    }

    @Override
    public void removeToken() {
        // nothing
    }

    @Override
    @NotNull
    public Optional<String> token() {
        // The property is read again on each call, so a value set after construction is picked up;
        // an unset property gives an empty Optional.
        return Optional.ofNullable(System.getProperty(SSO_TOKEN_PROPERTY));
    }

    @Override
    public void persistToken(@NotNull String tokenValue) {
        throw new IllegalArgumentException("snh: JAAS Token will not persist by the provider");
    }
}
