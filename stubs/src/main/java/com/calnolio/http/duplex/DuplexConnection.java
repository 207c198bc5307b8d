// Stand-in for the maker's library com.calnolio.http: a two-way message connection to a server path, over a WebSocket or by long polling (see DuplexServlet for the server's end).
package com.calnolio.http.duplex;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.eclipse.jetty.util.ssl.SslContextFactory;
import org.eclipse.jetty.websocket.client.ClientUpgradeRequest;
import org.eclipse.jetty.websocket.client.WebSocketClient;

import com.calnolio.base.collection.list.RList;
import com.calnolio.base.io.bytes.RByteTunnel;
import com.calnolio.base.io.pipe.Pipe;
import com.calnolio.http.HttpMethod;
import com.calnolio.http.RHttpHeader;
import com.calnolio.http.authentication.ServerAuthenticator;
import com.calnolio.http.client.ClientException;

public class DuplexConnection {

	/** How the two sides exchange messages; PREFERRED tries a WebSocket first, then long polling. */
	public enum ConnectionType {
		WEB_SOCKETS, LONG_POLLING, PREFERRED
	}

	private static final long CONNECT_TIMEOUT_MS = 10_000;
	/** A long-polling connection without a frame either way this long ends, as an idle WebSocket does. */
	private static final long IDLE_MS = 5 * 60_000;
	private static WebSocketClient webSocketClient;

	private final MessageSender messageSender;

	private DuplexConnection(MessageSender messageSender) {
		this.messageSender = messageSender;
	}

	/** The server side of the connections of a path: a servlet that serves them with the handler. */
	public static DuplexConnectionFactory listen(DuplexConnectionHandler handler) {
		return new DuplexConnectionFactory(new DuplexServlet(handler));
	}

	public static Builder create(String host, int port, String path, boolean ssl) {
		return new Builder(host, port, path, ssl);
	}

	public MessageSender getMessageSender() {
		return messageSender;
	}

	private static synchronized WebSocketClient webSocketClient() throws Exception {
		if (webSocketClient == null) {
			WebSocketClient client = new WebSocketClient(new SslContextFactory.Client());
			client.setDaemon(true);
			client.getPolicy().setMaxBinaryMessageSize(DuplexFrames.MAX_FRAME);
			client.start();
			webSocketClient = client;
		}
		return webSocketClient;
	}

	/** Where and how a connection is made. */
	public static final class Builder {

		private final String host;
		private final int port;
		private final String path;
		private final boolean ssl;
		private ServerAuthenticator authenticator;
		private ConnectionType connectionType = ConnectionType.PREFERRED;

		private Builder(String host, int port, String path, boolean ssl) {
			this.host = host;
			this.port = port;
			this.path = path;
			this.ssl = ssl;
		}

		public Builder authenticate(ServerAuthenticator authenticator) {
			this.authenticator = authenticator;
			return this;
		}

		public Builder connectionType(ConnectionType connectionType) {
			this.connectionType = connectionType;
			return this;
		}

		public DuplexConnection connect(DuplexConnectionHandler handler) throws ClientException {
			switch (connectionType) {
				case WEB_SOCKETS:
					return connectWebSocket(handler);
				case LONG_POLLING:
					return connectLongPolling(handler);
				default:
					try {
						return connectWebSocket(handler);
					} catch (ClientException e) {
						return connectLongPolling(handler);
					}
			}
		}

		private DuplexConnection connectWebSocket(DuplexConnectionHandler handler) throws ClientException {
			URI uri = uri(ssl ? "wss" : "ws", null);
			ClientUpgradeRequest request = new ClientUpgradeRequest();
			for (Map.Entry<String, List<String>> header : headers(HttpMethod.GET, uri).entrySet()) {
				request.setHeader(header.getKey(), header.getValue());
			}
			DuplexSocket socket = new DuplexSocket(handler);
			try {
				webSocketClient().connect(socket, uri, request).get(CONNECT_TIMEOUT_MS, TimeUnit.MILLISECONDS);
			} catch (Exception e) {
				throw new ClientException(ClientException.Reason.CONNECT_FAILED, "no WebSocket to " + uri + ": " + e, e);
			}
			return new DuplexConnection(socket);
		}

