// Stand-in for the maker's library com.calnolio.http_server: an HTTP request as a servlet of the server gets it (taken from the Jetty request).
package com.calnolio.http_server;

import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

import javax.servlet.http.HttpServletRequest;

import com.calnolio.base.io.bytes.RByteTunnel;
import com.calnolio.http.HttpMethod;
import com.calnolio.http.RHttpHeader;

public class HttpRequest {

	private final HttpServletRequest request;
	private final RHttpHeader header;
	private final Properties urlProperties = new Properties();

	public HttpRequest(HttpServletRequest request) {
		this.request = request;
		Map<String, List<String>> fields = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
		for (String name : Collections.list(request.getHeaderNames())) {
			fields.put(name, Collections.list(request.getHeaders(name)));
		}
		this.header = new RHttpHeader(fields);
		request.getParameterMap().forEach((key, values) -> {
			if (values.length > 0) {
				urlProperties.setProperty(key, values[0]);
			}
		});
	}

	public HttpMethod method() {
		return HttpMethod.valueOf(request.getMethod().toUpperCase());
	}

	/** The request URI with its query string. */
	public String uri() {
		return request.getQueryString() == null ? request.getRequestURI()
				: request.getRequestURI() + "?" + request.getQueryString();
	}

	public String pathInfo() {
		return request.getPathInfo();
	}

	public RHttpHeader header() {
		return header;
	}

	/** The query parameters (the first value of each). */
	public Properties urlProperties() {
		return urlProperties;
	}

	public String contentType() {
		return request.getContentType();
	}

	public RByteTunnel content() {
		try {
			return new RByteTunnel(request.getInputStream(), "request body");
		} catch (IOException e) {
			throw new java.io.UncheckedIOException(e);
		}
	}

	public boolean isEmptyBody() {
		return request.getContentLengthLong() <= 0 && request.getHeader("Transfer-Encoding") == null;
	}

	public boolean isKeepAliveConnection() {
		String connection = request.getHeader("Connection");
		return connection == null ? "HTTP/1.1".equals(request.getProtocol()) : !"close".equalsIgnoreCase(connection);
	}

	public Address remoteAddress() {
		return Address.of(request.getRemoteAddr(), request.getRemotePort());
	}

	public int remotePort() {
		return request.getRemotePort();
	}

	/** The length of the body in bytes; -1 if it is not known. */
	public int contentLength() {
		return request.getContentLength();
	}

	/** The pairs of a query string or form body "a=1&b=x%20y", URL-decoded (UTF-8); of a key given twice the first value. */
	public static java.util.Properties createUrlProperties(java.lang.String query) {
		Properties properties = new Properties();
		if (query == null) {
			return properties;
		}
		for (String pair : query.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			String key = java.net.URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), java.nio.charset.StandardCharsets.UTF_8);
			String value = eq < 0 ? "" : java.net.URLDecoder.decode(pair.substring(eq + 1), java.nio.charset.StandardCharsets.UTF_8);
			properties.putIfAbsent(key, value);
		}
		return properties;
	}
}
