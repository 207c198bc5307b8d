package com.calnolio.sarah.servlet.web.res;

import com.calnolio.http_server.HttpRequest;
import com.calnolio.lisa.web.shared.HTTPExecutionContext;
import com.calnolio.lisa.web.shared.SessionAccessRequest;
import com.calnolio.lisa.web.shared.SessionCredentials;
import com.calnolio.sarah.server.web.connection.HttpRequestWrapper;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import ln.base_data.uri.URIPath;
import ln.imdb.string.ModelKey;
import ln.imdb.string.WrongCharacterException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A request to the REST servlet. The path below the servlet names the model key, the module ID and
 * the resource. Header values are read once, at construction; the session ID comes from the
 * cookie and can be replaced once a session was created for the request.
 */
public final class RQLAccessRequest implements SessionAccessRequest {

    static final String LOCK_KEY_HEADER = "lockkey";
    static final String KILL_SESSION_URL_KEY = "killsession";

    private final HttpRequest httpRequest;
    private final HttpRequestWrapper requestWrapper;
    private final String clientName;
    private final String requestPath;
    private final String authorization;
    private final String responseFormat;
    private final String headerLockKey;
    private String sessionID;

    public RQLAccessRequest(@NotNull HttpRequest httpRequest, @NotNull HTTPExecutionContext context) {
        this.httpRequest = httpRequest;
        this.requestWrapper = new HttpRequestWrapper(httpRequest);
        this.clientName = context.getClientName();
        String path = httpRequest.pathInfo();
        // The path is kept without its leading slash, so its first segment is the model key.
        this.requestPath = path == null ? "" : (path.startsWith("/") ? path.substring(1) : path);
        this.authorization = requestWrapper.getHeader("Authorization");
        // The response has the format the client accepts; without an Accept header it is CSV.
        this.responseFormat = requestWrapper.getHeader("Accept");
        this.headerLockKey = requestWrapper.getHeader(LOCK_KEY_HEADER);
        this.sessionID = SessionCredentials.getSessionIDFromCookie(requestWrapper.getHeader("Cookie"));
    }

    public String getRequestPath() {
        return requestPath;
    }

    public URIPath getURIPath() {
        return URIPath.valueOf(requestPath);
    }

    @Nullable
    public ModelKey getModelKey() {
        int end = requestPath.indexOf('/');
        String first = end < 0 ? requestPath : requestPath.substring(0, end);
        if (first.isEmpty()) {
            return null;
        }
        try {
            return new ModelKey(first);
        } catch (WrongCharacterException e) {
            return null;
        }
    }

    public String getResponseFormat() {
        return responseFormat;
    }

    public String getAuthorizationHeader() {
        return authorization;
    }

    @Nullable
    public String getHeaderLockKey() {
        return headerLockKey;
    }

    public String getSessionID() {
        return sessionID;
    }

    public void setSessionId(String sessionID) {
        this.sessionID = sessionID;
    }

    public boolean killSessionRequest() {
        return httpRequest.urlProperties().containsKey(KILL_SESSION_URL_KEY);
    }

    public String getHeader(String name) {
        return requestWrapper.getHeader(name);
    }

    public InputStream getInputStream() throws IOException {
        return requestWrapper.getInputStream();
    }

    public String getMethod() {
        return requestWrapper.getMethod();
    }

    public Properties getProperties() {
        return httpRequest.urlProperties();
    }

    /**
     * The query string of the request, empty if it has none.
     */
    public String getQueryString() {
        String uri = httpRequest.uri();
        int start = uri == null ? -1 : uri.indexOf('?');
        return start < 0 ? "" : uri.substring(start + 1);
    }

    public boolean isSuppressHTTPMonitoring() {
        return false;
    }

    public String getResourceLogFileDescription() {
        return "REST Request of " + clientName + " on " + requestPath;
    }
}
