/*
 * Turns REST-style resource requests into HTTP responses. It checks the path, builds a typed
 * execution context through subclass hooks and looks up the cached REST contract and resource
 * definition. It then works out the operation type and checks permissions and request limits.
 * CREATE, UPDATE and DELETE run at once. EXECUTE is either buffered or streamed. READ is streamed
 * through a chunked content handler that first follows any dotted column references. The contract
 * and definition caches are static and keyed by repository key, so all handler instances share
 * them; exceptions from any step become error responses instead of propagating.
 */
package com.calnolio.sarah.servlet.web.res;

import com.calnolio.identifiable.server.modelaccess.IllegalUserActionException;
import com.calnolio.lisa.io.exceptionstream.EmbeddedExceptionOutputStream;
import com.calnolio.lisa.util.CollectionUtil;
import com.calnolio.lisa.web.shared.ChunkedHTTPMessageOutputContentHandler;
import com.calnolio.lisa.web.shared.HTTPExecutionContext;
import com.calnolio.lisa.web.shared.HTTPMessageContentHandler;
import com.calnolio.lisa.web.shared.HTTPResponse;
import com.calnolio.lisa.web.shared.LNAuthenticateException;
import com.calnolio.lisa.web.shared.SessionCredentials;
import com.calnolio.sarah.server.session.Session;
import com.calnolio.sarah.server.session.SessionManager;
import com.calnolio.sarah.server.web.RQLRequestLimitManager;
import com.calnolio.sarah.servlet.web.res.lock.LockRQLCapable;
import com.calnolio.user.shared.permission.UserPermissionStore;

import java.io.ByteArrayOutputStream;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.locale.DisplayDataFormatContextManager;
import ln.base_data.text.Identifier;
import ln.base_data.text.Text;
import ln.base_data.text.URIPathSegment;
import ln.base_data.uri.URIPath;
import ln.base_log.Logger;
import ln.base_log.LoggingSuppressible;
import ln.base_reflection.ReflectionUtil;
import ln.imdb.DatabaseException;
import ln.imdb.locking.LockManager;
import ln.imdb.locking.LockOwner;
import ln.imdb.string.WrongCharacterException;
import ln.imdb.util.LockingException;

import calnolio.api.rest.Resource;
import calnolio.api.rest.contract.ContainerResourceDefinition;
import calnolio.api.rest.contract.OperationResourceDefinition;
import calnolio.api.rest.contract.OperationType;
import calnolio.api.rest.contract.RESTContract;
import calnolio.api.rest.contract.ResourceDefinition;
import calnolio.api.rest.contract.ResourceDefinitionRoot;
import calnolio.api.rest.contract.ServiceDefinition;
import calnolio.api.rest.exceptions.ResourceException;
import calnolio.plaf.jre.service.res.ResourceUtil;
import calnolio.plaf.jre.service.res.messaging.DefaultResponseWriter;
import calnolio.plaf.jre.service.res.messaging.Message;
import calnolio.plaf.jre.service.res.messaging.RQLWhereConditionInterpreter;
import calnolio.plaf.jre.service.res.messaging.RequestReader;
import calnolio.plaf.jre.service.res.messaging.ResponseResultHandler;
import calnolio.plaf.jre.service.res.messaging.ResponseWriter;
import calnolio.plaf.jre.service.res.operation.OperationArgumentException;
import calnolio.plaf.jre.service.res.operation.OperationException;
import calnolio.plaf.jre.service.res.operation.OperationParameter;

import org.jetbrains.annotations.Nullable;

/**
 * Template for resource request handlers: subclasses supply the execution context, contract,
 * schema, permission check, message class loading, database access and lock manager, while this
 * class owns the request flow, caching, lock checks and response writing.
 */
public abstract class AbstractResRequestHandler<E extends RequestContext2> implements ResRequestHandler {

    /**
     * Only these write operations are checked for lock conflicts in checkLockConflicts; READ and
     * EXECUTE skip the check entirely.
     */
    private static final Set<OperationType> ALLOWED_LOCK_OPERATIONS = Collections.synchronizedSet(
            EnumSet.of(OperationType.UPDATE, OperationType.CREATE, OperationType.DELETE));

    /**
     * Shared by all subclasses and instances; filled lazily by getRESTContract and cleared per key
     * by evictCaches.
     */
    private static final Map<RepositoryKey, RESTContract> restContractCache = new ConcurrentHashMap<>();
    /**
     * Two-level cache, repository key then resource path; the inner maps are created on demand in
     * cacheResourceDefinition and dropped as a whole by evictCaches.
     */
    private static final Map<RepositoryKey, Map<URIPath, ResourceDefinition>> resourceDefinitionCache = new ConcurrentHashMap<>();


