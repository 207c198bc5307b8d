/*
 * Serves HTTP speed tests. HEAD only checks authentication. POST reads and discards the request
 * body for up to 20 seconds to measure upload. GET streams a 128 KiB random block over and over
 * for 20 seconds to measure download. Each handler builds an execution context from the remote
 * host and port, wraps the request in SpeedTestRequest and calls the inherited authenticate, which
 * gets its credentials from createCredentials; failures are answered here with a 401 response.
 */
package com.calnolio.sarah.servlet.web.speedtest;

import com.calnolio.base.io.JdkIoBridge;
import com.calnolio.http.HttpStatus;
import com.calnolio.http_server.HttpMessageContentHandler;
import com.calnolio.http_server.HttpRequest;
import com.calnolio.http_server.HttpResponse;
import com.calnolio.lisa.web.shared.Credentials;
import com.calnolio.lisa.web.shared.HTTPExecutionContext;
import com.calnolio.lisa.web.shared.HTTPResponse;
import com.calnolio.lisa.web.shared.LNAuthenticateException;
import com.calnolio.lisa.web.shared.SessionCredentials;
import com.calnolio.lisa.web.shared.SessionHandlingType;
import com.calnolio.sarah.servlet.web.AbstractAuthenticationJettyServlet;
import com.calnolio.sarah.servlet.web.CredentialUtil;
import com.calnolio.user.server.DatabaseAccessType;

import java.io.IOException;
import java.io.InputStream;
import java.util.Optional;
import java.util.Random;

