/*
 * Logs a user in through the JDK Kerberos login module with an in-code JAAS configuration, then
 * runs as the logged-in subject to create the first GSS-API security context token for the HTTP
 * service of the configured host. The callback handler supplies the given user name and password
 * to the login module. The password array is always zeroed and a logged-in subject is logged out,
 * whether the ticket was obtained or not.
 */
package com.calnolio.sarah.client.misc;

import com.calnolio.sarah.client.config.SarahClientConfig;

import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.util.Arrays;
import java.util.Base64;
import java.util.Map;

import javax.security.auth.Subject;
import javax.security.auth.callback.Callback;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.UnsupportedCallbackException;
import javax.security.auth.login.AppConfigurationEntry;
import javax.security.auth.login.Configuration;
import javax.security.auth.login.LoginContext;
import javax.security.auth.login.LoginException;

import org.ietf.jgss.GSSContext;
import org.ietf.jgss.GSSException;
import org.ietf.jgss.GSSManager;
import org.ietf.jgss.GSSName;
import org.ietf.jgss.Oid;
import org.jetbrains.annotations.NotNull;

/**
 * Obtains Kerberos service tickets for the configured server with the JDK's Kerberos login module and GSS-API.
 */
public final class KerberosUtil {

    /**
     * Class name of the login module shipped with the JDK.
     */
    private static final String LOGIN_MODULE = "com.sun.security.auth.module.Krb5LoginModule";
    private static final String SPNEGO_OID = "1.3.6.1.5.5.2";

    private KerberosUtil() {
        // Throws if instantiated anyway, for example by reflection.
        throw new IllegalStateException("snh: Not meant to be instantiated.");
    }

    /**
     * Logs the user in at the Kerberos realm and creates a SPNEGO token for the HTTP service of the configured
     * server. The password is cleared afterwards.
     *
     * @param forceCacheReset whether the ticket cache is left aside and the Kerberos configuration read again.
     * @return the token, Base64 encoded.
     */
    @NotNull
    public static String getKerberosTicket(boolean forceCacheReset, @NotNull String userName, @NotNull char[] password)
            throws LoginException, GSSException {
        // Returns the same single required entry for whatever name is asked. With forceCacheReset
        // false the existing ticket cache is used and krb5 configuration is not reloaded; with
        // true the cache is skipped and the configuration reloaded.
        Configuration configuration = new Configuration() {
            @Override
            public AppConfigurationEntry[] getAppConfigurationEntry(String name) {
                return new AppConfigurationEntry[] { new AppConfigurationEntry(LOGIN_MODULE,
                        AppConfigurationEntry.LoginModuleControlFlag.REQUIRED,
                        Map.of("useTicketCache", String.valueOf(!forceCacheReset),
                                "refreshKrb5Config", String.valueOf(forceCacheReset))) };
            }
        };
        // Callbacks are answered from the arguments instead of prompting the user.
        LoginContext loginContext = new LoginContext("SarahKerberos", null, callbacks -> handle(callbacks, userName, password), configuration);
        try {
            loginContext.login();
            String host = SarahClientConfig.getSarahClientConfigInstance().getHttpHost().getHost();
            // Running inside doAs lets GSS-API find the Kerberos credentials of the freshly
            // logged-in subject; outside it they would not be visible.
            return Subject.doAs(loginContext.getSubject(), (PrivilegedExceptionAction<String>) () -> createToken(host));
        } catch (PrivilegedActionException e) {
            // Unwraps the action's checked failure: a GSSException reaches the caller unchanged,
            // anything else becomes an unchecked exception.
            if (e.getException() instanceof GSSException) {
                throw (GSSException) e.getException();
            }
            throw new IllegalStateException(e.getException());
        } finally {
            // Overwrites the caller's array, so the caller cannot reuse the password after this
            // call.
            Arrays.fill(password, '\0');
            if (loginContext.getSubject() != null) {
                loginContext.logout();
            }
        }
    }

    private static String createToken(@NotNull String host) throws GSSException {
        GSSManager manager = GSSManager.getInstance();
        // Builds a host-based service name, for host h the name "HTTP@h".
        GSSName serverName = manager.createName("HTTP@" + host, GSSName.NT_HOSTBASED_SERVICE);
        GSSContext context = manager.createContext(serverName, new Oid(SPNEGO_OID), null, GSSContext.DEFAULT_LIFETIME);
        try {
            // An empty input token starts the context and returns the initial token to send to the
            // server; only this one step is performed.
            byte[] token = context.initSecContext(new byte[0], 0, 0);
            return Base64.getEncoder().encodeToString(token);
        } finally {
            // Disposing in finally releases the context even if token creation fails.
            context.dispose();
        }
    }

    private static void handle(Callback[] callbacks, String userName, char[] password) throws UnsupportedCallbackException {
        for (Callback callback : callbacks) {
            if (callback instanceof NameCallback) {
                ((NameCallback) callback).setName(userName);
            } else if (callback instanceof PasswordCallback) {
                ((PasswordCallback) callback).setPassword(password);
            } else {
                // An unknown callback type aborts the login with this exception.
                throw new UnsupportedCallbackException(callback);
            }
        }
    }
}
