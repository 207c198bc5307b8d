/*
 * Stateless helpers for the resource request handlers. They resolve a URI path to a resource
 * definition through the shared definition cache in AbstractResRequestHandler. They pick a request
 * reader from the method and Content-Type, and map HTTP methods to operation types. They write
 * non-null Data values as response columns, build message container class names, and match path
 * templates and annotated methods. They also decide whether an operation may run on a read-only
 * database.
 */
package com.calnolio.sarah.servlet.web.res;

import com.calnolio.identifiable.server.model.XMLClassNameConverter;
import com.calnolio.lisa.web.shared.HTTPInputStream;
import com.calnolio.lisa.web.shared.HTTPResponse;
import com.calnolio.sarah.server.web.HttpServletRequestWrapper;
import com.calnolio.sarah.servlet.web.res.lock.LockRQLCapable;
import com.calnolio.sarah.servlet.web.res.lock.LockResourceDefinition;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.locale.DisplayDataFormatContextManager;
import ln.base_data.text.Identifier;
import ln.base_data.text.Text;
import ln.base_data.text.URIPathSegment;
import ln.base_data.uri.URIPath;
import ln.base_encode.CharEncoding;
import ln.base_io_old.CharReader;
import ln.base_io_old.DefaultInputStream;
import ln.base_util.StringUtil;
import ln.base_util.Util;

import calnolio.api.rest.Resource;
import calnolio.api.rest.contract.ContainerResourceDefinition;
import calnolio.api.rest.contract.Operation;
import calnolio.api.rest.contract.OperationResourceDefinition;
import calnolio.api.rest.contract.OperationType;
import calnolio.api.rest.contract.RESTContract;
import calnolio.api.rest.contract.ResourceDefinition;
import calnolio.api.rest.contract.ResourceDefinitionRoot;
import calnolio.api.rest.exceptions.ResourceException;
import calnolio.api.rest.exceptions.ResourceNotFoundException;
import calnolio.plaf.jre.service.res.messaging.CSVRequestReader;
import calnolio.plaf.jre.service.res.messaging.ContainerUtil;
import calnolio.plaf.jre.service.res.messaging.DataField;
import calnolio.plaf.jre.service.res.messaging.DefaultResponseWriter;
import calnolio.plaf.jre.service.res.messaging.Field;
import calnolio.plaf.jre.service.res.messaging.RQLStreamingRequestReader;
import calnolio.plaf.jre.service.res.messaging.RequestReader;
import calnolio.plaf.jre.service.res.messaging.ResponseResultHandler;
import calnolio.plaf.jre.service.res.operation.OperationException;
import calnolio.plaf.jre.service.res.operation.OperationParameter;

import org.jetbrains.annotations.NotNull;

class ResourceRequestUtil {

    /**
     * Compared exactly, both when choosing a request reader and when deciding whether the query
     * string is consulted for POST requests.
     */
    private static final String FORM_CONTENT_TYPE = "application/x-www-form-urlencoded";

    /**
     * Throws so that instances cannot be created, not even through reflection.
     */
    private ResourceRequestUtil() {
        throw new IllegalStateException("Constructor should not be called!");
    }

