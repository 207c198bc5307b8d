/*
 * Unchecked exception for failures while loading a login module, built from a cause, a message, or
 * both.
 */
package com.calnolio.sarah.servlet.web;

public class LoginModuleLoadException extends RuntimeException {

    public LoginModuleLoadException(Exception e) {
        super(e);
    }

    public LoginModuleLoadException(String msg, Exception e) {
        super(msg, e);
    }


    public LoginModuleLoadException(String msg) {
        super(msg);
    }

}
