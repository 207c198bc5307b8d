/*
 * Holds how many milliseconds remain before the session times out.
 */
package com.calnolio.sarah.servlet.rest.webclient.security;

public final class SessionStatus {

    public long remainingsessiontimeoutinmillis;
}