    /**
     * Every exception thrown below, including those from subclass hooks, is caught and turned into
     * an error response, so this method never throws; later failures inside streamed content are
     * handled separately in createChunkedContentHandler.
     */
    @Override
    public HTTPResponse handleRequest(RQLAccessRequest request, HTTPExecutionContext execContext)  {
        URIPath uriPath;
        try {
            uriPath = request.getURIPath();
            // The first segment is dropped when the relevant path is built below, so at least two
            // are needed; for example "/x" is rejected with 400 while "/x/y" leaves the relevant
            // path "y".
            if (uriPath.getSegmentCount() < 2) {
                UIText message = (UIText) UIText.textDE("Der angegebene Pfad '%1' ist ungültig!").param("%1", Text.safeValueOf(request.getRequestPath())).build();
                return ErrorResponses.createTextResponse(DisplayDataFormatContextManager.toDisplayString(message), request.getResponseFormat(), "400 Bad Request");
            }

            // Created first because the repository key used by every cache lookup and definition
            // resolution below comes from this context.
            E resExecutionContext = createResExecutionContext(request, uriPath, execContext);


            // Das eigentliche Lesen der/s Resourcen (Projekt, Schemas, Tabellen, Spalten) der Datenbank
            URIPath relevantURIPartOfRequest = uriPath.createPartialPath(1, uriPath.getSegmentCount());
            // Goes through the contract cache, so loadRESTContract only runs for a repository key
            // not seen since its last eviction.
            ResourceDefinitionRoot resourceDefinitionRoot = ResourceRequestUtil.requireResourceDefinitionRoot(getRESTContract(resExecutionContext), getSchema(resExecutionContext));

            // Analysiere den angefragten Pfad
            ResourceDefinition leafDefinition = ResourceRequestUtil.resolveResourceDefinition(resourceDefinitionRoot, relevantURIPartOfRequest, resExecutionContext.createRepositoryKey(), false);

            // Only container definitions yield an operation type and parameters; any other leaf
            // gets RequestInfo.EMPTY, whose operation type is null when passed to the request
            // limit check below.
            RequestInfo requestInfo = resolveRequestInfo(request, leafDefinition);

            // The subclass rejects the request by throwing, which the catch block below turns into
            // an error response.
            if (leafDefinition instanceof OperationResourceDefinition) {
                verifyPermissions(resExecutionContext, (OperationResourceDefinition) leafDefinition, requestInfo.getOperationType());
            }

            // Überprüfe, ob die Anfrage erlaubt ist
            RQLRequestLimitManager.getInstance().checkRequestAllowedOrThrowException(execContext.getUserName(), requestInfo.getOperationType());

            // Only container definitions can produce a response; any other resolved leaf ends with
            // 400 even after passing the checks above.
            if (leafDefinition instanceof ContainerResourceDefinition) {
            	return buildOperationResponse(request, execContext, relevantURIPartOfRequest, resourceDefinitionRoot, resExecutionContext, (ContainerResourceDefinition) leafDefinition, requestInfo);
            } else {
                UIText message = (UIText) UIText.textDE("Der angegebene Pfad '%1' ist ungültig! Bitte geben Sie einen gültigen Ressourcenteil an!").param("%1", uriPath).build();
                return ErrorResponses.createTextResponse(DisplayDataFormatContextManager.toDisplayString(message), request.getResponseFormat(), "400 Bad Request");
            }
        } catch (Exception e1) {
            // Suppressible exceptions may skip the log, but the client still receives an error
            // response either way.
            if (shouldLogException(e1)) {
                Logger.fatal(e1);
            }

            return ErrorResponses.createErrorResponse(e1, request.getResponseFormat());
        }
    }

    /**
     * Its result supplies the repository key, resource root, session ID and lock context used
     * throughout the request.
     */
    protected abstract E createResExecutionContext(RQLAccessRequest request, URIPath uriPath,
            HTTPExecutionContext execContext)
            throws WrongCharacterException, DatabaseException;


    /**
     * Called only on a cache miss in getRESTContract; the result is reused for that repository key
     * until evictCaches removes it.
     */
    protected abstract RESTContract loadRESTContract(E resExecutionContext);

    /**
     * Selects which definition root of the contract is used to resolve the request path.
     */
    protected abstract Identifier getSchema(E resExecutionContext);


    /**
     * Überprüft die evtl. vorhandenen Berechtigungen. Bei Fehler muss eine
     * Exception geworfen werden...
     */
    protected abstract void verifyPermissions(E resExecutionContext, OperationResourceDefinition operationResourceDefinition,
            OperationType operationType) throws LNAuthenticateException;

    /**
     * Used by instantiateMessage; a ClassNotFoundException for a deactivated definition is turned
     * into a disabled-resource message there.
     */
    protected abstract Class loadClass(E resExecutionContext, String messageClassName) throws ClassNotFoundException;


    /**
     * Every data access in this class goes through here: write operations pass true for the
     * transaction flag, READ and dotted lookups pass false, and EXECUTE passes the definition's
     * runInWriteTransaction. The returned value flows back to invokeOperation and
     * executeExecuteOperation.
     */
    protected abstract Object handleURLDatabaseAccess(E resExecutionContext,
            URIPath databaseURI, OperationType annotation,
            RequestContext requestContext, boolean activateMethodCallAsTransaction,
            @Nullable String headerLockKey) throws Exception;


