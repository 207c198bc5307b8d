/*
 * Contract for the client connection controller: it receives the socket, handles timeouts, errors
 * and session expiry, starts and stops notification actors, and collects logout listeners.
 */
package com.calnolio.sarah.client.communication;

import com.calnolio.sarah.shared.web.ConnectionExceptionHandler;

import ln.imdb.TimeoutException;

public interface SarahConnectionController extends ConnectionExceptionHandler
{
    void setVirtualSocket(VirtualSocket virtualSocket);
    void askForRetryWhileServerTimeout(TimeoutException e);
    void askForRetry(Exception e);
    void sessionExpired();
    void startClientActors();
    void stopClientActors();
    boolean isRetryDialogShowing();
    void registerLogoutListener(Runnable runnable);
}