		private DuplexConnection connectLongPolling(DuplexConnectionHandler handler) throws ClientException {
			HttpClient client = HttpClient.newBuilder().connectTimeout(java.time.Duration.ofMillis(CONNECT_TIMEOUT_MS)).build();
			URI uri = uri(ssl ? "https" : "http", null);
			HttpResponse<String> response;
			try {
				response = client.send(request(uri, HttpMethod.POST).POST(HttpRequest.BodyPublishers.noBody()).build(),
						HttpResponse.BodyHandlers.ofString());
				if (response.statusCode() == HttpURLConnection.HTTP_UNAUTHORIZED && authenticator != null
						&& authenticator.startAuthentication(new RHttpHeader(response.headers().map()))) {
					response = client.send(request(uri, HttpMethod.POST).POST(HttpRequest.BodyPublishers.noBody()).build(),
							HttpResponse.BodyHandlers.ofString());
				}
			} catch (IOException e) {
				throw new ClientException(ClientException.Reason.CONNECT_FAILED, "no long-polling connection to " + uri + ": " + e, e);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				throw new ClientException(ClientException.Reason.CONNECT_FAILED, "interrupted connecting to " + uri, e);
			}
			if (response.statusCode() == HttpURLConnection.HTTP_UNAUTHORIZED) {
				throw new ClientException(ClientException.Reason.AUTHENTICATION_FAILED, "the server refused the login for " + uri);
			}
			if (response.statusCode() != HttpURLConnection.HTTP_OK) {
				throw new ClientException(ClientException.Reason.CONNECT_FAILED,
						"no long-polling connection to " + uri + ": HTTP " + response.statusCode());
			}
			PollingClient polling = new PollingClient(client, response.body().trim(), handler);
			polling.start();
			return new DuplexConnection(polling);
		}

		private URI uri(String scheme, String query) {
			StringBuilder text = new StringBuilder(scheme).append("://").append(host).append(':').append(port).append('/').append(path);
			char separator = '?';
			if (authenticator != null) {
				URI plain = URI.create(text.toString());
				for (Map.Entry<String, RList<String>> parameter : authenticator.getAuthQueryParameters(HttpMethod.GET, plain).asJdkMap().entrySet()) {
					for (String value : parameter.getValue()) {
						text.append(separator).append(URLEncoder.encode(parameter.getKey(), StandardCharsets.UTF_8)).append('=')
								.append(URLEncoder.encode(value, StandardCharsets.UTF_8));
						separator = '&';
					}
				}
			}
			if (query != null) {
				text.append(separator).append(query);
			}
			return URI.create(text.toString());
		}

		private Map<String, List<String>> headers(HttpMethod method, URI uri) {
			Map<String, List<String>> headers = new java.util.LinkedHashMap<>();
			if (authenticator != null) {
				for (Map.Entry<String, RList<String>> header : authenticator.getAuthHeaders(method, uri).asJdkMap().entrySet()) {
					List<String> values = new ArrayList<>();
					header.getValue().forEach(values::add);
					headers.put(header.getKey(), values);
				}
			}
			return headers;
		}

		private HttpRequest.Builder request(URI uri, HttpMethod method) {
			HttpRequest.Builder request = HttpRequest.newBuilder(uri);
			headers(method, uri).forEach((name, values) -> values.forEach(value -> request.header(name, value)));
			return request;
		}

		/** The client's end of a long-polling connection: a thread polls for the server's frames; a send posts frames. */
		private final class PollingClient implements MessageSender {

			private final HttpClient client;
			private final String id;
			private final DuplexConnectionHandler handler;
			private final DuplexFrames.Dispatcher dispatcher;
			private volatile boolean closed;
			private volatile long lastActivity = System.currentTimeMillis();