    /**
     * Steps run in a fixed order: build the request and response messages, resolve the target
     * resource, check that the operation type fits it, check locks, write the virtual fields, and
     * only then call the annotated method. A lock conflict therefore stops the request before
     * anything is written or executed.
     */
    final Object executeOperation(String headerLockKey, E resExecutionContext, URIPath resourcePath,
            OperationType operationType, RequestContext requestContext) throws Exception {
        Message reqMessage = null;
        // No request class name means no request message; invokeOperation gives DELETE a null
        // name, and the included column handler passes null as well.
        if (requestContext.getRequestContainerClassName() != null) {
            reqMessage = instantiateMessage(resExecutionContext, requestContext.getContainerResourceDefinition(),
                    requestContext.getRequestContainerClassName(), requestContext.getRequestReader());
        }

        Message respMessage = createResponseMessage(resExecutionContext, requestContext);
        // Runs after message instantiation, so a missing message class fails before any resource
        // lookup or lock check.
        Resource resource = resolveTargetResource(headerLockKey, resExecutionContext, resourcePath, requestContext.getContainerResourceDefinition());

        // Prüfen, ob resource zu der jeweiligen Operationsart passt.
        operationType.checkPermission(resource);

        // Prüft Sperren und wirft bei Bedarf Exceptions
        checkLockConflicts(operationType, headerLockKey, resExecutionContext.getResourceRoot(), resource);

        // Done before the operation runs, so the virtual fields are present in the writer before
        // the method adds its own data.
        setResponseVirtualData(requestContext.getResponseWriter(), resource);

        // Durchführen der eigenen Operation:
        return executeResourceOperation(resource, operationType, new OperationParameter(reqMessage, respMessage));
    }

    /**
     * Walks the cause chain, and the first LoggingSuppressible found decides. For example, a plain
     * exception whose cause reports isLoggingSuppressed() as true returns false. When no exception
     * in the chain is suppressible, it returns true.
     */
    private boolean shouldLogException(Exception exception) {
        Throwable e = exception;
        while (true) {
            if (e instanceof LoggingSuppressible) {
                return !((LoggingSuppressible) e).isLoggingSuppressed();
            }

            e = e.getCause();
            if (e == null) {
                break;
            }
        }

        return true;
    }

    /**
     * After this, the next request with the same key reloads its contract through loadRESTContract
     * and rebuilds its definition map.
     */
    void evictCaches(RepositoryKey repositoryKey) {
        restContractCache.remove(repositoryKey);
        resourceDefinitionCache.remove(repositoryKey);
    }

    protected abstract LockManager getLockManager(URIPathSegment dbClusterPath);

    /**
     * Returns null both when the key has no map yet and when the path has no entry.
     */
    static ResourceDefinition getCachedResourceDefinition(RepositoryKey context, URIPath path) {
        Map<URIPath, ResourceDefinition> map = resourceDefinitionCache.get(context);
        return map != null ? map.get(path) : null;
    }

    /**
     * putIfAbsent keeps a single inner map per key even under concurrent calls: if another thread
     * stored a map first, the freshly built one is discarded and the entry goes into the existing
     * map.
     */
    static void cacheResourceDefinition(RepositoryKey context, URIPath path,
            ResourceDefinition resourceDefinition) {
        Map<URIPath, ResourceDefinition> map = new ConcurrentHashMap<>();
        Map<URIPath, ResourceDefinition> result = resourceDefinitionCache.putIfAbsent(context, map);
        if (result == null) {
            result = map;
        }
        result.put(path, resourceDefinition);
    }


    /**
     * Returns null when the definition has no response message class; otherwise the response
     * writer becomes the sole constructor argument.
     */
    private Message createResponseMessage(E resExecutionContext, RequestContext requestContext)
            throws ClassNotFoundException {

        if (requestContext.getResponseContainerClassName() == null) {
            return null;
        }

        // The explicit array is passed straight through as the varargs array, so the constructor
        // receives exactly one argument, the writer.
        final Object[] constructorParam = {requestContext.getResponseWriter()};
        return instantiateMessage(resExecutionContext, requestContext.getContainerResourceDefinition(),
                requestContext.getResponseContainerClassName(), constructorParam);
    }

    /**
     * A null writer skips the step; write operations reach executeOperation with a null writer
     * through invokeOperation. The lock field is the resource path with the two lock segments
     * appended.
     */
    private void setResponseVirtualData(ResponseWriter responseWriter, Resource resource) {
        if (responseWriter != null) {
            responseWriter.setData(DefaultResponseWriter.VIRTUAL_URI_FIELD, resource.getPath());
            responseWriter.setData(DefaultResponseWriter.VIRTUAL_PARENT_FIELD, resource.getParentResource().getPath());
            responseWriter.setData(DefaultResponseWriter.VIRTUAL_LOCK_FIELD,
                    resource.getPath().createPathByAddingSegments(new URIPathSegment[]{LockRQLCapable.LOCK_URI_FIRST_PATH_SEGMENT, LockRQLCapable.LOCK_URI_SECOND_PATH_SEGMENT}));
            responseWriter.setData(DefaultResponseWriter.VIRTUAL_NAME_FIELD, resource.getName());
            responseWriter.setData(DefaultResponseWriter.VIRTUAL_SKIN_FIELD, resource.getSkin());
        }
    }

