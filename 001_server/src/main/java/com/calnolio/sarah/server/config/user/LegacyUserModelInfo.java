/*
 * Immutable holder for the account data of a legacy administrator: password hash, expiry flag,
 * email, and authenticator flag and secret. LegacyUserModelInitializer reads it through the
 * package-private getters while it builds the initial master user.
 */
package com.calnolio.sarah.server.config.user;

import com.calnolio.lisa.security.HashedPassword;

import ln.base_data.text.Password;

import org.jetbrains.annotations.NotNull;

public class LegacyUserModelInfo {

    private final HashedPassword passwordHash;
    private final boolean passwordExpired;
    private final String eMail;
    private final boolean useAuthenticator;
    private final Password authenticatorSecret;

    /**
     * All values are stored exactly as passed; the constructor does no checks beyond its NotNull
     * annotations.
     */
    public LegacyUserModelInfo(
            final @NotNull HashedPassword passwordHash,
            final boolean passwordExpired,
            final @NotNull String eMail,
            final boolean useAuthenticator,
            final @NotNull Password authenticatorSecret
    ) {
        this.passwordHash = passwordHash;
        this.passwordExpired = passwordExpired;
        this.eMail = eMail;
        this.useAuthenticator = useAuthenticator;
        this.authenticatorSecret = authenticatorSecret;
    }

    HashedPassword getPasswordHash() {
        return this.passwordHash;
    }

    boolean getPasswordExpired() {
        return this.passwordExpired;
    }

    String getEMail() {
        return this.eMail;
    }

    boolean getUseAuthenticator() {
        return this.useAuthenticator;
    }

    Password getAuthenticatorSecret() {
        return this.authenticatorSecret;
    }

}