    /**
     * Segment 0 belongs to the root definition itself, so child definitions are resolved only from
     * segment 1 onward. An empty or single-segment path therefore returns the root or a cached
     * definition.
     */
    static ResourceDefinition resolveResourceDefinition(ResourceDefinitionRoot resourceDefinitionRoot,
                                                        URIPath uriPath,
                                                        RepositoryKey repositoryKey,
                                                        boolean resolveDynamicAndLinked)
            throws ResourceNotFoundException {
        ResourceDefinition resourceDefinition = resourceDefinitionRoot;
        
        // A lock path is resolved for the path without its last two segments, and the result is
        // wrapped in LockResourceDefinition. A five-segment lock path resolves its first three
        // segments. The full lock path itself is never looked up in or added to the cache.
        if (uriPath.stringValue().endsWith(LockRQLCapable.LOCK_URI_FULL_PATH_SEGMENT.stringValue())) {
            // Special case / workaround for locking resources!
            resourceDefinition = resolveResourceDefinition(
                    resourceDefinitionRoot, 
                    uriPath.createPartialPath(0, uriPath.getSegmentCount() - 2),
                    repositoryKey,
                    resolveDynamicAndLinked
                );
            return new LockResourceDefinition(resourceDefinition);
        }
        
        final int segmentCount = uriPath.getSegmentCount();
        int currentSegment = segmentCount;

        // try to find cached resource definition
        while (currentSegment > 0) {
            // Prefixes are tried from the full path downward. On a hit for a prefix of k segments
            // the counter becomes k-1, which is where the resolution loop starts. For four
            // segments with a two-segment prefix cached, only segments 2 and 3 are resolved. A
            // full-path hit skips the loop entirely, and no hit leaves the counter at 0.
            final ResourceDefinition cached = AbstractResRequestHandler.getCachedResourceDefinition(
                    repositoryKey,
                    uriPath.createPartialPath(0, currentSegment)
                );
            if (cached != null) {
                resourceDefinition = cached;
                // decrement segment counter
                --currentSegment;
                break;
            }
            --currentSegment;
        }

        for (int i = currentSegment; i < segmentCount - 1; i++) {
            // Loop index i resolves segment i+1 as a child of the definition found so far.
            final URIPathSegment uriPathSegment = uriPath.getSegment(i + 1);
            ResourceDefinition childDefinition =
                    resourceDefinitionRoot.getResourceDefinitionChild(resourceDefinition,
                            uriPathSegment.stringValue());

            // Test if there is a child resource definition at path <uriPathSegment> or not
            if (resolveDynamicAndLinked && childDefinition == null) {
                // No child resource definition exists.
                // So try to find a linked resource definition at path <uriPathSegment> 
                childDefinition = resourceDefinitionRoot.getLinkedResourceDefinitionChild(resourceDefinition,
                        uriPathSegment.stringValue());
            }

            // If there is no resource definition throw resource not found exception
            if (childDefinition == null) {
                // The exception reports the whole requested path, not the segment that failed.
                throw ResourceNotFoundException.notFoundURIPath(uriPath);
            }

            // Set current resource definition
            resourceDefinition = childDefinition;

            // Don't cache dynamic resource definition
            if (!resourceDefinition.isDynamic()) {
                // The prefix of i+2 segments ends with the segment just resolved, which matches
                // the prefix lengths probed by the cache search above.
                AbstractResRequestHandler.cacheResourceDefinition(
                        repositoryKey, uriPath.createPartialPath(0, i + 2), resourceDefinition
                );
            }
        }
        return resourceDefinition;
    }

    /**
     * DELETE always reads form parameters, whatever the Content-Type. A missing Content-Type or
     * text/csv reads the body as UTF-8 CSV. Both RQL types stream the body, the form type reads
     * parameters, and any other type is rejected. The comparison is exact, so 'text/csv;
     * charset=UTF-8' is reported as an invalid content type.
     */
    static RequestReader createRequestReader(RQLAccessRequest accessRequest, Map<String, List<CharSequence>> parameters, OperationType operationType)
            throws ResourceException {
        final String contentType = accessRequest.getHeader("Content-Type");
        try {
            if (OperationType.DELETE.equals(operationType)) {
                // delete request doesn't have any content
                return new ContentFormRequestReader(parameters);
            } else if (contentType != null && !contentType.equals("text/csv")) {
                RequestReader reader;
                if (contentType.equals("application/ln-binary-rql") || contentType.equals("application/rql")) {
                    final HTTPInputStream is = new HTTPInputStream(accessRequest.getInputStream());
                    reader = new RQLStreamingRequestReader(is);
                } else if (contentType.equals(FORM_CONTENT_TYPE)) {
                    reader = new ContentFormRequestReader(parameters);
                } else {
                    throw OperationException.invalidContentType(contentType);
                }
                return reader;
            } else {
                final HTTPInputStream is = new HTTPInputStream(accessRequest.getInputStream());
                return new CSVRequestReader(CharReader.createLFReader(new DefaultInputStream(is), CharEncoding.UTF_8));
            }
        } catch (IOException e) {
            // I/O failures while opening the request body are rethrown as OperationException.
            throw OperationException.createError(e);
        }
    }

