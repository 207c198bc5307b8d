// Stand-in for the maker's library com.calnolio.http: an HTTP client request (built step by step, sent with the JDK HTTP client).
package com.calnolio.http.client;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.function.Supplier;

import com.calnolio.base.io.bytes.RByteTunnel;
import com.calnolio.base.io.pipe.Pipe;
import com.calnolio.base.misc.ProxySettings;
import com.calnolio.base.time.Duration;
import com.calnolio.http.HttpMethod;
import com.calnolio.http.HttpStatus;
import com.calnolio.http.RHttpHeader;

public class Request {

	/** Asked whether a failed request shall be sent again. */
	public interface RetryCallback {

		boolean askForRetry(HttpStatus status, ClientException exception, int currentRetry);
	}

	private final URI uri;
	private final HttpMethod method;
	private final Supplier<RByteTunnel> body;
	private final Map<String, List<String>> headers = new LinkedHashMap<>();
	private final List<String[]> parameters = new ArrayList<>();
	private ProxySettings proxy = ProxySettings.NO_PROXY;
	private Duration connectTimeout = Duration.of(30);
	private Duration timeout;
	private RetryCallback retryCallback;

	private Request(URI uri, HttpMethod method, Supplier<RByteTunnel> body) {
		this.uri = uri;
		this.method = method;
		this.body = body;
	}

	public static Request create(URI uri, HttpMethod method, Supplier<RByteTunnel> body) {
		return new Request(uri, method, body);
	}

	public static Request GET(URI uri) {
		return new Request(uri, HttpMethod.GET, null);
	}

	public static Request POST(URI uri, Supplier<RByteTunnel> body) {
		return new Request(uri, HttpMethod.POST, body);
	}

	public Request header(String name, String value) {
		headers.computeIfAbsent(name, k -> new ArrayList<>()).add(value);
		return this;
	}

	public Request parameter(String name, String value) {
		parameters.add(new String[] { name, value });
		return this;
	}

	/** A query parameter without value. */
	public Request parameter(String name) {
		parameters.add(new String[] { name, null });
		return this;
	}

	public Request proxy(ProxySettings proxy) {
		this.proxy = proxy;
		return this;
	}

	public Request connectTimeout(Duration connectTimeout) {
		this.connectTimeout = connectTimeout;
		return this;
	}

	public Request timeout(Duration timeout) {
		this.timeout = timeout;
		return this;
	}

	/** The length is taken from the body itself. */
	public Request contentLength(long length) {
		return this;
	}

	public Request retryCallback(RetryCallback retryCallback) {
		this.retryCallback = retryCallback;
		return this;
	}

	private URI fullUri() {
		if (parameters.isEmpty()) {
			return uri;
		}
		StringBuilder query = new StringBuilder(uri.getRawQuery() == null ? "" : uri.getRawQuery());
		for (String[] p : parameters) {
			if (query.length() > 0) {
				query.append('&');
			}
			query.append(URLEncoder.encode(p[0], StandardCharsets.UTF_8));
			if (p[1] != null) {
				query.append('=').append(URLEncoder.encode(p[1], StandardCharsets.UTF_8));
			}
		}
		String s = uri.toString();
		int q = s.indexOf('?');
		return URI.create((q < 0 ? s : s.substring(0, q)) + "?" + query);
	}

	/** A body from a pipe (written while the request is sent) is streamed; any other is read whole and sent with its length. */
	private HttpRequest toJdkRequest() {
		HttpRequest.BodyPublisher publisher = HttpRequest.BodyPublishers.noBody();
		if (body != null) {
			RByteTunnel tunnel = body.get();
			if (Pipe.isReadTunnel(tunnel)) {
				publisher = HttpRequest.BodyPublishers.ofInputStream(tunnel::asInputStream);
			} else {
				try (tunnel) {
					publisher = HttpRequest.BodyPublishers.ofByteArray(tunnel.readRemaining());
				} catch (IOException e) {
					throw new UncheckedIOException(e);
				}
			}
		}
		HttpRequest.Builder builder = HttpRequest.newBuilder(fullUri()).method(method.name(), publisher);
		if (timeout != null) {
			builder.timeout(timeout.toJdkDuration());
		}
		headers.forEach((name, values) -> values.forEach(v -> builder.header(name, v)));
		return builder.build();
	}

	/** Sends the request; a failure to connect fails the future with a ClientException. */
	public CompletableFuture<Response> send() {
		HttpClient client = HttpClient.newBuilder().connectTimeout(connectTimeout.toJdkDuration())
				.proxy(proxy.toProxySelector()).followRedirects(HttpClient.Redirect.NORMAL).build();
		return sendAttempt(client, 0);
	}

	private CompletableFuture<Response> sendAttempt(HttpClient client, int attempt) {
		return client.sendAsync(toJdkRequest(), HttpResponse.BodyHandlers.ofInputStream())
				.thenApply(r -> new Response(HttpStatus.of(r.statusCode()), new RHttpHeader(r.headers().map()), r.body(), r.uri()))
				.handle((response, failure) -> {
					if (failure == null && (!response.status().isError() || retryCallback == null
							|| !retryCallback.askForRetry(response.status(), null, attempt))) {
						return CompletableFuture.completedFuture(response);
					}
					if (failure != null) {
						ClientException e = ClientException.requestFailed(failure);
						if (retryCallback == null || !retryCallback.askForRetry(null, e, attempt)) {
							return CompletableFuture.<Response>failedFuture(e);
						}
					}
					if (response != null) {
						response.close();
					}
					return sendAttempt(client, attempt + 1);
				}).thenCompose(f -> f);
	}

	public Response sendAndWait() throws ClientException {
		try {
			return send().join();
		} catch (java.util.concurrent.CompletionException e) {
			throw ClientException.requestFailed(e.getCause());
		}
	}
}
