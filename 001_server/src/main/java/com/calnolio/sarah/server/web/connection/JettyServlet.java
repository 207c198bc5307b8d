/*
 * Adapts an HTTP server's servlet callbacks to a request pipeline that subclasses complete: each
 * PUT, POST, GET or DELETE goes through processRequest, which builds a typed access request,
 * checks for a running update, authenticates, and then executes the request with the session's
 * security manager attached and, when the request carries them, its language and number formats in
 * effect. Authentication and unexpected failures become plain-text error responses, and login
 * failures of known kinds are recorded per client host. Afterwards the exchange may be logged to
 * the HTTP monitor, the internal response is converted to the server's response type, and request
 * and response sizes are reported to the health-check service.
 */
package com.calnolio.sarah.server.web.connection;

import com.calnolio.base.io.JdkIoBridge;
import com.calnolio.base.io.bytes.WByteTunnel;
import com.calnolio.healthcheck.service.UIHealthCheckReportingService;
import com.calnolio.http.HttpMethod;
import com.calnolio.http.HttpStatus;
import com.calnolio.http_server.HttpMessageContentHandler;
import com.calnolio.http_server.HttpRequest;
import com.calnolio.http_server.HttpResponse;
import com.calnolio.http_server.HttpServlet;
import com.calnolio.lisa.locale.LanguageAndFormattingContext;
import com.calnolio.lisa.locale.UIDateFormat;
import com.calnolio.lisa.locale.UILocale;
import com.calnolio.lisa.log.LogEntry;
import com.calnolio.lisa.web.shared.AccessRequest;
import com.calnolio.lisa.web.shared.HTTPExecutionContext;
import com.calnolio.lisa.web.shared.HTTPMessageContentHandler;
import com.calnolio.lisa.web.shared.HTTPRequest;
import com.calnolio.lisa.web.shared.HTTPResponse;
import com.calnolio.lisa.web.shared.LNAuthenticateException;
import com.calnolio.lisa.web.shared.LocalizableAccessRequest;
import com.calnolio.lisa.widgets.processlogger.HTTPMonitorLogElement;
import com.calnolio.permission.UserSecurityManager;
import com.calnolio.sarah.server.config.server.ServerConfig;
import com.calnolio.sarah.server.config.server.ServerConfigCache;
import com.calnolio.sarah.server.misc.SarahServerExtendedState;
import com.calnolio.sarah.server.session.Session;
import com.calnolio.sarah.server.task.RestoreTask;
import com.calnolio.sarah.server.update.DurationPredictionManager;
import com.calnolio.sarah.shared.misc.HTTPRequestResponseContainerFactory;
import com.calnolio.user.server.DatabaseAccessType;
import com.calnolio.user.shared.misc.SessionUser;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.Callable;
import java.util.function.BiFunction;

import ln.application.Application;
import ln.application.ApplicationState;
import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.i18n.UITextBlock;
import ln.base_data.locale.DisplayDataFormatContextManager;
import ln.base_locale.UINegativeNumberFormat;
import ln.base_locale.UINumberFormat;
import ln.base_log.Logger;
import ln.base_log.maplog.login.LoginFailureKey;
import ln.base_log.maplog.login.LoginFailureLogValue;
import ln.base_util.EncodingUtil;
import ln.base_util.TextFileUtil;

import org.apache.commons.lang.math.NumberUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Subclasses must supply createAccessRequest and doExecuteRequest for their request type E;
 * authenticate, doCheckApplicationIsRunning and createAuthenticationExceptionResponse are optional
 * hooks with permissive or default behaviour.
 */
public abstract class JettyServlet<E extends AccessRequest> implements HttpServlet {

    protected static HTTPResponse createDefaultErrorResponse(@NotNull Data message) {
        return createDefaultResponse("400 Bad Request", message);
    }

    protected static HTTPResponse createDefaultErrorResponse(@NotNull LNAuthenticateException exception) {
        return createDefaultErrorResponse(exception, exception.getMessageData());
    }

