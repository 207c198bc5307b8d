package com.calnolio.sarah.servlet.rest.validation;

import java.io.IOException;
import java.lang.reflect.Method;
import java.lang.reflect.Parameter;
import java.util.List;

import javax.ws.rs.QueryParam;
import javax.ws.rs.container.ContainerRequestContext;
import javax.ws.rs.container.ContainerRequestFilter;
import javax.ws.rs.container.ResourceInfo;
import javax.ws.rs.core.Context;

import org.glassfish.jersey.server.ParamException;
import org.jetbrains.annotations.NotNull;

/**
 * Checks Jersey resources if the required query parameters are specified. The parameter has to
 * be annotated with @Required to declare it as a required parameter.
 *
 * All violations of the requirements causes a exception.
 */
public class RequiredQueryParameterValidationFilter implements ContainerRequestFilter {

    @Context
    private ResourceInfo resourceInfo;

    @Override
    public void filter(ContainerRequestContext requestContext) throws IOException {
        Method method = resourceInfo.getResourceMethod();
        // Only parameters carrying both @QueryParam and @Required are checked; all others are
        // ignored.
        for (Parameter parameter : method.getParameters()) {
            QueryParam queryParam = parameter.getAnnotation(QueryParam.class);
            if (queryParam != null
                    && (parameter.isAnnotationPresent(Required.class))) {
                validateParam(queryParam, requestContext);
            }
        }
    }

    private void validateParam(@NotNull QueryParam queryParamAnnotation, @NotNull ContainerRequestContext requestContext) {
        String param = queryParamAnnotation.value();
        List<String> queryParam = requestContext.getUriInfo().getQueryParameters().get(param);
        // Only absence fails, so a parameter given with an empty value still passes. The thrown
        // QueryParamException is a ParamException, so ParameterExceptionMapper turns it into a 400
        // where registered.
        if (queryParam == null) {
            throw new ParamException.QueryParamException(new NullPointerException(), param, "");
        }
    }
}