    /**
     * A path ending in the two lock segments addresses the lock of the resource before them. For
     * a/b followed by both lock segments, a/b is resolved and wrapped in a LockRQLCapable carrying
     * the header lock key. Other paths resolve directly. A failed resolution against a deactivated
     * definition becomes a user-facing disabled message; any other failure is rethrown as is.
     */
    private Resource resolveTargetResource(@Nullable String headerLockKey, E resExecutionContext, URIPath resourcePath, ContainerResourceDefinition containerResourceDefinition) throws ResourceException {
        Resource resource;

        try {
            if (resourcePath.getSegment(resourcePath.getSegmentCount() - 2).equals(LockRQLCapable.LOCK_URI_FIRST_PATH_SEGMENT) &&
                    resourcePath.getSegment(resourcePath.getSegmentCount() - 1).equals(LockRQLCapable.LOCK_URI_SECOND_PATH_SEGMENT)) {
                URIPath tparePath = resourcePath.createPartialPath(0, resourcePath.getSegmentCount() - 2);
                resource = new LockRQLCapable(ResourceUtil.resolveResource(resExecutionContext.getResourceRoot(), tparePath), headerLockKey);
            } else {
                resource = ResourceUtil.resolveResource(resExecutionContext.getResourceRoot(), resourcePath);
            }
        } catch (ResourceException e) {
            if (!containerResourceDefinition.isActivated()) {
                throw new IllegalUserActionException(ResourceRequestUtil.disabledResourceMessage(containerResourceDefinition));
            } else {
                throw e;
            }
        }

        return resource;
    }


    /**
     * An operation the definition does not declare raises OperationNotDefinedException. A declared
     * one can still get 403 when ResourceRequestUtil rejects it for an observer user or read-only
     * database, given whether the definition runs in a write transaction.
     */
    private HTTPResponse buildOperationResponse(
            RQLAccessRequest request,
            HTTPExecutionContext execContext,
            URIPath relevantURIPartOfRequest,
            ResourceDefinitionRoot resourceDefinitionRoot,
            E resExecutionContext,
            ContainerResourceDefinition leafDefinition,
            RequestInfo requestInfo) throws Exception {
        final Map<String, List<CharSequence>> parameters = requestInfo.getParameters();
        OperationType operation = requestInfo.getOperationType();

        // Resourcenoperation vorprüfen
        if (leafDefinition.getOperation(operation) != null) {
            UserPermissionStore permissionStore = (UserPermissionStore) execContext.getSecurityManager().getPermissionStore().get();

            if (!ResourceRequestUtil.isOperationAllowed(operation, permissionStore.isObserverUserOrReadOnlyDatabase(), leafDefinition.runInWriteTransaction())) {
                return new HTTPResponse("403 Forbidden");
            }
        } else {
            throw new OperationNotDefinedException(leafDefinition, operation);
        }

        // The response starts as 200 OK; every failure after this point is thrown and turned into
        // an error response by handleRequest.
        ResponseResultHandler responseHandler = ResponseHandlerFactory.resolveResponseHandler(request.getResponseFormat());
        HTTPResponse response = new HTTPResponse("200 OK");

        // Die gegebene Session bzw. das Session-Cookie im Response mitschicken
        if (request.getSessionID() != null) {
            response.getHTTPHeader().set("Cookie", SessionCredentials.createSessionCookie(request.getSessionID()));
            response.setSessionID(request.getSessionID());
        }


        // Each branch returns, so falling out of the switch means the operation type has no case
        // here.
        switch (operation) {
            case CREATE:
            case UPDATE:
            case DELETE:
                // Write operations always run with the transaction flag set; only CREATE writes a
                // body, the created path, while UPDATE and DELETE return an empty 200.
                Object createResult = invokeOperation(request.getHeaderLockKey(), resExecutionContext, leafDefinition, resourceDefinitionRoot, operation, relevantURIPartOfRequest, ResourceRequestUtil.createRequestReader(request, parameters, operation));
                if (operation == OperationType.CREATE) {
                    return writeCreateResult(responseHandler, response, leafDefinition, createResult);
                }
                return response;

            case EXECUTE:
                RequestReader requestReader = ResourceRequestUtil.createRequestReader(request, parameters, operation);

                String execReqMsgName = ResourceRequestUtil.buildMessageClassName(leafDefinition, OperationType.EXECUTE, resourceDefinitionRoot, true);
                String execResMsgName = ResourceRequestUtil.buildMessageClassName(leafDefinition, OperationType.EXECUTE, resourceDefinitionRoot, false);

                // Streaming is chosen only for EXECUTE that does not run in a write transaction
                // and has a response message. The work then happens while the body is written,
                // after this method returns, so its errors are embedded in the stream instead of
                // becoming an error response.
                if (!leafDefinition.runInWriteTransaction() && execResMsgName != null) {
                    response.setContentType(responseHandler.getContentType());
                    response.setContentHandler(createChunkedContentHandler(request.getHeaderLockKey(), requestReader, resExecutionContext, relevantURIPartOfRequest,
                            resourceDefinitionRoot, responseHandler, execContext, request.getProperties()));

                    return response;
                }

                // The buffered path runs the operation now and sends the whole collected body at
                // once.
                ByteArrayOutputStream responseBuffer = new ByteArrayOutputStream();
                ResponseWriter responseWriter = new DefaultResponseWriter(responseHandler, responseBuffer);
                RequestContext requestContext = new RequestContext(leafDefinition, execReqMsgName, execResMsgName, requestReader, responseWriter);
                executeExecuteOperation(request.getHeaderLockKey(), resExecutionContext, relevantURIPartOfRequest, requestContext);

                return writeBinaryResponse(responseHandler, response, responseBuffer.toByteArray());

            // READ is always streamed, and no request reader is passed because reads take no
            // request message.
            case READ:
                response.setContentType(responseHandler.getContentType());
                response.setContentHandler(createChunkedContentHandler(request.getHeaderLockKey(), null, resExecutionContext, relevantURIPartOfRequest,
                        resourceDefinitionRoot, responseHandler, execContext, request.getProperties()));

                return response;
        }

        throw new OperationNotDefinedException(leafDefinition, operation);
    }


