package com.calnolio.sarah.client.speedtest;

import com.calnolio.lisa.util.interrupt.UserAbortedException;
import com.calnolio.lisa.web.shared.LNAuthenticateException;

import java.net.URL;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Responsible for interactively asking the user for login information if necessary. If the user
 * cancels the request, UserAbortedException should be thrown.
 */
public interface AuthorizationHandler {
    /**
     * Called only when login information is needed. Cancelling must throw UserAbortedException
     * rather than return null credentials.
     */
    SimpleCredentials requestExternalCredentials(@Nullable String resourceHint) throws UserAbortedException;
    void handleFailedAuthentication(@NotNull LNAuthenticateException e);
    /**
     * May return null when there is no session cookie.
     */
    @Nullable String getSessionCookie();
    boolean isClientConnectedWith(URL url);
}