    /**
     * Only a SERVER_NOT_RUNNING error type yields 503; every other type, and a null type (equals
     * returns false), yields 400.
     */
    protected static HTTPResponse createDefaultErrorResponse(@NotNull LNAuthenticateException exception, @NotNull Data message) {
        String statusCode = LNAuthenticateException.ErrorType.SERVER_NOT_RUNNING.equals(exception.getErrorType())
                ? "503 Service Unavailable" : "400 Bad Request";
        return createDefaultResponse(statusCode, message);
    }

    /**
     * Keep-alive is switched off, so the connection is not reused after an error or default
     * answer, and the message is rendered to its display string as a plain-text body.
     */
    public static HTTPResponse createDefaultResponse(String statusCode, @NotNull Data message) {
        HTTPResponse response = new HTTPResponse(statusCode);
        response.setKeepAliveConnection(false);
        response.setContentTextPlain(DisplayDataFormatContextManager.toDisplayString(message));
        return response;
    }

    /**
     * Decodes as UTF-8 only when the content type contains "charset=utf-8" in any letter case, for
     * example "application/json; Charset=UTF-8"; a null type, "text/plain" or "charset=utf8"
     * without the dash all fall back to Windows-1252.
     */
    public static String createTextContent(@NotNull HttpRequestWrapper request) {
        byte[] contentBytes = request.getContent();
        String contentType = request.getContentType();
        String resultContent;
        if ((contentType != null) && contentType.toLowerCase().contains("charset=UTF-8".toLowerCase())) {
            resultContent = EncodingUtil.fromByteArrayUTF8(contentBytes);
        } else {
            resultContent = TextFileUtil.fromByteArrayWindows1252(contentBytes);
        }
        return resultContent;
    }

    /**
     * All four supported HTTP methods share the same pipeline, so method-specific handling has to
     * happen in the subclass's access request or executor.
     */
    @Override
    @NotNull
    public HttpResponse onPut(@NotNull HttpRequest request) throws IOException {
        return processRequest(request);
    }

    @Override
    @NotNull
    public HttpResponse onPost(@NotNull HttpRequest request) throws IOException {
        return processRequest(request);
    }

    @Override
    @NotNull
    public HttpResponse onGet(@NotNull HttpRequest request) throws IOException {
        return processRequest(request);
    }

    @Override
    @NotNull
    public HttpResponse onDelete(@NotNull HttpRequest request) throws IOException {
        return processRequest(request);
    }


    protected HTTPResponse executeRequest(E request, HTTPExecutionContext executionContext) {
        // attach the context's security manager, then execute request
        UserSecurityManager securityManager = executionContext.getSecurityManager();
        // Detaching in finally keeps the security manager from staying attached to the worker
        // thread after a return or an exception; it is only detached when one was actually
        // attached.
        try {
            if (securityManager != null) {
                com.calnolio.permission.SecurityManager.attachSecurityManager(securityManager);
            }
            return doExecuteRequest(request, executionContext);
        } finally {
            if (securityManager != null) {
                com.calnolio.permission.SecurityManager.detachSecurityManager();
            }
        }
    }

    protected void authenticate(E request, HTTPExecutionContext executionContext) throws LNAuthenticateException {
        // do nothing per default; subclasses may override
    }

    protected abstract E createAccessRequest(@NotNull HttpRequest request, @NotNull HTTPExecutionContext executionContext)
            throws LNAuthenticateException, IOException;

    protected HTTPResponse createAuthenticationExceptionResponse(@Nullable E request, LNAuthenticateException e) {
        return createDefaultErrorResponse(e);
    }

    protected abstract HTTPResponse doExecuteRequest(E request, HTTPExecutionContext executionContext);