    /**
     * Prüft für CREATE, UPDATE und DELETE, ob die Resource bereits durch einen
     * anderen Besitzer gesperrt ist.
     */
    private void checkLockConflicts(OperationType operationType, @Nullable String requestHeaderLockKey, Resource resourceRoot, Resource targetResource)
            throws LockingException {
        // For example, a READ returns here before any lock manager is consulted.
        if (!ALLOWED_LOCK_OPERATIONS.contains(operationType)) {
            return;
        }

        String userName = com.calnolio.permission.SecurityManager.current().getUserName();
        Text headerLockKey = requestHeaderLockKey != null ? Text.valueOf(requestHeaderLockKey) : Text.NIL;
        LockOwner owner = LockOwner.createResourceLockOwner(userName, headerLockKey);
        try {
            getLockManager(targetResource.getPath().getSegment(0)).checkLockedByOtherOwner(resourceRoot, owner, false);
        } catch (LockingException e) {
            LockOwner triggerOwner = getLockManager(targetResource.getPath().getSegment(0)).getLockOwner(resourceRoot);
            if (triggerOwner != null) {
                UIText message = (UIText) UIText.textDE("Die Datenbank ist durch den Benutzer '%1' gesperrt.").param("%1", Text.safeValueOf(triggerOwner.getName())).build();
                throw new LockingException(message);
            } else {
                throw new LockingException(UIText.DE("Die Datenbank ist gesperrt."));
            }
        }

        // Zielresource prüfen
        getLockManager(targetResource.getPath().getSegment(0)).checkLockedByOtherOwner(targetResource, owner, false);
    }

    /**
     * DELETE gets no request message name. The response class name and writer are null, so no
     * response message is built and no virtual fields are written. The subclass result is returned
     * unchanged, and for CREATE writeCreateResult expects it to be a URIPath or null.
     */
    private Object invokeOperation(@Nullable String headerLockKey,
            E resExecutionContext, ContainerResourceDefinition def,
            ResourceDefinitionRoot resourceDefinitionRoot,
            OperationType operationType, URIPath podURI, RequestReader requestReader) throws Exception {
        String requestMessageName = operationType != OperationType.DELETE
                                    ? ResourceRequestUtil.buildMessageClassName(def, operationType, resourceDefinitionRoot, true)
                                    : null;

        RequestContext requestContext = new RequestContext(def, requestMessageName, null, requestReader, null);
        return handleURLDatabaseAccess(resExecutionContext,
                podURI, operationType, requestContext, true, headerLockKey);
    }


    /**
     * The transaction flag comes from the definition. A non-null result is rejected because
     * execute methods must not return a value, and the response message is written out only when
     * the definition declares a response class.
     */
    private void executeExecuteOperation(@Nullable String headerLockKey, E resExecutionContext,
            URIPath targetReferenca, RequestContext requestContext) throws Exception {
        // Methode ausführen
        Object result = handleURLDatabaseAccess(resExecutionContext,
                targetReferenca, OperationType.EXECUTE, requestContext,
                requestContext.getContainerResourceDefinition().runInWriteTransaction(), headerLockKey);


        if (result != null) {
            // @Execute-Methoden dürfen kein Ergebnis liefern
            throw new OperationException(UIText.DE("Mit @Execute-annotierte Methoden haben keinen Rückgabetyp!"));
        }

        if (requestContext.getResponseContainerClassName() != null) {
            ResponseWriter responseWriter = requestContext.getResponseWriter();
            assert responseWriter != null;

            responseWriter.write(false);
        }
    }