    /**
     * One DataField is created per non-null entry and named by fieldNameGetter with the entry's
     * list index, so nulls leave gaps: [a, null, c] yields fields named for indices 0 and 2. The
     * output is buffered in memory and is copied into the HTTP response, with the handler's
     * content type, only after write returns.
     */
    static void writeResponse(ResponseResultHandler responseResultHandler, HTTPResponse httpResponse, List<? extends Data> result, Function<Integer, String> fieldNameGetter)
            throws ResourceException {
        final ByteArrayOutputStream stream = new ByteArrayOutputStream();
        final DefaultResponseWriter w = new DefaultResponseWriter(responseResultHandler, stream);
        final List<Field> fields = new ArrayList<>(result.size());
        for (int i = 0; i < result.size(); i++) {
            final Data data = result.get(i);
            if (data != null) {
                final DataField field = DataField.valueOf(fieldNameGetter.apply(i), data.getDataType(), true);
                fields.add(field);
                w.setData(field, data);
            }
        }
        // Columns are set once all values are registered, in the order of the non-null entries.
        w.setColumns(fields.toArray(new DataField[fields.size()]));
        w.write(false);
        httpResponse.setContentType(responseResultHandler.getContentType());
        httpResponse.setContent(stream.toByteArray());
    }

    static OperationType resolveOperationType(RQLAccessRequest accessRequest,
                                              Map<String, List<CharSequence>> parameters,
                                              ContainerResourceDefinition resourceDefinition) {
        final String method = accessRequest.getMethod();
        // Switching on a null method string throws NullPointerException. Any unknown method gets
        // an IllegalArgumentException whose localized message includes the method found.
        switch (method) {
            case "POST":
                return resolveOperationFromParams(accessRequest, parameters, resourceDefinition);
            case "GET":
                return OperationType.READ;
            case "PUT":
                return OperationType.UPDATE;
            case "DELETE":
                return OperationType.DELETE;
            case "EXECUTE":
                return OperationType.EXECUTE;
            default:
                throw new IllegalArgumentException(DisplayDataFormatContextManager.toDisplayString(
                        UIText.textDE("Es werden nur die HTTP-Methoden GET, POST, PUT, DELETE und EXECUTE unterst\u00fctzt! Gefunden wurde '%1'.")
                                .param("%1", Text.safeValueOf(method))
                                .build()
                ));
        }
    }

    /**
     * For form posts, fillPropertyMap receives the query string and this same parameter map before
     * _method is looked up. A _method value is parsed with OperationType.valueOf, so it must match
     * a constant name exactly, such as UPDATE, or IllegalArgumentException is thrown. The assert
     * checks for a single value only when assertions are enabled; otherwise the first value is
     * used.
     */
    private static OperationType resolveOperationFromParams(RQLAccessRequest accessRequest, Map<String, List<CharSequence>> parameters, ContainerResourceDefinition resourceDefinition) {
        // lookup for method properties
        if(Util.equals(accessRequest.getHeader("Content-Type"), FORM_CONTENT_TYPE)) {
            // fill the parameters from the request's property map
            HttpServletRequestWrapper.fillPropertyMap(accessRequest.getQueryString(), parameters);
        }
        final List<CharSequence> methodParams = parameters.get("_method");

        if (methodParams != null) {
            assert methodParams.size() == 1;
            return OperationType.valueOf(methodParams.get(0).toString());
        }

        // The definition must be an OperationResourceDefinition here or the cast throws
        // ClassCastException.
        if(isExecuteOnly((OperationResourceDefinition) resourceDefinition)) {
            return OperationType.EXECUTE;
        } else {
            return OperationType.CREATE;
        }
    }
    
