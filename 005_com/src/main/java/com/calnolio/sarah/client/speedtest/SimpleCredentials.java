package com.calnolio.sarah.client.speedtest;

import ln.base_util.Base64;
import ln.base_util.StringUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Class for storing user credentials. Call {@link #toBase64String()} to create an HTTP Basic Authentication header string.
 */
public class SimpleCredentials {

    /**
     * Null or empty means the header carries only the password.
     */
    @Nullable
    private String userName;
    @NotNull
    private String password;

    /**
     * Constructor for storing only a password. The user name stays null.
     */
    public SimpleCredentials(@NotNull String password) {
        this.password = password;
    }

    /**
     * Constructor for storing a tuple of user name and password.
     */
    public SimpleCredentials(@Nullable String userName, @NotNull String password) {
        this.userName = userName;
        this.password = password;
    }

    @Nullable
    public String getUserName() {
        return userName;
    }

    /**
     * Returns this object's credentials in the format required for a basic authentication request.
     * This may contain only a password.
     * @return Credentials encoded as a Base64 string
     */
    public String toBase64String() {
        // Produces the full header value, "Basic " prefix included. Example: user "a" and password
        // "b" encode "a:b". With no user name, ":b" is encoded.
        return "Basic " + Base64.encode((StringUtil.isEmpty(userName) ? "" : userName) + ":" + password);
    }
}
