/*
 * Error details for the web client: a code, a message and a lock time.
 */
package com.calnolio.sarah.servlet.rest.webclient.security;

public class ErrorState {

    public ErrorCode code;
    public String message;
    public int lockTime;
}
