/*
 * Passes each step of a JAAS login to another login module, picked by the server's authentication
 * configuration. initialize must run first: it reads the configuration while holding read access
 * to the system database, then loads the configured class by name. It then starts that module with
 * the caller's options merged with the configured parameters. login, commit, abort and logout only
 * forward to that module and return its answers.
 */
package com.calnolio.sarah.servlet.web;

import com.calnolio.sarah.server.config.SystemDatabase;
import com.calnolio.sarah.server.config.authentication.AuthenticationConfig;
import com.calnolio.sarah.server.config.authentication.persistent.JAASCustomerFile;
import com.calnolio.sarah.server.config.server.ServerConfig;

import java.net.MalformedURLException;
import java.util.HashMap;
import java.util.Map;

import javax.security.auth.Subject;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.login.LoginException;
import javax.security.auth.spi.LoginModule;

/**
 * The login module the server names in its JAAS configuration. It hands every step on to the
 * login module configured for the server, loaded from the uploaded JAR where one is configured,
 * and gives it the configured parameters on top of the options of the JAAS configuration.
 */
public class LNLoginModule implements LoginModule {

    /**
     * Set only by initialize. Every later phase forwards to it.
     */
    private LoginModule delegate;

    @Override
    public void initialize(Subject subject, CallbackHandler callbackHandler, Map<String, ?> sharedState, Map<String, ?> options) {
        AuthenticationConfig config = SystemDatabase.ensureReadAccessOnSystemIMDB(() -> ServerConfig.getInstance().getAuthenticationConfig());
        delegate = loadLoginModule(config);
        // The caller's map is copied rather than changed.
        Map<String, Object> allOptions = new HashMap<>(options);
        // Applied after the copy so a configured parameter replaces a JAAS option of the same
        // name. For example, option debug=false and parameter debug=true give true.
        allOptions.putAll(config.getJAASParameters());
        delegate.initialize(subject, callbackHandler, sharedState, allOptions);
    }

    @Override
    public boolean login() throws LoginException {
        return delegate.login();
    }

    @Override
    public boolean commit() throws LoginException {
        return delegate.commit();
    }

    @Override
    public boolean abort() throws LoginException {
        return delegate.abort();
    }

    @Override
    public boolean logout() throws LoginException {
        return delegate.logout();
    }

    private static LoginModule loadLoginModule(AuthenticationConfig config) {
        String className = config.getJAASLoginModule();
        JAASCustomerFile customerFile = config.getJAASCustomerFile();
        try {
            // With no customer file the class comes from this class's own loader. Otherwise it
            // comes from a JAASLoginClassLoader built over the file's URL.
            ClassLoader classLoader = customerFile == null
                    ? LNLoginModule.class.getClassLoader()
                    : new JAASLoginClassLoader(customerFile.getFile().toURI().toURL());
            // The class is initialized and built through its no-argument constructor. If it
            // doesn't implement LoginModule, the cast throws ClassCastException, which is caught
            // below.
            return (LoginModule) Class.forName(className, true, classLoader).getDeclaredConstructor().newInstance();
        } catch (MalformedURLException | ReflectiveOperationException | ClassCastException e) {
            // Every load failure is rethrown with the class name, so initialize fails before any
            // delegate is set.
            throw new LoginModuleLoadException("The login module '" + className + "' could not be loaded", e);
        }
    }
}