			PollingClient(HttpClient client, String id, DuplexConnectionHandler handler) {
				this.client = client;
				this.id = id;
				this.handler = handler;
				this.dispatcher = new DuplexFrames.Dispatcher(handler.onConnect(this, id));
			}

			private URI uri(String query) {
				return Builder.this.uri(ssl ? "https" : "http", "id=" + URLEncoder.encode(id, StandardCharsets.UTF_8) + (query == null ? "" : "&" + query));
			}

			void start() {
				Thread thread = new Thread(this::poll, "duplex long polling " + id);
				thread.setDaemon(true);
				thread.start();
			}

			/** Polls until the connection is closed or the server no longer knows it. */
			private void poll() {
				int failures = 0;
				while (!closed && failures < 3 && System.currentTimeMillis() - lastActivity < IDLE_MS) {
					try {
						URI uri = uri(null);
						HttpResponse<InputStream> response = client.send(request(uri, HttpMethod.GET)
								.timeout(java.time.Duration.ofMillis(DuplexServlet.POLL_WAIT_MS + 30_000)).GET().build(),
								HttpResponse.BodyHandlers.ofInputStream());
						try (DataInputStream in = new DataInputStream(response.body())) {
							if (response.statusCode() != HttpURLConnection.HTTP_OK) {
								break;
							}
							while (DuplexFrames.read(in, dispatcher)) {
								lastActivity = System.currentTimeMillis();
							}
						}
						failures = 0;
					} catch (IOException e) {
						failures++;
						sleep();
					} catch (InterruptedException e) {
						break;
					}
				}
				close();
				dispatcher.endTunnel();
				handler.onDisconnect(id);
			}

			private void sleep() {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
			}

			void close() {
				if (!closed) {
					closed = true;
					client.sendAsync(request(uri("close=1"), HttpMethod.POST).POST(HttpRequest.BodyPublishers.noBody()).build(),
							HttpResponse.BodyHandlers.discarding());
				}
			}

			private void post(HttpRequest.BodyPublisher body) throws IOException {
				lastActivity = System.currentTimeMillis();
				try {
					HttpResponse<Void> response = client.send(request(uri(null), HttpMethod.POST).POST(body).build(),
							HttpResponse.BodyHandlers.discarding());
					lastActivity = System.currentTimeMillis();
					if (response.statusCode() / 100 != 2) {
						throw new IOException("the server refused the message: HTTP " + response.statusCode());
					}
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
					throw new IOException("interrupted while sending", e);
				}
			}

			@Override
			public synchronized void sendMessage(byte[] message) {
				try {
					ByteArrayOutputStream bytes = new ByteArrayOutputStream(message.length + 5);
					DuplexFrames.write(new DataOutputStream(bytes), DuplexFrames.MESSAGE, message, 0, message.length);
					post(HttpRequest.BodyPublishers.ofByteArray(bytes.toByteArray()));
				} catch (IOException e) {
					throw new UncheckedIOException(e);
				}
			}

			/** Streams the tunnel's frames in the body of one request: a thread writes them into a pipe that the request reads. */
			@Override
			public synchronized void sendMessage(RByteTunnel message) {
				Pipe pipe = Pipe.of(4 * DuplexFrames.CHUNK);
				Thread writer = new Thread(() -> {
					try (DataOutputStream out = new DataOutputStream(pipe.writeTunnel().asOutputStream())) {
						DuplexFrames.sendTunnel(message, (type, data, offset, length) -> DuplexFrames.write(out, type, data, offset, length));
					} catch (IOException e) {
						// the request ended early; post reports it
					}
				}, "duplex upload " + id);
				writer.setDaemon(true);
				writer.start();
				try (InputStream body = pipe.readTunnel().asInputStream()) {
					post(HttpRequest.BodyPublishers.ofInputStream(() -> body));
				} catch (IOException e) {
					throw new UncheckedIOException(e);
				}
			}
		}
	}
}
