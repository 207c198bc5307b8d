/*
 * Kerberos provider that never holds a token itself: usage is always possible and disabling is
 * allowed, the token is always empty, and both remove and persist do nothing.
 */
package com.calnolio.sarah.client.config;

import java.util.Optional;

import org.jetbrains.annotations.NotNull;

public class KerberosSsoTokenProvider implements ClientTokenProvider {

    @Override
    public boolean tokenCanBeDisabled() {
        return true;
    }

    @Override
    public boolean isTokenUsagePossible() {
        return true;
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
        return Optional.empty();
    }

    @Override
    public void persistToken(@NotNull String tokenValue) {
        // nothing
    }
}
