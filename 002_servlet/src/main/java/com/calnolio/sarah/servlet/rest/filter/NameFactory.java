/*
 * Supplies the user name, stored as the request property "userName" by
 * DatabaseAuthenticationFilter after basic login, for injection as a Name. The nested Binder
 * registers this factory with HK2, and provide reads the property from the injected request
 * context.
 */
package com.calnolio.sarah.servlet.rest.filter;

import javax.ws.rs.container.ContainerRequestContext;
import javax.ws.rs.core.Context;
import javax.ws.rs.ext.Provider;

import ln.base_data.text.Name;

import org.glassfish.hk2.api.Factory;
import org.glassfish.hk2.utilities.binding.AbstractBinder;

/**
 * A provider that creates the {@link Name} object from the
 * request property stored with key <tt>userName</tt>.
 */
@Provider
public class NameFactory implements Factory<Name> {

    public static class Binder extends AbstractBinder
    {
        @Override
        protected void configure()
        {
            bindFactory(NameFactory.class).to(Name.class);
        }
    }

    @Context
    private ContainerRequestContext ctx;

    @Override
    public Name provide() {
        final Object userName = ctx.getProperty("userName");
        // The instanceof test also rejects null, so a request whose property was never set fails
        // here instead of injecting null.
        if (!(userName instanceof Name)) {
            throw new IllegalStateException("User name property missing or is not an instance of Name!");
        }

        return (Name) userName;
    }

    @Override
    public void dispose(Name o) {
        // intentionally left blank
    }
}