    /**
     * The branches are ordered because an update leaves the application in STARTING: checking the
     * update first gives clients the predicted-duration message instead of the generic not-ready
     * text. Nothing is checked when doCheckApplicationIsRunning returns false.
     */
    protected final void checkApplicationIsRunning(E request) throws LNAuthenticateException {
        if (doCheckApplicationIsRunning(request)) {
            ApplicationState applicationState = Application.getApplicationState();
            // while an update runs, the application stays in STARTING
            boolean updateIsRunning =
                    (applicationState == ApplicationState.STARTING) &&
                            Application.hasExtendedState(SarahServerExtendedState.UPDATING);
            if (updateIsRunning) {
                throw LNAuthenticateException.createServerNotRunning(
                        DurationPredictionManager.getInstance().getPredictedDurationMessage((Data) RestoreTask.RESTORE_BLOCK_MESSAGE),
                        DurationPredictionManager.getInstance().getPredictedDurationForRemainingPhasesInSeconds());
            } else if (Application.hasExtendedState(SarahServerExtendedState.PACKING_RESOURCES)) {
                UITextBlock msg = UITextBlock.DE("Der Server ist gesperrt, da zurzeit die Initialisierung des CalnoLio.Financial OLAP Server durchgeführt wird.\nBitte haben Sie etwas Geduld und versuchen es später noch einmal!");
                throw LNAuthenticateException.createServerNotRunning(
                        DurationPredictionManager.getInstance().getPredictedDurationMessage((Data) msg),
                        DurationPredictionManager.getInstance().getPredictedDurationForRemainingPhasesInSeconds());
            } else if ((applicationState != ApplicationState.RUNNING) || Application.hasErrors()) {
                throw LNAuthenticateException.createServerNotRunning((Data) UIText.DE("Der Server ist nicht betriebsbereit!"),
                        DurationPredictionManager.getInstance().getPredictedDurationForRemainingPhasesInSeconds());
            }
        }
    }

    protected boolean doCheckApplicationIsRunning(E request) {
        return true;
    }

    /**
     * A null session always fails with SESSION_NOT_FOUND. With a null access type the session is
     * accepted without a permission check and the execution context keeps its defaults, including
     * no security manager.
     */
    protected final void validateSession(DatabaseAccessType requiredDatabaseAccessType, HTTPExecutionContext executionContext,
                                         Session session) throws LNAuthenticateException {
        if (session == null) {
            throw new LNAuthenticateException(LNAuthenticateException.ErrorType.SESSION_NOT_FOUND);
        }

        if (requiredDatabaseAccessType != null) {
            SessionUser sessionUser = session.getSessionUser();
            if (!sessionUser.grantsLoginPermission(requiredDatabaseAccessType.getRequiredAccessPermission())) {
                throw LNAuthenticateException.createAccessDenied(requiredDatabaseAccessType.getAccessDeniedMessage());
            }

            // set session data into execution context
            executionContext.setUserInformation(sessionUser.getName(), sessionUser.getAnonymousUser());
            // This security manager is what executeRequest later attaches around doExecuteRequest.
            executionContext.setSecurityManager(session.getSecurityManager());
            // The stored locale and format keys are resolved through valueOf and lookup calls, so
            // the user's saved UI settings shape the formatted output of this request.
            executionContext.setUILanguageTag(UILocale.getUILocale(sessionUser.getUiLocaleKey()).getUILanguageTag());
            executionContext.setUIDateFormat(UIDateFormat.valueOf(sessionUser.getUIDateFormatKey()));
            executionContext.setUINumberFormat(UINumberFormat.valueOf(sessionUser.getUiNumberFormatKey()));
            executionContext.setUINegativeNumberFormat(UINegativeNumberFormat.valueOf(sessionUser.getUiNegativeNumberFormatKey()));
        }
    }