    /**
     * A non-null result must be a URIPath. It is wrapped in a one-element list, which may hold
     * null, and written with the name "URIPath" for each index.
     */
    private HTTPResponse writeCreateResult(ResponseResultHandler responseHandler, HTTPResponse response,
            ContainerResourceDefinition createDefinition, Object result) throws ResourceException {
        if (createDefinition == null) {
            return response;
        }

        if (result != null && !(result instanceof URIPath)) {
            throw new IllegalStateException("CREATE-execution-result should be of type '"
                    + URIPath.class.getSimpleName() + "', but is of type '" + result.getClass().getSimpleName() + "'");
        }

        List<URIPath> createdPaths = Collections.singletonList((URIPath) result);
        ResourceRequestUtil.writeResponse(responseHandler, response, createdPaths, index -> "URIPath");

        return response;
    }

    /**
     * Sends the whole buffered body in one piece with the handler's content type.
     */
    private HTTPResponse writeBinaryResponse(ResponseResultHandler responseHandler, HTTPResponse response, byte[] content) {
        response.setContentType(responseHandler.getContentType());
        response.setContent(content);

        return response;
    }

    /**
     * Builds a writer chain: the ColumnDotWriter wraps the outer writer, and the
     * ResourceColumnWriter wraps the ColumnDotWriter and is what the data access writes into. A
     * ServiceDefinition runs as EXECUTE with a request message, any other definition as READ
     * without one, and both run without a transaction. The inner writer is flushed before the
     * outer one. The dotted column handler calls back into this method for nested columns.
     */
    private void writeDottedColumns(@Nullable String headerLockKey, RequestReader requestReader,
            E resExecutionContext, ContainerResourceDefinition columnDefinition, ResourceDefinitionRoot resourceDefinitionRoot,
            URIPath targetReferenca, ResponseWriter responseWriter, @Nullable RQLWhereConditionInterpreter interpreter,
            List<String> dottedColumnNames, IncludingSpec includingSpec) throws Exception {
        ColumnDotWriter.DottedColumnHandler dottedColumnHandler = createDottedColumnHandler(headerLockKey, requestReader, resExecutionContext, resourceDefinitionRoot);
        RepositoryKey repositoryKey = resExecutionContext.createRepositoryKey();
        ColumnDotWriter columnDotWriter = new ColumnDotWriter(repositoryKey, responseWriter, resourceDefinitionRoot, columnDefinition, dottedColumnHandler, dottedColumnNames,
                interpreter);

        ResourceColumnWriter resourceColumnWriter = new ResourceColumnWriter(repositoryKey, columnDotWriter, columnDefinition, targetReferenca,
                createIncludedColumnHandler(headerLockKey, resExecutionContext, resourceDefinitionRoot),
                resourceDefinitionRoot, includingSpec);

        String execReqMsgName = columnDefinition instanceof ServiceDefinition
                                ? ResourceRequestUtil.buildMessageClassName(columnDefinition, OperationType.EXECUTE, resourceDefinitionRoot, true)
                                : null;
        String execResMsgName = ResourceRequestUtil.buildMessageClassName(columnDefinition,
                columnDefinition instanceof ServiceDefinition ? OperationType.EXECUTE : OperationType.READ, resourceDefinitionRoot, false);
        RequestContext requestContext = new RequestContext(columnDefinition, execReqMsgName, execResMsgName, requestReader, resourceColumnWriter);

        handleURLDatabaseAccess(resExecutionContext, targetReferenca,
                columnDefinition instanceof ServiceDefinition ? OperationType.EXECUTE : OperationType.READ, requestContext, false, headerLockKey);
        resourceColumnWriter.write(true);
        columnDotWriter.write(false);
    }

