package com.calnolio.sarah.client.communication;

/**
 * Callbacks around a server session's lifetime, at login and logoff.
 */
public interface SarahConnectionListener
{
    /**
     * Called directly after a connection has been established and a session with the server is up and running
     */
    void postLogin();

    /**
     * Called directly before a connection is terminated by logging off
     */
    void preLogoff();
}
