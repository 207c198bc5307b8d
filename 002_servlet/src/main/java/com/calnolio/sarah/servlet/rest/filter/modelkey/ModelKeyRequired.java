package com.calnolio.sarah.servlet.rest.filter.modelkey;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import javax.ws.rs.NameBinding;

/**
 * Annotation to mark a request context property mechanism in the REST API service.
 * <p>
 * The property, which retrieves ModelKey using its {@literal @Provider} allows the
 * property to be in sync with the request, and the property annotation is in sync with
 * {@link javax.ws.rs.container.ContainerRequestFilter} using the property
 * </p>
 * <p>
 * For example, the following filter will have property lookup for all resource methods
 * that will require model key
 * </p>
 * <pre>
 * {@literal @}ModelKeyRequired
 * {@literal @}Provider
 * public class ModelKeyRequiredFilter implements ContainerRequestFilter {
 *     ...
 * }
 * </pre>
 * <p>
 * Afterwards REST path may be denoted by request context property lookup:
 * </p>
 * <pre>
 * {@literal @}GET
 * {@literal @}Path("/models")
 * {@literal @}ModelKeyRequired
 * {@literal @}Produces(MediaType.APPLICATION_JSON)
 *  public Response getSomething() { ... }
 * </pre>
 */
@NameBinding
@Retention(RetentionPolicy.RUNTIME)
public @interface ModelKeyRequired
{
    // Marker annotation.
}
