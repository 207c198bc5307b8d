/*
 * Routes each incoming request to one of two places: an in-process SOAP call, or the web service
 * on another port of this computer whose path prefix is the longest match. syncWebServicesConfig
 * builds the prefix-to-target map from the server configuration and swaps it in whole, and service
 * reads it for each request through findTarget. SOAP requests under /webservice/ are parsed, run
 * through WebServicesManager and answered directly. Other requests are copied with their headers
 * and body to the target by a shared Jetty client, and the target's status, headers and body are
 * copied back. The client must be started by init before forwarding works, and destroy stops it.
 */
package com.calnolio.sarah.server.web.webservice;

import com.calnolio.lisa.web.shared.HTTPExecutionContext;
import com.calnolio.lisa.web.soap.SOAPException;
import com.calnolio.lisa.web.soap.WebServiceRequest;
import com.calnolio.lisa.web.soap.WebServiceResponse;
import com.calnolio.sarah.server.config.SystemDatabase;
import com.calnolio.sarah.server.config.server.ServerConfig;
import com.calnolio.sarah.server.config.webservice.WebServiceConfig;
import com.calnolio.sarah.server.config.webservice.WebServicesConfig;
import com.calnolio.sarah.server.web.webservice.security.CsrfTokenUtils;
import com.calnolio.sarah.server.web.webservice.security.InternalApiProtectionUtils;
import com.calnolio.sarah.server.webservice.AbstractModelAccessWebService;
import com.calnolio.sarah.server.webservice.WebService;
import com.calnolio.sarah.shared.webservice.WebServiceType;
import com.calnolio.sarah.shared.webservice.WebServicesUtils;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import javax.servlet.ServletException;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import ln.imdb.string.ModelKey;

import org.eclipse.jetty.client.HttpClient;
import org.eclipse.jetty.client.api.ContentResponse;
import org.eclipse.jetty.client.api.Request;
import org.eclipse.jetty.client.util.BytesContentProvider;
import org.eclipse.jetty.http.HttpField;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Forwards requests to the web services of the server: a request whose path starts with an HTTP
 * mapping of a web service goes to that service on this computer, and its response goes back. State
 * changing requests need a valid CSRF token when CSRF protection is on; the services of a type that
 * wants it get a CSRF token cookie.
 */
public final class WebServicesRequestForwardingServlet extends HttpServlet {

    /**
     * Applies to each forwarded request; when it runs out, send throws TimeoutException and the
     * caller gets 502.
     */
    private static final long TIMEOUT_SECONDS = 300L;
    /**
     * Header names left out when the request is copied to the target and when the answer is copied
     * back, matched after lowercasing. Host and Content-Length are dropped because the client
     * derives its own from the new URL and body, and the answer's length is set by
     * setContentLength.
     */
    private static final Set<String> HOP_BY_HOP_HEADERS = Set.of("connection", "keep-alive", "proxy-authenticate",
            "proxy-authorization", "te", "trailer", "transfer-encoding", "upgrade", "host", "content-length");
    /**
     * Methods exempt from the CSRF header check in service; the request method is upper-cased
     * before the lookup.
     */
    private static final Set<String> SAFE_METHODS = Set.of("GET", "HEAD", "OPTIONS");
    /**
     * URIs starting with this go to serveWebService before any mapping is looked up, so an HTTP
     * mapping under this path is never forwarded.
     */
    private static final String SOAP_PATH = "/webservice/";

    /**
     * One client shared by all request threads.
     */
    private final HttpClient client = new HttpClient();

    /**
     * Path prefix of each HTTP mapping, and the service it leads to.
     */
    private volatile Map<String, Target> targets = Collections.emptyMap();

    /**
     * Where a mapped request goes: the port on this computer, and the type, whose
     * setCsrfTokenCookie flag decides whether the answer gets a CSRF cookie.
     */
    private static final class Target {
        private final int port;
        private final WebServiceType type;

        private Target(int port, WebServiceType type) {
            this.port = port;
            this.type = type;
        }
    }

    /**
     * Loads the mappings once; later configuration changes reach the servlet only through another
     * call to syncWebServicesConfig.
     */
    WebServicesRequestForwardingServlet() {
        syncWebServicesConfig();
    }

    /**
     * @return the init parameters of the servlet; it needs none
     */
    @NotNull
    public Map<String, String> initParameters() {
        return Collections.emptyMap();
    }

