/*
 * Holds a Microsoft Azure user account as three fixed strings and exposes them through the msal4j
 * IAccount interface, so the values can be passed to msal4j calls that expect an account.
 */
package com.calnolio.sarah.server.config.authentication;

import com.microsoft.aad.msal4j.IAccount;
import com.microsoft.aad.msal4j.ITenantProfile;

import java.util.Map;
import java.util.Objects;

/**
 * Info about a user account of microsoft azure.
 */
public class AzureAccount implements IAccount {
    private final String accountHomeId;
    private final String accountEnvironment;
    private final String accountUsername;

    public AzureAccount(String accountHomeId, String accountEnvironment, String accountUsername) {
        this.accountHomeId = accountHomeId;
        this.accountEnvironment = accountEnvironment;
        this.accountUsername = accountUsername;
    }

    @Override
    public String homeAccountId() {
        return accountHomeId;
    }

    @Override
    public String environment() {
        return accountEnvironment;
    }

    @Override
    public String username() {
        return accountUsername;
    }

    public Map<String, ITenantProfile> getTenantProfiles() {
        return null;
    }

    /**
     * Two accounts are equal only when home id, environment and username all match by
     * Objects.equals, so null fields compare equal to null fields.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof AzureAccount)) return false;
        AzureAccount that = (AzureAccount) o;
        return Objects.equals(accountHomeId, that.accountHomeId) &&
                Objects.equals(accountEnvironment, that.accountEnvironment) &&
                Objects.equals(accountUsername, that.accountUsername);
    }

    /**
     * Hashes the same three fields that equals compares, which keeps equal accounts in the same
     * bucket when used as map or set keys.
     */
    @Override
    public int hashCode() {
        return Objects.hash(accountHomeId, accountEnvironment, accountUsername);
    }
}