import ln.base_util.StringUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SpeedTestServlet extends AbstractAuthenticationJettyServlet<SpeedTestRequest> {

    /**
     * 20000 ms = 20 s, shared by the upload read limit and the length of the download stream.
     */
    private static final long TIMEOUT_MILLIS = 20000L;

    /**
     * One 131,072-byte block made at class load and shared by all GET responses; the same bytes
     * repeat within and across responses.
     */
    private static byte[] payload = generatePayload();

    public SpeedTestServlet() {}

    @NotNull
    @Override
    public HttpResponse onHead(@NotNull HttpRequest request) {
        HTTPExecutionContext context = createExecutionContext(request);
        final SpeedTestRequest octaneRequest = createAccessRequest(request, context);
        try {
            authenticate(octaneRequest, context);
            return HttpResponse.of(HttpStatus.OK);
        } catch (LNAuthenticateException e) {
            return authenticationErrorResponse(e);
        }
    }

    @NotNull
    @Override
    public HttpResponse onPost(@NotNull HttpRequest request) throws IOException {
        HTTPExecutionContext context = createExecutionContext(request);
        final SpeedTestRequest octaneRequest = createAccessRequest(request, context);
        try {
            authenticate(octaneRequest, context);
            return drainRequest(request);
        } catch (LNAuthenticateException e) {
            return authenticationErrorResponse(e);
        }
    }

    @NotNull
    @Override
    public HttpResponse onGet(@NotNull HttpRequest request) {
        HTTPExecutionContext context = createExecutionContext(request);
        final SpeedTestRequest octaneRequest = createAccessRequest(request, context);
        try {
            authenticate(octaneRequest, context);
            // The payload stream starts its 20 s clock on the first read, not when the response
            // object is built.
            return HttpResponse.ok(HttpMessageContentHandler.of(JdkIoBridge.asYdkRByteTunnel(new TimedPayloadInputStream(payload), "SpeedTest")));
        } catch (LNAuthenticateException e) {
            return authenticationErrorResponse(e);
        }
    }

    @Override
    protected SpeedTestRequest createAccessRequest(@NotNull HttpRequest request, @NotNull HTTPExecutionContext context) {
        return new SpeedTestRequest(request);
    }

    @Override
    protected Credentials createCredentials(SpeedTestRequest request, HTTPExecutionContext context) throws LNAuthenticateException {
        // validate already resolves the model key, so the following call returns at once when a
        // key was found.
        request.validate();
        request.resolveModelKey();
        // A cookie session takes precedence and the Authorization header is then ignored. Without
        // one, the header is parsed with the model key and ABORT session handling if a database
        // was named, and without them otherwise.
        if (StringUtil.isEmpty(request.getSessionID())) {
            if (!StringUtil.isEmpty(request.getAuthorization()) && request.getModelKey() != null) {
                return CredentialUtil.generateFromAuthorizationString(request.getAuthorization(), request.getModelKey(), SessionHandlingType.ABORT);
            } else if (!StringUtil.isEmpty(request.getAuthorization())) {
                return CredentialUtil.generateFromAuthorizationString(request.getAuthorization());
            } else {
                // validate already rejects requests that lack both credentials, so this branch is
                // not expected to run.
                throw new IllegalStateException("snh: neither sessionID nor authorization available!");
            }
        } else {
            return new SessionCredentials(request.getSessionID());
        }
    }

    @Override
    protected DatabaseAccessType getDatabaseAccessType(SpeedTestRequest speedTestRequest) {
        return DatabaseAccessType.LOGIN_RICH_CLIENT;
    }

    @Override
    protected HTTPResponse createAuthenticationExceptionResponse(@Nullable SpeedTestRequest request, LNAuthenticateException e) {
        return super.createAuthenticationExceptionResponse(request, e);
    }

    @Override
    protected HTTPResponse doExecuteRequest(SpeedTestRequest request, HTTPExecutionContext context) {
        // All three HTTP handlers build their responses directly, so this execution path is not
        // used by this servlet.
        throw new UnsupportedOperationException("Should not be called!");
    }

    // Reads and discards the upload until it ends or the timeout elapses.
    @NotNull
    private HttpResponse drainRequest(@NotNull HttpRequest request) throws IOException {
        HttpResponse response = HttpResponse.of(HttpStatus.OK);
        // The limit is checked before each read, so a single read that blocks can run past it.
        long start = System.currentTimeMillis();
        InputStream inputStream = JdkIoBridge.asJdkInputStream(request.content());
        byte[] buffer = new byte[1024];
        while (System.currentTimeMillis() - start < TIMEOUT_MILLIS) {
            int bytes = inputStream.read(buffer);
            // A return of -1 at end of stream stops the loop, and so does 0; any body left unread
            // is not consumed.
            if (bytes <= 0) {
                break;
            }
        }
        // The status is OK whether the body ended or the time limit was reached.
        return response;
    }

    @NotNull
    private HttpResponse authenticationErrorResponse(@NotNull LNAuthenticateException e) {
        HttpResponse response = HttpResponse.of(HttpStatus.UNAUTHORIZED);
        // The attempted user name and Retry-After headers are added only when the exception
        // supplies them; of the additional headers only Retry-After is copied.
        Optional.ofNullable(e.getAttemptedUserName())
                .ifPresent(name -> response.appendHeaderValue("attemptedUserName", name));
        Optional.ofNullable(e.getAdditionalHeaders())
                .map(map -> map.get("Retry-After"))
                .ifPresent(retry -> response.appendHeaderValue("Retry-After", retry));
        response.appendHeaderValue("ERROR-CODE", e.getErrorCode());
        response.appendHeaderValue("WWW-Authenticate", "Basic realm=\"Example Reporting Service\"");
        return response;
    }

    @NotNull
    private HTTPExecutionContext createExecutionContext(@NotNull HttpRequest request) {
        return new HTTPExecutionContext(request.remoteAddress().host(), request.remotePort());
    }

    private static byte[] generatePayload() {
        // Assigns the static field as a side effect and returns the same array for the field
        // initializer.
        payload = new byte[1024 * 128];
        new Random().nextBytes(payload);
        return payload;
    }

    // Repeatedly serves the payload until the timeout after the first read has elapsed.
    private static class TimedPayloadInputStream extends InputStream {

        private final byte[] buffer;
        /**
         * 0 means not started; the first read of either kind sets it to now + 20000.
         */
        private long deadline;

        TimedPayloadInputStream(byte[] buffer) {
            this.buffer = buffer;
        }

        @Override
        public int read() throws IOException {
            if (deadline == 0) {
                deadline = System.currentTimeMillis() + TIMEOUT_MILLIS;
            }
            // Strict less-than, so a read made in the exact deadline millisecond still returns
            // data.
            if (deadline < System.currentTimeMillis()) {
                return -1;
            }
            // Single-byte reads always return the first payload byte as an unsigned value from 0
            // to 255.
            return buffer[0] & 0xFF;
        }

        @Override
        public int read(@NotNull byte[] b, int off, int len) throws IOException {
            if (deadline == 0) {
                deadline = System.currentTimeMillis() + TIMEOUT_MILLIS;
            }
            if (deadline < System.currentTimeMillis()) {
                return -1;
            }
            // Each call copies from the start of the payload and never advances, so len 8192
            // returns the first 8192 bytes and len 200000 returns 131072.
            int count = Math.min(buffer.length, len);
            System.arraycopy(buffer, 0, b, off, count);
            return count;
        }
    }
}