    @NotNull
    private HttpResponse processRequest(@NotNull HttpRequest request) throws IOException {
        // The start time is taken before the access request is built, so the recorded execution
        // time covers parsing, authentication and execution but not monitoring or response
        // conversion.
        long startTime = System.currentTimeMillis();
        String clientHost = request.remoteAddress().host();
        int clientPort = request.remotePort();
        HTTPExecutionContext executionContext = new HTTPExecutionContext(clientHost, clientPort);

        HTTPResponse httpResponse;
        // Stays null when createAccessRequest throws; the catch blocks and the monitoring step
        // rely on this to tell a failed parse from a later failure.
        E accessRequest = null;
        try {
            accessRequest = createAccessRequest(request, executionContext);

            final E finalAccessRequest = accessRequest;
            // Wrapping the update check, authentication and execution in one callable lets all
            // three run inside the locale context when the request provides one.
            Callable<HTTPResponse> requestProcessor = () -> {
                // process the request only if no update is in progress
                if (JettyServerManager.getInstance().isUpdateInProgress()) {
                    throw LNAuthenticateException.createServerNotRunning(
                            DurationPredictionManager.getInstance().getPredictedDurationMessage((Data) RestoreTask.RESTORE_BLOCK_MESSAGE),
                            DurationPredictionManager.getInstance().getPredictedDurationForRemainingPhasesInSeconds());
                }

                // authenticate the request
                authenticate(finalAccessRequest, executionContext);
                // actual request processing takes place within this context
                return executeRequest(finalAccessRequest, executionContext);
            };
            // set locale context for formatted output within access
            if (accessRequest instanceof LocalizableAccessRequest) {
                LocalizableAccessRequest localizableAccessRequest = (LocalizableAccessRequest) accessRequest;
                LanguageAndFormattingContext localeContext = new LanguageAndFormattingContext(
                    localizableAccessRequest.getUITranslationService().getUILanguageTag(),
                    localizableAccessRequest.getUINumberFormat(),
                    localizableAccessRequest.getUINegativeNumberFormat(),
                    localizableAccessRequest.getUIDateFormat());
                // Formatted output produced while the callable runs uses the request's language
                // tag, number, negative-number and date formats.
                httpResponse = (HTTPResponse) localeContext.callInLocaleContext(requestProcessor);
            } else {
                // no informations for language and formatting present
                httpResponse = requestProcessor.call();
            }
        } catch (LNAuthenticateException e) {
            // Login failures are only logged once the access request exists, because the resource
            // description comes from it.
            if (accessRequest != null) {
                logLoginFailure(accessRequest.getResourceLogFileDescription(), executionContext, e);
            }
            httpResponse = createAuthenticationExceptionResponse(accessRequest, e);
        } catch (Exception e) {
            // Any other exception is wrapped as a critical authentication error, so httpResponse
            // is always set before the execution time is stored.
            httpResponse = createAuthenticationExceptionResponse(accessRequest, LNAuthenticateException.createCriticalError(e));
        }
        httpResponse.setExecutionTime(System.currentTimeMillis() - startTime);

        // Monitoring needs a parsed request that does not suppress it and a server configuration
        // that enables the monitor.
        if (accessRequest != null && !accessRequest.isSuppressHTTPMonitoring() &&
                ((ServerConfigCache) ServerConfig.getInstance().getCacheContent()).isHttpMonitorAvailable()) {
            try {
                HTTPRequest httpRequest = toHttpRequest(request);
                HTTPMonitorLogElement monitorElement = new HTTPMonitorLogElement(
                        HTTPRequestResponseContainerFactory.createForServer(accessRequest, httpRequest, httpResponse));
                // The log category is built from the client name with dots replaced, for example
                // client name "a.b" gives "INFO.Requests.a_b".
                LogEntry entry = LogEntry.create("INFO.Requests." + executionContext.getClientName().replace('.', '_'), monitorElement.getXMLElement());
                Logger.log(entry);
            } catch (IllegalArgumentException e) {
                // methods without a request type code are not monitored; the response is still returned
            }
        }

        HttpResponse response = toHttpResponse(httpResponse);

        // report network usage
        long requestSize = request.contentLength();
        // Reads the header filled in by toHttpResponse; a missing or non-numeric value gives a
        // response size of 0, for example no content-length header means firstValue is empty,
        // orElse returns null and isNumber is false.
        String contentLength = (String) response.getHttpHeader().firstValue("content-length").orElse(null);
        long responseSize = NumberUtils.isNumber(contentLength) ? Long.parseLong(contentLength) : 0L;
        // The health-check service may be absent, in which case network usage is simply not
        // reported.
        Optional.ofNullable(UIHealthCheckReportingService.INSTANCE)
                .ifPresent(healthReportingService -> healthReportingService.reportNetworkUsage(requestSize, responseSize));
        return response;
    }

    /**
     * Maps only password, user, lock and technical errors to a reason; all other error types, such
     * as SESSION_NOT_FOUND or SERVER_NOT_RUNNING, and a null type give an empty result and are not
     * logged as login failures.
     */
    private static Optional<LoginFailureLogValue.REASON> toLoginFailureReason(@Nullable LNAuthenticateException.ErrorType errorType) {
        if (errorType == null) {
            return Optional.empty();
        }
        switch (errorType) {
            case TECHNICAL_ERROR:
                return Optional.of(LoginFailureLogValue.REASON.UNKNOWN_RESOURCE);
            case INVALID_USER_OR_PASSWORD:
            case INVALID_PASSWORD:
                return Optional.of(LoginFailureLogValue.REASON.WRONG_PASSWORD);
            case INVALID_USER:
                return Optional.of(LoginFailureLogValue.REASON.UNKNOWN_USER);
            case USER_IS_LOCKED:
                return Optional.of(LoginFailureLogValue.REASON.PERMANENTLY_LOCKED_USER);
            case TEMPORARY_LOCK:
                return Optional.of(LoginFailureLogValue.REASON.TEMPORARY_LOCKED_USER);
        }

        // for all other cases we don't want to log
        return Optional.empty();
    }