    /**
     * Takes the HTTP mappings of the configured web services; while web services are off there are
     * none.
     */
    public void syncWebServicesConfig() {
        // Built aside and assigned in one step at the end, so a request running meanwhile keeps
        // using the old, complete map.
        Map<String, Target> newTargets = new LinkedHashMap<>();
        SystemDatabase.ensureReadAccessOnSystemIMDB(() -> {
            WebServicesConfig config = ServerConfig.getInstance().getWebServicesConfig();
            // With web services off, the map stays empty and every request outside /webservice/
            // gets 404.
            if (config.active()) {
                for (WebServiceConfig service : config.webServiceConfigs()) {
                    for (String mapping : service.httpMappings()) {
                        newTargets.put(normalize(mapping), new Target(service.port(), service.type()));
                    }
                }
            }
        });
        // The field is volatile, so request threads see the new map once this write is done.
        targets = newTargets;
    }

    private static String normalize(String mapping) {
        String path = mapping.startsWith("/") ? mapping : "/" + mapping;
        return path.endsWith("/*") ? path.substring(0, path.length() - 2) : path;
    }

    @Override
    public void init() throws ServletException {
        try {
            // start declares Exception; wrapping it in ServletException makes the container fail
            // the servlet's initialisation.
            client.start();
        } catch (Exception e) {
            throw new ServletException("The HTTP client of the web service forwarding could not be started", e);
        }
    }

    @Override
    public void destroy() {
        try {
            // A failure is only logged, so shutdown continues.
            client.stop();
        } catch (Exception e) {
            log("The HTTP client of the web service forwarding could not be stopped", e);
        }
    }

    @Override
    protected void service(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        // The raw URI, undecoded and with any context path; it is both matched against the
        // prefixes and sent on unchanged.
        String path = request.getRequestURI();
        if (path.startsWith(SOAP_PATH)) {
            // Passes on what follows the prefix, so "/webservice/orders/db1" hands over
            // "orders/db1".
            serveWebService(path.substring(SOAP_PATH.length()), request, response);
            return;
        }
        Target target = findTarget(path);
        if (target == null) {
            response.sendError(HttpServletResponse.SC_NOT_FOUND);
            return;
        }
        // When CSRF protection is on, any method outside SAFE_METHODS needs a valid token in the
        // header. A missing or failing token ends in 403 before anything is forwarded.
        if (CsrfTokenUtils.CSRF_PROTECTION_ENABLED && !SAFE_METHODS.contains(request.getMethod().toUpperCase())) {
            String token = request.getHeader(CsrfTokenUtils.CSRF_TOKEN_HEADER_NAME);
            if (token == null || !isValidToken(token)) {
                response.sendError(HttpServletResponse.SC_FORBIDDEN);
                return;
            }
        }

        String query = request.getQueryString();
        // The path is kept whole, prefix included: "/api/items" with query "a=1" goes to the base
        // URL of the target's port followed by "/api/items?a=1".
        Request forward = client.newRequest(WebServicesUtils.baseUrl(target.port) + path + (query == null ? "" : "?" + query))
                .method(request.getMethod())
                .timeout(TIMEOUT_SECONDS, TimeUnit.SECONDS);
        // Copies every value of a multi-valued header, leaving out the HOP_BY_HOP_HEADERS names.
        Enumeration<String> names = request.getHeaderNames();
        while (names.hasMoreElements()) {
            String name = names.nextElement();
            if (!HOP_BY_HOP_HEADERS.contains(name.toLowerCase())) {
                Enumeration<String> values = request.getHeaders(name);
                while (values.hasMoreElements()) {
                    forward.header(name, values.nextElement());
                }
            }
        }
        InternalApiProtectionUtils.addInternalApiTokenHeader(forward);
        // The whole body is buffered in memory; an empty body sends the request without content.
        byte[] body = request.getInputStream().readAllBytes();
        if (body.length > 0) {
            forward.content(new BytesContentProvider(request.getContentType(), body));
        }

        ContentResponse answer;
        try {
            // Blocks until the full answer has arrived or the timeout ends the wait.
            answer = forward.send();
        } catch (InterruptedException e) {
            // Restores the interrupt flag for the container thread, then answers 503.
            Thread.currentThread().interrupt();
            response.sendError(HttpServletResponse.SC_SERVICE_UNAVAILABLE);
            return;
        } catch (ExecutionException | java.util.concurrent.TimeoutException e) {
            // A failed connection or exchange, or the timeout, becomes 502.
            response.sendError(HttpServletResponse.SC_BAD_GATEWAY);
            return;
        }

        // Copies the target's status and headers, except those in HOP_BY_HOP_HEADERS, before any
        // body is written.
        response.setStatus(answer.getStatus());
        for (HttpField field : answer.getHeaders()) {
            if (!HOP_BY_HOP_HEADERS.contains(field.getName().toLowerCase())) {
                response.addHeader(field.getName(), field.getValue());
            }
        }
        // Only for service types that ask for it, and only when the request brings no cookie of
        // that name with a valid token. The cookie of the new random token follows the request's
        // isSecure flag.
        if (target.type.setCsrfTokenCookie && !hasValidCsrfCookie(request)) {
            response.addHeader("Set-Cookie", CsrfTokenUtils.createCsrfTokenForSetCookieHeaderValue(
                    CsrfTokenUtils.createRandomCsrfToken(), request.isSecure()));
        }
        byte[] content = answer.getContent();
        // Content-Length of the answer was filtered out above, so it is set here from the buffered
        // bytes.
        response.setContentLength(content.length);
        response.getOutputStream().write(content);
    }

