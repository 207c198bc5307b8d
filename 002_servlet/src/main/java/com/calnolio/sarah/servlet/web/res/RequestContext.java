/*
 * Holds, for one request, the container resource definition, optional request and response
 * container class names, and an optional reader and writer. All values are fixed at construction
 * and returned by plain getters, except the class names, which are converted on each read.
 */
package com.calnolio.sarah.servlet.web.res;

import com.calnolio.identifiable.server.model.XMLClassNameConverter;

import calnolio.api.rest.contract.ContainerResourceDefinition;
import calnolio.plaf.jre.service.res.messaging.RequestReader;
import calnolio.plaf.jre.service.res.messaging.ResponseWriter;

import org.jetbrains.annotations.Nullable;

public class RequestContext
{
    private final ContainerResourceDefinition containerResourceDefinition;
    @Nullable
    private final String requestContainerClassName;
    @Nullable
    private final String responseContainerClassName;
    @Nullable
    private final RequestReader requestReader;
    @Nullable
    private final ResponseWriter responseWriter;

    public RequestContext(ContainerResourceDefinition containerResourceDefinition,
                          @Nullable String requestContainerClassName, @Nullable String responseContainerClassName,
                          @Nullable RequestReader requestReader, @Nullable ResponseWriter responseWriter)
    {
        super();
        this.containerResourceDefinition = containerResourceDefinition;
        this.requestContainerClassName = requestContainerClassName;
        this.responseContainerClassName = responseContainerClassName;
        this.requestReader = requestReader;
        this.responseWriter = responseWriter;

    }

    public ContainerResourceDefinition getContainerResourceDefinition()
    {
        return containerResourceDefinition;
    }

    @Nullable
    public String getRequestContainerClassName()
    {
        // Runs XMLClassNameConverter.convertIfConvertable on every call, so the stored name keeps
        // its original form while callers get the converted one. The response class name getter
        // works the same way.
        return XMLClassNameConverter.convertIfConvertable(requestContainerClassName);
    }

    @Nullable
    public String getResponseContainerClassName()
    {
        return XMLClassNameConverter.convertIfConvertable(responseContainerClassName);
    }

    @Nullable
    public RequestReader getRequestReader()
    {
        return requestReader;
    }

    @Nullable
    public ResponseWriter getResponseWriter()
    {
        return responseWriter;
    }
}