    /**
     * Failures are keyed by the client's host name, and the function passed to the login failure
     * logger adds an attempt entry with the attempted user name, resource description and reason
     * to the value stored for that key.
     */
    private static void logLoginFailure(String resourceLogFileDescription, HTTPExecutionContext executionContext, LNAuthenticateException e) {
        toLoginFailureReason(e.getErrorType())
                .ifPresent(reason -> {
                    LoginFailureKey key = LoginFailureKey.createKey(executionContext.getHostName());
                    BiFunction<LoginFailureKey, LoginFailureLogValue, LoginFailureLogValue> creationFunc =
                            (dimension, value) -> value.addAttemptDetailNow(e.getAttemptedUserName(), resourceLogFileDescription, reason);

                    Logger.getLoginFailureLogger().log(key, creationFunc);
                });
    }

    @NotNull
    private HTTPRequest toHttpRequest(@NotNull HttpRequest request) throws IOException {
        HTTPRequest newHttpRequest = new HTTPRequest();
        newHttpRequest.setURL(request.uri());
        newHttpRequest.setResourceType(newHttpRequest.getResourceTypeFromURL(request.uri()));
        // Converting the method comes before the content is read, so an unmapped method throws
        // IllegalArgumentException before any content is consumed.
        newHttpRequest.setRequestType(toRequestTypeCode(request.method()));
        newHttpRequest.setContentType(request.contentType());
        newHttpRequest.setContent(request.content().readRemaining());
        request.urlProperties().forEach((key, value) -> newHttpRequest.getHTTPHeader().set(key.toString(), value.toString()));
        return newHttpRequest;
    }

    /**
     * Only GET, POST, HEAD and OPTIONS have codes; PUT and DELETE reach the throw, which
     * processRequest catches.
     */
    private byte toRequestTypeCode(@NotNull HttpMethod method) {
        switch (method) {
            case GET:
                return 1;
            case POST:
                return 2;
            case HEAD:
                return 3;
            case OPTIONS:
                return 5;
        }
        throw new IllegalArgumentException("unknown http request type: " + method);
    }

    private HttpResponse toHttpResponse(@NotNull HTTPResponse httpResponse) {
        // The content handler fills the header first so that content-related headers, such as the
        // content length read in processRequest, exist before the headers are copied.
        HTTPMessageContentHandler contentHandler = httpResponse.getContentHandler();
        if (contentHandler != null) {
            contentHandler.fillHTTPHeader(httpResponse.getHTTPHeader());
        }
        HttpResponse response = HttpResponse.of(HttpStatus.of(httpResponse.getStatusCodeID()));
        Map<String, List<String>> headerMap = httpResponse.getHTTPHeader().getAll();
        // Appending each value separately keeps headers that carry several values.
        headerMap.forEach((key, value) -> value.forEach(s -> response.appendHeaderValue(key, s)));
        if (contentHandler != null) {
            // The body is not written here; the server later calls the adapter, which streams the
            // handler's output.
            response.messageContentHandler(new ContentWriterAdapter(contentHandler));
        }
        return response;
    }


    /**
     * Bridges the server's byte tunnel to a JDK output stream so the internal content handler can
     * write the response body unchanged.
     */
    private static class ContentWriterAdapter implements HttpMessageContentHandler {

        private final HTTPMessageContentHandler handler;

        ContentWriterAdapter(HTTPMessageContentHandler handler) {
            this.handler = handler;
        }

        @Override
        public void writeContent(@NotNull WByteTunnel tunnel) throws IOException {
            handler.write(JdkIoBridge.asJdkOutputStream(tunnel));
        }
    }

}
