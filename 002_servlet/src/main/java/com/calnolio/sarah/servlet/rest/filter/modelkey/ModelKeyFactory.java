package com.calnolio.sarah.servlet.rest.filter.modelkey;

import javax.ws.rs.container.ContainerRequestContext;
import javax.ws.rs.core.Context;
import javax.ws.rs.ext.Provider;

import ln.imdb.string.ModelKey;

import org.glassfish.hk2.api.Factory;
import org.glassfish.hk2.utilities.binding.AbstractBinder;
import org.jetbrains.annotations.NotNull;

/**
 * Model key (from instance of {@link ModelKey}) available for injection
 * into beans in the constructor, field and methods using
 * {@link javax.inject.Inject}.
 * <p>In order to make the injection manager use the factory, it has to be registered:
 * </p>
 * <pre>
 * {@literal @Override}
 *  protected void configure() {
 *      ...
 *      install(new ModelKeyFactory.Binder());
 *      ...
 *  }
 * </pre>
 */
@Provider
public class ModelKeyFactory implements Factory<ModelKey>
{
    /**
     * Injected per request by the container; provide() may only be called while a request is in
     * scope.
     */
    @Context
    private ContainerRequestContext requestContext;

    /**
     * Default constructor invoked by the injection framework.
     */
    public ModelKeyFactory() {}

    /**
     * Returns the instance of {@link ModelKey} that is stored in the properties
     * of the request context. <p>This method is usually invoked
     * by the framework.</p>
     *
     * @return injectable model key instance.
     * @throws IllegalStateException when the property contains no valid {@link ModelKey}.
     */
    @NotNull
    @Override
    public ModelKey provide()
    {
        // Set by ModelKeyRequiredFilter.filter(), so injection only works on resources annotated
        // with ModelKeyRequired.
        Object property = requestContext.getProperty(ModelKeyRequiredFilter.MODEL_KEY_PROPERTY);
        // instanceof is also false for null, so a missing property and a wrongly typed one both
        // end here.
        if (!(property instanceof ModelKey)) {
            throw new IllegalStateException("Model key property missing or is not an instance of ModelKey!");
        }
        return (ModelKey) property;
    }

    /**
     * The key belongs to the request context, not to this factory, so there is nothing to release.
     */
    @Override
    public void dispose(ModelKey instance)
    {
        // Nothing needs to be done.
    }

    /**
     * A convenience binder implementation that allows to register the model key factory
     * simply by calling:
     * <pre>
     * {@literal @Override}
     *  protected void configure() {
     *      ...
     *      install(new ModelKeyFactory.Binder());
     *      ...
     *  }
     * </pre>
     */
    public static class Binder extends AbstractBinder
    {
        @Override
        protected void configure() {
            // The factory's provide() is called whenever a ModelKey is injected, and it reads the
            // key from the current request context.
            bindFactory(ModelKeyFactory.class).to(ModelKey.class);
        }
    }
}