    /**
     * The interpreter is built now, so errors in the where condition still reach handleRequest as
     * error responses. The lambda runs later while the body is written. It registers the request's
     * session on that thread, deregisters it in the finally block, and embeds any exception into
     * the output stream.
     */
    private HTTPMessageContentHandler createChunkedContentHandler(@Nullable String headerLockKey, RequestReader requestReader,
            E resExecutionContext,  URIPath relevantURIPartOfRequest, ResourceDefinitionRoot resourceDefinitionRoot,
            ResponseResultHandler responseHandler, HTTPExecutionContext execContext, Properties properties) throws ResourceException {
        RQLWhereConditionInterpreter interpreter = new RQLWhereConditionInterpreter(relevantURIPartOfRequest, properties);

        return new ChunkedHTTPMessageOutputContentHandler(outputStream -> {
            EmbeddedExceptionOutputStream embeddedOutputStream = new EmbeddedExceptionOutputStream(outputStream);

            // Register the session on the serialization thread
            Session session = SessionManager.instance().getSession(resExecutionContext.getSessionID());
            if (session != null) {
                SessionManager.instance().registerCurrentThread(session);
            }

            try {
                // The target is found by following each dotted name from the request path, and the
                // final definition must be a container. The error message shows the request path,
                // a dot and the list of dotted names.
                List<String> columnNames = interpreter.getAstTransformer().getDottedResourceNames();
                URIPath targetReferenca = resolveDottedPath(headerLockKey, requestReader, resExecutionContext, resourceDefinitionRoot, relevantURIPartOfRequest, columnNames);
                ResourceDefinition columnOrService = ResourceRequestUtil.resolveResourceDefinition(resourceDefinitionRoot, targetReferenca, resExecutionContext.createRepositoryKey(), false);
                if (!(columnOrService instanceof ContainerResourceDefinition)) {
                    UIText message = (UIText) UIText.textDE("Der angegebene Pfad '%1' ist ungültig! Bitte geben Sie einen gültigen Ressourcenteil an!")
                            .param("%1", Text.valueOf(relevantURIPartOfRequest.stringValue() + "." + CollectionUtil.buildListString(columnNames))).build();
                    throw new IllegalArgumentException(DisplayDataFormatContextManager.toDisplayString(message));
                }

                // This writer applies the where-condition interpreter, unlike the dotted-lookup
                // writers, and receives every column name the condition uses.
                ResponseWriter responseWriter = new DefaultResponseWriter(responseHandler, embeddedOutputStream, interpreter);
                IncludingSpec includingSpec = IncludingSpec.fromInterpreter(interpreter);
                writeDottedColumns(headerLockKey, requestReader, resExecutionContext, (ContainerResourceDefinition) columnOrService, resourceDefinitionRoot,
                        targetReferenca, responseWriter, interpreter, interpreter.getAllUsedColumnNames(), includingSpec);

            } catch (Exception e) {
                embeddedOutputStream.embed(e);
            } finally {
                if (session != null) {
                    SessionManager.instance().deregisterCurrentThread(session);
                }
            }
        }, execContext);
    }

    /**
     * Folds over the names, each step replacing the current path with the URIPath stored in the
     * named column. For names [a, b] starting at P, column a of P gives Q and column b of Q gives
     * the result. An empty list returns the request path unchanged.
     */
    private URIPath resolveDottedPath(@Nullable String headerLockKey, RequestReader requestReader,
            E resExecutionContext, ResourceDefinitionRoot resourceDefinitionRoot,
            URIPath relevantURIPartOfRequest, List<String> dottedResourceNames) throws Exception {
        URIPath targetReferenca = relevantURIPartOfRequest;
        for (String columnName : dottedResourceNames) {
            targetReferenca = resolveReferencedPath(headerLockKey, requestReader, resExecutionContext, resourceDefinitionRoot, targetReferenca, columnName);
        }
        return targetReferenca;
    }

    /**
     * Each step does a full read of all columns ("*") into a MessageDataWriter, with no
     * interpreter and an empty including spec, then picks the named column. A missing value is
     * reported as an invalid path, and a value that is not a URIPath is rejected because dot
     * notation only follows URIPath columns.
     */
    private URIPath resolveReferencedPath(@Nullable String headerLockKey, RequestReader requestReader, E resExecutionContext,
            ResourceDefinitionRoot resourceDefinitionRoot,
            URIPath targetReferenca, String columnName) throws Exception {
        ResourceDefinition columnDefinition = ResourceRequestUtil.resolveResourceDefinition(resourceDefinitionRoot, targetReferenca,
                resExecutionContext.createRepositoryKey(), false);
        if (!(columnDefinition instanceof ContainerResourceDefinition)) {
            UIText message = (UIText) UIText.textDE("Auf die referenzierte Spalte '%1' kann nicht zugegriffen werden, da der angegebene Pfad ungültig ist. Bitte geben Sie einen gültigen Pfad an!")
                    .param("%1", Text.safeValueOf(columnName)).build();
            throw new IllegalArgumentException(DisplayDataFormatContextManager.toDisplayString(message));
        }

        MessageDataWriter messageDataWriter = new MessageDataWriter();
        writeDottedColumns(headerLockKey, requestReader, resExecutionContext, (ContainerResourceDefinition) columnDefinition, resourceDefinitionRoot,
                targetReferenca, messageDataWriter, null, Collections.singletonList("*"), IncludingSpec.EMPTY);

        Data dottedResults = messageDataWriter.getData(columnName);
        if (dottedResults == null) {
            UIText message = (UIText) UIText.textDE("Auf die referenzierte Spalte '%1' kann nicht zugegriffen werden, da der angegebene Pfad ungültig ist. Bitte geben Sie einen gültigen Pfad an!")
                    .param("%1", Text.safeValueOf(columnName)).build();
            throw new IllegalArgumentException(DisplayDataFormatContextManager.toDisplayString(message));
        }

        if (!(dottedResults instanceof URIPath)) {
            throw new OperationArgumentException(UIText.DE("Die Punktnotation kann nur für Spalten vom Typ 'URIPath' verwendet werden!"));
        }

        return (URIPath) dottedResults;
    }


