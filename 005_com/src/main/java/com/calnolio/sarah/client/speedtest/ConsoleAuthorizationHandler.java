/*
 * Supplies credentials for console use: requestExternalCredentials prints a prompt, then reads a
 * user name and a password, each as one trimmed line from standard input, and wraps them in
 * SimpleCredentials. The other handler methods do nothing, report no session cookie and report no
 * connection for any URL.
 */
package com.calnolio.sarah.client.speedtest;

import com.calnolio.lisa.web.shared.LNAuthenticateException;

import java.net.URL;
import java.util.Scanner;

import org.jetbrains.annotations.Nullable;

/**
 * Credential handler that requests user names and passwords from standard input.
 */
class ConsoleAuthorizationHandler implements AuthorizationHandler {

    @Override
    public SimpleCredentials requestExternalCredentials(String resourceHint) {
        // resourceHint is ignored, so the same prompt is shown for every resource.
        System.out.println("Please enter your credentials!");
        String userName = readUserName();
        String password = readPassword();
        return new SimpleCredentials(userName, password);
    }

    private String readUserName() {
        System.out.println("User name:");
        return new Scanner(System.in).nextLine().trim();
    }

    private String readPassword() {
        System.out.println("Password:");
        return new Scanner(System.in).nextLine().trim();
    }

    @Override
    public void handleFailedAuthentication(LNAuthenticateException e) {}

    @Override @Nullable
    public String getSessionCookie() { return null; }

    @Override
    public boolean isClientConnectedWith(URL url) {
        return false;
    }
}
