package com.calnolio.sarah.client.config;

import java.io.IOException;
import java.util.Optional;

import org.jetbrains.annotations.NotNull;

/**
 * Supplies the external-authentication token for the client and tells the UI what the user may do
 * with it.
 */
public interface ClientTokenProvider {

    /**
     * Fallback when no external authentication type is configured: it reports no token, is never
     * usable, and throws on persistToken because there is nowhere to store one.
     */
    ClientTokenProvider EMPTY_TOKEN_PROVIDER = new ClientTokenProvider() {

        @Override
        public boolean tokenCanBeDisabled() {
            return false;
        }

        @Override
        public boolean isTokenUsagePossible() {
            return false;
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
            throw new IllegalArgumentException("snh: no token provider specified to persist the token");
        }
    };

    /**
     * If true, it is valid for a User to enter a choose that the ExternalAuthentication is not
     * performed with this token.
     */
    boolean tokenCanBeDisabled();

    /**
     * If true, the token can be revoked/deleted
     */
    boolean tokenRevocable();

    /**
     * If this method returns false, the external authentication config menu(s) should be disabled in the this client
     * until the token provider reports this method as true. This can be used, for example, if a required environment variable ist not present of the provider.
     */
    boolean isTokenUsagePossible();

    /**
     * Deletes the token if possible
     */
    void removeToken();

    @NotNull
    Optional<String> token();

    void persistToken(@NotNull String tokenValue) throws IOException;
}
