/*
 * Handles websocket failures while reading, sending or reconnecting by logging a warning and
 * passing a retry request to the SarahConnectionController. Before the hand-off, requestRetry
 * wraps IOException and ClientException into a SocketIOException that carries the host. Reconnect
 * failures get two extra checks. An authentication failure, whether direct or suppressed inside a
 * CONNECT_FAILED ClientException, ends the session instead of retrying. Otherwise a retry is
 * requested only while the SarahAccessBridge reports a login.
 */
package com.calnolio.sarah.client.actor;

import com.calnolio.base.sugar.ShouldNeverHappenException;
import com.calnolio.http.client.ClientException;
import com.calnolio.http.websocket.ExceptionHandler;
import com.calnolio.lisa.io.SocketIOException;
import com.calnolio.lisa.web.shared.HTTPHost;
import com.calnolio.sarah.client.communication.SarahAccessBridge;
import com.calnolio.sarah.client.communication.SarahConnectionController;

import java.io.IOException;

import ln.base_data.Data;
import ln.base_data.text.Text;
import ln.base_log.Logger;

import org.jetbrains.annotations.NotNull;

class ExceptionRetryHandler
        implements ExceptionHandler {

    @NotNull
    private final SarahConnectionController connectionController;
    @NotNull
    private final HTTPHost host;

    ExceptionRetryHandler(@NotNull final SarahConnectionController connectionController,
                          @NotNull final HTTPHost host) {
        this.connectionController = connectionController;
        this.host = host;
    }

    @Override
    public void exceptionReadingMessages(@NotNull final Exception ex) {
        Logger.warning((Data) Text.valueOf("WARNING Exception reading messages. Asking for retry."), ex);
        requestRetry(ex);
    }

    @Override
    public void exceptionSendingMessages(@NotNull final Exception ex) {
        Logger.warning((Data) Text.valueOf("WARNING Exception sending messages. Asking for retry."), ex);
        requestRetry(ex);
    }

    @Override
    public boolean exceptionReconnecting(@NotNull final Exception ex) {
        if (isAuthenticationFailure(ex)) {
            connectionController.sessionExpired();
            // The exception message says the application is already terminated by now; the throw
            // keeps the method from falling through to the retry path if sessionExpired ever
            // returns.
            throw new ShouldNeverHappenException("Cannot be reached - application is terminated");
        }

        // The return value reports whether a retry was requested: true after askForRetry, false
        // when no user is logged in and nothing is queued.
        if (SarahAccessBridge.getInstance().loggedIn()) {
            Logger.warning((Data) Text.valueOf("WARNING Exception reconnecting. Asking for retry."), ex);
            requestRetry(ex);
            return true;
        } else {
            return false;
        }
    }

    private void requestRetry(@NotNull final Exception ex) {
        final Exception retryingException;
        // An IOException becomes a SocketIOException built from it and the host, and a
        // ClientException is converted through fromClientException; any other exception type
        // reaches askForRetry unchanged.
        if (ex instanceof IOException) {
            retryingException = new SocketIOException((IOException) ex, host);
        } else if (ex instanceof ClientException) {
            retryingException = SocketIOException.fromClientException((ClientException) ex, host);
        } else {
            retryingException = ex;
        }
        connectionController.askForRetry(retryingException);
    }

    private static boolean isAuthenticationFailure(@NotNull final Exception ex) {
        if (!(ex instanceof ClientException)) {
            return false;
        }
        final ClientException clientException = (ClientException) ex;
        final ClientException.Reason reason = clientException.getReason();
        if (reason == ClientException.Reason.AUTHENTICATION_FAILED) {
            return true;
        }
        // A CONNECT_FAILED error can hide an authentication failure among its suppressed
        // exceptions. Only the directly suppressed ClientException instances are checked, and all
        // other throwables are skipped.
        if (reason == ClientException.Reason.CONNECT_FAILED) {
            for (final Throwable throwable : ex.getSuppressed()) {
                if (!(throwable instanceof ClientException)) {
                    continue;
                }
                if (((ClientException) throwable).getReason() == ClientException.Reason.AUTHENTICATION_FAILED) {
                    return true;
                }
            }
        }
        return false;
    }
}