    /**
     * The class is loaded through the subclass and built by reflection with the given constructor
     * arguments. A missing class for a deactivated definition becomes the disabled-resource
     * message; otherwise the ClassNotFoundException is rethrown.
     */
    private Message instantiateMessage(E resExecutionContext, ContainerResourceDefinition definitionContainer,
            String messageClassName, Object... arguments) throws ClassNotFoundException {
        try {
            Class messageClass = loadClass(resExecutionContext, messageClassName);
            return (Message) ReflectionUtil.newInstanceForClass(messageClass, arguments);
        } catch (ClassNotFoundException e) {
            if (!definitionContainer.isActivated()) {
                throw new IllegalUserActionException(ResourceRequestUtil.disabledResourceMessage(definitionContainer));
            } else {
                throw e;
            }
        }
    }

    /**
     * Captures the request state so nested dotted columns recurse into writeDottedColumns, without
     * an interpreter and with an empty including spec.
     */
    private ColumnDotWriter.DottedColumnHandler createDottedColumnHandler(@Nullable String headerLockKey, RequestReader requestReader,
                                                          E resExecutionContext, ResourceDefinitionRoot resourceDefinitionRoot) {
        return (responseWriter, columnDefinition, targetReferenca, columnNames) -> writeDottedColumns(headerLockKey, requestReader, resExecutionContext, columnDefinition, resourceDefinitionRoot,
                targetReferenca, responseWriter, null, columnNames, IncludingSpec.EMPTY);
    }

    /**
     * Included columns are always read with a response message only, with no request reader and no
     * transaction.
     */
    private AbstractIncludingColumnsWriter.IncludedColumnHandler createIncludedColumnHandler(@Nullable String headerLockKey, E resExecutionContext, ResourceDefinitionRoot resourceDefinitionRoot) {
        return (responseWriter, columnDefinition, targetReferenca) -> {
            String messageResName = ResourceRequestUtil.buildMessageClassName(columnDefinition, OperationType.READ, resourceDefinitionRoot, false);
            RequestContext requestContext = new RequestContext(columnDefinition, null, messageResName, null, responseWriter);
            handleURLDatabaseAccess(resExecutionContext, targetReferenca,
                                    OperationType.READ, requestContext, false, headerLockKey);
        };
    }

    /**
     * Loads the contract on a miss and stores it under the context's repository key, so later
     * requests with the same key skip loadRESTContract until evictCaches removes the entry.
     */
    private RESTContract getRESTContract(E resExecutionContext)  {
        RepositoryKey key = resExecutionContext.createRepositoryKey();
        RESTContract rc = restContractCache.get(key);
        if (rc != null) {
            return rc;
        }

        rc = loadRESTContract(resExecutionContext);
        restContractCache.put(key, rc);
        return rc;
    }


    /**
     * The operation type supplies the annotation class used to find the matching method on the
     * resource. A returned Resource is replaced by its path, which is how CREATE yields the
     * URIPath that writeCreateResult expects.
     */
    private Object executeResourceOperation(Resource resource, OperationType operation, OperationParameter params) throws ResourceException {
        Class operationAnnotation = operation.getAnnotation();

        Object result = ResourceUtil.executeAnnotatedOperation(ResourceRequestUtil.findAnnotatedMethod(resource, params, operationAnnotation), resource, operationAnnotation, params.toMethodArguments());

        // Eine zurückgegebene Resource wird durch ihren Pfad ersetzt
        if (result instanceof Resource) {
            result = ((Resource) result).getPath();
        }

        return result;
    }

    /**
     * Immutable pair of operation type and request parameters. EMPTY holds null for both and
     * stands for leaves that are not containers.
     */
    private static final class RequestInfo {

        static final RequestInfo EMPTY = new RequestInfo(null, null);

        private final OperationType operationType;
        private final Map<String, List<CharSequence>> parameters;

        private RequestInfo(OperationType operationType, Map<String, List<CharSequence>> parameters) {
            this.operationType = operationType;
            this.parameters = parameters;
        }

        private OperationType getOperationType() {
            return operationType;
        }

        private Map<String, List<CharSequence>> getParameters() {
            return parameters;
        }
    }

    /**
     * The parameter map goes into resolveOperationType empty and is stored afterwards, so whatever
     * that call adds is what buildOperationResponse later reads.
     */
    private RequestInfo resolveRequestInfo(RQLAccessRequest request, ResourceDefinition leafDefinition) {
        if (leafDefinition instanceof ContainerResourceDefinition) {
            final Map<String, List<CharSequence>> parameters = new HashMap<>();
            OperationType operation = ResourceRequestUtil.resolveOperationType(request, parameters, (ContainerResourceDefinition) leafDefinition);
            return new RequestInfo(operation, parameters);
        } else {
            return RequestInfo.EMPTY;
        }
    }
}