    /**
     * True only when exactly one operation is supported and it is EXECUTE. A definition supporting
     * EXECUTE together with CREATE returns false.
     */
    private static boolean isExecuteOnly(OperationResourceDefinition ordef) {
        if(ordef.getSupportedOperations().size() == 1) {
            if(ordef.getSupportedOperations().get(0).getOperationType() == OperationType.EXECUTE) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns null when the operation is supported but has no message container. Otherwise the
     * name joins the converted container path, '._message.', the resource container class name,
     * '$' and the request or response container name. For container x.Y, message container Z and
     * request name R the result is x.Y._message.Z$R, with '$' marking a nested class in its binary
     * name.
     */
    static String buildMessageClassName(ContainerResourceDefinition resourceDefinition,
                                        OperationType operationType,
                                        ResourceDefinitionRoot resourceDefinitionRoot,
                                        boolean forRequest) throws OperationException {
        if(!resourceDefinition.isMessageSupported(operationType, forRequest)) {
            throw OperationException.operationNotSupported(resourceDefinition, operationType);
        }
        if (!resourceDefinition.hasContainer(operationType, forRequest)) {
            return null;
        }
        final String containerPath = resourceDefinition.getContainerPath();
        final String containerClassName =
                XMLClassNameConverter.convertIfConvertable(containerPath);
        final String messageContainerClassName = ContainerUtil.getResourceContainerClassName(resourceDefinition);
        final String operationClassName = forRequest ? operationType.getRequestContainerName() : operationType.getResponseContainerName();
        return containerClassName + "._message." + messageContainerClassName + "$" + operationClassName;
    }

    /**
     * @param contractURIPath - e.g. %the-container%/%the-operation%
     * @param callURIPath     - e.g. resource1/zero-operation
     * @return A map like { the-container => resource1, the-operation => zero-operation }
     */
    static Map<String, String> extractPathParameters(String contractURIPath, String callURIPath) {
        // split drops trailing empty strings, so 'a/b/' yields the same segments as 'a/b'. A
        // differing segment count throws IllegalArgumentException without a message.
        String[] contractSegments = contractURIPath.split("/");
        String[] callSegments = callURIPath.split("/");
        Map<String, String> parameters = new HashMap<String, String>();
        if(contractSegments.length != callSegments.length)
            throw new IllegalArgumentException();
        for(int i = 0; i < contractSegments.length; i++) {
            String contractSegment = contractSegments[i];

            if(contractSegment.startsWith("%") && contractSegment.endsWith("%")) {
                // If the same placeholder name appears twice, the later call segment replaces the
                // earlier one in the map.
                parameters.put(contractSegment.substring(1, contractSegment.length() -1), callSegments[i]);
            } else {
                // Literal segments match case-insensitively, so a contract segment 'Orders'
                // accepts 'orders'.
                if(!StringUtil.equalsIgnoreCase(contractSegment, callSegments[i])) {
                    throw new IllegalArgumentException();
                }
            }
        }
        return parameters;
    }
    
    static Method findAnnotatedMethod(Resource resourceInstance, 
            OperationParameter operationParameter, 
            Class<? extends Annotation> annotationClass) throws OperationException {
        final List<Method> matchingMethods = new ArrayList<>();
        // getMethods covers public methods only, inherited ones included. Two public overloads
        // carrying the annotation with valid signatures therefore count as two matches.
        for (Method m : resourceInstance.getClass().getMethods()) {
            if (m.isAnnotationPresent(annotationClass) &&
                    operationParameter.isValidMethodSignature(m.getParameterTypes())) {
                matchingMethods.add(m);
            }
        }
        // Exactly one match is required: none and several each raise their own OperationException.
        if (matchingMethods.isEmpty()) {
            throw OperationException.methodNotFound(annotationClass, resourceInstance, operationParameter);
        } else if (matchingMethods.size() > 1) {
            throw OperationException.tooManyMatchingMethods(annotationClass, resourceInstance, operationParameter);
        } else {
            return matchingMethods.get(0);
        }
    }
    
    @NotNull
    static Data disabledResourceMessage(ContainerResourceDefinition resourceDefinition) {
        return UIText.textDE("Die Ressource '%1' ist deaktiviert und kann daher nicht verwendet werden!")
                .param("%1", resourceDefinition.getName())
                .build();
    }
    
    static ResourceDefinitionRoot requireResourceDefinitionRoot(RESTContract contract, Identifier moduleName) {
        final ResourceDefinitionRoot resourceDefinitionRoot = 
                contract.getResourceDefinitionRoot(moduleName);
        if (resourceDefinitionRoot == null) {
            // Fails fast when the contract has no definition root for the module, instead of
            // returning null to the caller.
            throw new IllegalStateException("no schema element found with identifier: " + moduleName.stringValue());
        }
        return resourceDefinitionRoot;
    }

    static boolean isOperationAllowed(OperationType operationType, 
                                      boolean databaseIsReadOnly, 
                                      boolean operationIsExecuteOnly) {
        // Writes are refused on a read-only database. EXECUTE is refused only when the database is
        // read-only and the operation is execute-only: (EXECUTE, true, false) gives true and
        // (EXECUTE, true, true) gives false. READ always passes, and any other constant throws.
        switch (operationType) {
            case CREATE:
            case DELETE:
            case UPDATE:
                return !databaseIsReadOnly;
            case EXECUTE:
                return !operationIsExecuteOnly || !databaseIsReadOnly;
            case READ:
                return  true;
            default:
                throw new IllegalArgumentException("snh: Unknown operation type " + operationType);
        }
    }
}
