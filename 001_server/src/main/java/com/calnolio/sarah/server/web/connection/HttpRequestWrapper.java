/*
 * Adapts the underlying HttpRequest to the shared HTTPRequestWrapper interface, mostly by direct
 * delegation. getContent reads the body fully once and caches the bytes, after which
 * getInputStream serves fresh in-memory copies. Calling getInputStream first hands out the live
 * stream instead, and a later getContent then fails. Callers needing the body more than once must
 * call getContent before any getInputStream.
 */
package com.calnolio.sarah.server.web.connection;

import com.calnolio.base.io.JdkIoBridge;
import com.calnolio.base.io.bytes.RByteTunnel;
import com.calnolio.http_server.HttpRequest;
import com.calnolio.sarah.shared.web.HTTPRequestWrapper;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Objects;
import java.util.Properties;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class HttpRequestWrapper implements HTTPRequestWrapper {
    private final HttpRequest request;
    /**
     * Body bytes cached by the first getContent call; null until then.
     */
    private byte[] content;
    /**
     * Set once the live body stream has been handed out, so getContent refuses to read a body a
     * caller may already be consuming.
     */
    private boolean streamTaken = false;

    public HttpRequestWrapper(HttpRequest request) {
        this.request = request;
    }

    @Override
    public String getRequestURI() {
        return request.uri();
    }

    @Override
    public Properties getURLProperties() {
        return request.urlProperties();
    }

    @Override
    public @Nullable String getHeader(@NotNull String name) {
        return request.header().firstValue(name).orElse(null);
    }

    @Override
    public boolean isKeepAliveConnection() {
        String connectionHeader = request.header().firstValue("Connection").orElse(null);
        // A missing Connection header counts as keep-alive; any other value, such as close, does
        // not.
        return connectionHeader == null || connectionHeader.equalsIgnoreCase("keep-alive");
    }

    @Override
    public boolean isContentType(String contentType) {
        return Objects.equals(request.contentType(), contentType);
    }

    @Override
    public InputStream getInputStream() {
        if (content != null) {
            return new ByteArrayInputStream(getContent());
        } else {
            streamTaken = true;
            return JdkIoBridge.asJdkInputStream(request.content());
        }
    }

    @Override
    public String getTextContent() {
        return JettyServlet.createTextContent(this);
    }

    @Override
    public byte[] getContent() {
        if (content != null) {
            return content;
        } else if (streamTaken) {
            throw new IllegalStateException("already returned the content as InputStream");
        }

        // The tunnel is closed after its remaining bytes are read. An I/O failure surfaces as an
        // unchecked IllegalStateException wrapping the cause.
        try (RByteTunnel in = request.content()) {
            content = in.readRemaining();
            return content;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public int getContentLength() {
        return request.contentLength();
    }

    @Override
    public String getContentType() {
        return request.contentType();
    }

    @Override
    public @NotNull String getMethod() {
        return request.method().name();
    }

    @Override
    public @Nullable String pathInfo() {
        return request.pathInfo();
    }
}