    /**
     * A SOAP call of a web service of the server: POST to /webservice/&lt;realm&gt;[/&lt;database&gt;] with the
     * function in the message's Body; the web service's response goes back as a SOAP message.
     */
    private void serveWebService(String realmAndDatabase, HttpServletRequest request, HttpServletResponse response) throws IOException {
        // Limit 2 keeps the realm apart from the rest: "r/db/x" gives ["r", "db/x"], "r" gives
        // ["r"], and "r/" gives ["r", ""].
        String[] parts = realmAndDatabase.split("/", 2);
        WebService service = WebServicesManager.getInstance().getWebService(parts[0]);
        // An unknown realm and any method other than POST both answer 404.
        if (service == null || !"POST".equalsIgnoreCase(request.getMethod())) {
            response.sendError(HttpServletResponse.SC_NOT_FOUND);
            return;
        }
        if (!service.isUseAllowed()) {
            response.sendError(HttpServletResponse.SC_FORBIDDEN);
            return;
        }
        WebServiceRequest call;
        try {
            // Parses against the service's realm; a malformed message answers 400 with the
            // exception's message.
            call = WebServiceRequest.readSOAPRequest(service.getRealm(), request.getInputStream());
        } catch (SOAPException e) {
            response.sendError(HttpServletResponse.SC_BAD_REQUEST, e.getMessage());
            return;
        }
        // The call is parsed first because the running check takes it as its argument; a negative
        // answer gives 503.
        if (!service.checkApplicationIsRunning(call)) {
            response.sendError(HttpServletResponse.SC_SERVICE_UNAVAILABLE);
            return;
        }
        // No database part, or an empty one as in "r/", leaves the key null.
        ModelKey modelKey = parts.length > 1 && !parts[1].isEmpty() ? new ModelKey(parts[1]) : null;
        // Services of AbstractModelAccessWebService need a database, so a null key is refused with
        // 400 here.
        if (modelKey == null && service instanceof AbstractModelAccessWebService) {
            response.sendError(HttpServletResponse.SC_BAD_REQUEST, "The web service of realm " + parts[0] + " needs a database");
            return;
        }
        // The remote host and port of the HTTP caller go into the execution context.
        WebServiceResponse answer = service.execute(modelKey, call, new HTTPExecutionContext(request.getRemoteHost(), request.getRemotePort()));
        // Encoded as UTF-8 to match the content type set next; the length counts bytes, not
        // characters.
        byte[] content = answer.toSOAPMessage().getBytes(StandardCharsets.UTF_8);
        response.setContentType("text/xml; charset=UTF-8");
        response.setContentLength(content.length);
        response.getOutputStream().write(content);
    }

    /**
     * Picks the longest prefix that equals the path or ends at a segment boundary: "/api" matches
     * "/api" and "/api/x" but not "/apix". With "/api" and "/api/v2" both present, "/api/v2/x"
     * goes to "/api/v2". A prefix already ending in "/" is tested as it is, and the result is null
     * when nothing matches.
     */
    @Nullable
    private Target findTarget(String path) {
        Target best = null;
        int bestLength = -1;
        for (Map.Entry<String, Target> entry : targets.entrySet()) {
            String prefix = entry.getKey();
            boolean matches = path.equals(prefix) || path.startsWith(prefix.endsWith("/") ? prefix : prefix + "/");
            if (matches && prefix.length() > bestLength) {
                best = entry.getValue();
                bestLength = prefix.length();
            }
        }
        return best;
    }

    /**
     * validateCsrfToken may throw IllegalArgumentException on a malformed token, and that counts
     * as invalid too.
     */
    private static boolean isValidToken(String token) {
        try {
            return CsrfTokenUtils.validateCsrfToken(token);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    /**
     * getCookies returns null when the request carries no cookies, which counts as no valid
     * cookie; one cookie of the right name with a valid token is enough.
     */
    private static boolean hasValidCsrfCookie(HttpServletRequest request) {
        Cookie[] cookies = request.getCookies();
        if (cookies != null) {
            for (Cookie cookie : cookies) {
                if (CsrfTokenUtils.CSRF_TOKEN_COOKIE_NAME.equals(cookie.getName()) && isValidToken(cookie.getValue())) {
                    return true;
                }
            }
        }
        return false;
    }
}
