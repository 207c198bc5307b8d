/*
 * Plain public fields holding a login attempt's user, password, database, second factor and
 * language.
 */
package com.calnolio.sarah.servlet.rest.webclient.security;

public class LoginRequest {
    public String user;
    public String password;
    public String database;
    public String authfactor;
    public String language;
}
