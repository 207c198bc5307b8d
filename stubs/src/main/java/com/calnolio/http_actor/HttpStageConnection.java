// Stand-in for the maker's library com.calnolio.http_actor: connects this process's stage to a remote stage over HTTP: each actor call is one POST of the Java-serialized call to the remote stage's path, answered with the actor's written result; the remote actors' events are fetched by long polling.
package com.calnolio.http_actor;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import java.util.function.Supplier;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import com.calnolio.actor.Actor;
import com.calnolio.actor.ActorAddress;
import com.calnolio.actor.Avatar;
import com.calnolio.actor.async.Failure;
import com.calnolio.actor.async.PendingPromise;
import com.calnolio.actor.async.Promise;
import com.calnolio.actor.async.Result;
import com.calnolio.actor_stage.Stage;
import com.calnolio.base.collection.list.RList;
import com.calnolio.base.collection.map.RMap;
import com.calnolio.http.HttpMethod;
import com.calnolio.http.RHttpHeader;
import com.calnolio.http.authentication.ServerAuthenticator;
import com.calnolio.http.client.ClientException;
import com.calnolio.http.duplex.DuplexConnection;
import com.calnolio.http.duplex.DuplexConnectionFactory;
import com.calnolio.http.websocket.ExceptionHandler;

public class HttpStageConnection implements Stage.RemoteStage {

	private static final String CONTENT_TYPE = "application/x-java-serialized-object";
	private static final Duration CONNECT_TIMEOUT = Duration.ofSeconds(30);
	/** How long the server holds a poll open while there are no events. */
	private static final long POLL_WAIT_MS = 20_000;

	/** What a request asks of the remote stage. */
	enum Kind {
		PING, CALL, SUBSCRIBE, UNSUBSCRIBE, POLL, CLOSE
	}

	/** One request as it is sent. */
	static final class StageCall implements Serializable {

		private static final long serialVersionUID = 1L;

		final Kind kind;
		final String connectionId;
		final ActorAddress address;
		/** The operation, or the event of a (un)subscription. */
		final String operationId;
		final ArrayList<Object> arguments;
		final String avatarId;

		StageCall(Kind kind, String connectionId, ActorAddress address, String operationId, List<Object> arguments, String avatarId) {
			this.kind = kind;
			this.connectionId = connectionId;
			this.address = address;
			this.operationId = operationId;
			this.arguments = new ArrayList<>(arguments);
			this.avatarId = avatarId;
		}
	}

	/** An event of a remote actor, under the key of its subscription. */
	static final class StageEvent implements Serializable {

		private static final long serialVersionUID = 1L;

		final String key;
		final Object value;

		StageEvent(String key, Object value) {
			this.key = key;
			this.value = value;
		}
	}

	/** The answer: the written result values (or the polled events), or the failure's reason and message. */
	static final class StageReply implements Serializable {

		private static final long serialVersionUID = 1L;

		final ArrayList<Object> values;
		final Failure.BasicReason failureReason;
		final String failureMessage;

		StageReply(List<?> values, Failure failure) {
			this.values = values == null ? null : new ArrayList<>(values);
			this.failureReason = failure == null ? null : failure.reason();
			this.failureMessage = failure == null ? null : failure.message();
		}
	}

	private final String connectionId = UUID.randomUUID().toString();
	private final URI uri;
	private final HttpClient client;
	private final String remoteStageAlias;
	private final Stage stage;
	private final ExceptionHandler exceptionHandler;
	private final ServerAuthenticator authenticator;
	private final Map<String, List<Consumer<Object>>> subscriptions = new ConcurrentHashMap<>();
	private volatile boolean connected;
	private volatile boolean disconnected;
	private Thread poller;

	HttpStageConnection(HttpStageConnectionBuilder builder) {
		this.uri = URI.create((builder.ssl ? "https" : "http") + "://" + builder.host + ":" + builder.port + "/" + builder.path);
		this.client = HttpClient.newBuilder().connectTimeout(CONNECT_TIMEOUT).proxy(builder.proxySettings.toProxySelector()).build();
		this.remoteStageAlias = builder.remoteStageAlias;
		this.stage = builder.stage.get();
		this.exceptionHandler = builder.exceptionHandler;
		this.authenticator = builder.authenticator;
	}

	public static HttpStageConnectionBuilder create(String host, int port, String path, boolean ssl, Supplier<Stage> stage) {
		return new HttpStageConnectionBuilder(host, port, path, ssl, stage);
	}

	/**
	 * The factory of the stage connections that remote stages open to this one over HTTP: a servlet that runs
	 * each posted call on the addressed actor of this process. The sessions are those of the server (the path's
	 * authenticator checks them); the callback is kept for remote stages asking for one.
	 */
	public static DuplexConnectionFactory listen(SessionHandlerCallback callback, Supplier<Stage> stage) {
		return new DuplexConnectionFactory(new StageServlet(stage));
	}

	/** Checks that the remote stage answers, then takes the calls to its alias. */
	void open() throws ClientException {
		StageReply reply;
		try {
			reply = send(request(Kind.PING, null, null, List.of(), null)).join();
		} catch (CompletionException e) {
			throw ClientException.requestFailed(e);
		}
		if (reply.failureReason != null) {
			throw new ClientException(ClientException.Reason.CONNECT_FAILED, reply.failureMessage);
		}
		connected = true;
		if (remoteStageAlias != null) {
			stage.connectRemoteStage(remoteStageAlias, this);
		}
	}

	public boolean isConnectedToRemoteStage() {
		return connected && !disconnected;
	}

	public void disconnect() {
		disconnected = true;
		connected = false;
		if (remoteStageAlias != null) {
			stage.disconnectRemoteStage(remoteStageAlias, this);
		}
		subscriptions.clear();
		send(request(Kind.CLOSE, null, null, List.of(), null));
	}

	/** Each call is a plain HTTP request, and events come by polling (long polling). */
	public DuplexConnection.ConnectionType getConnectionType() {
		return isConnectedToRemoteStage() ? DuplexConnection.ConnectionType.LONG_POLLING : null;
	}

	@Override
	public Promise<List<Object>> call(ActorAddress address, String operationId, List<Object> arguments, Avatar callerAvatar) {
		return promise(send(request(Kind.CALL, address, operationId, arguments, callerAvatar)), true);
	}

	@Override
	public Promise<Void> addEventListener(ActorAddress address, String eventId, Consumer<Object> listener) {
		String key = address.path() + "#" + eventId;
		List<Consumer<Object>> listeners = subscriptions.computeIfAbsent(key, k -> new CopyOnWriteArrayList<>());
		listeners.add(listener);
		startPolling();
		if (listeners.size() > 1) {
			return Promise.okVoid();
		}
		return promise(send(request(Kind.SUBSCRIBE, address, eventId, List.of(), null)), true).thenMap(values -> (Void) null);
	}

	@Override
	public Promise<Void> removeEventListener(ActorAddress address, String eventId, Consumer<Object> listener) {
		String key = address.path() + "#" + eventId;
		List<Consumer<Object>> listeners = subscriptions.get(key);
		if (listeners == null || !listeners.remove(listener) || !listeners.isEmpty()) {
			return Promise.okVoid();
		}
		subscriptions.remove(key, listeners);
		return promise(send(request(Kind.UNSUBSCRIBE, address, eventId, List.of(), null)), false).thenMap(values -> (Void) null);
	}

	private StageCall request(Kind kind, ActorAddress address, String operationId, List<Object> arguments, Avatar callerAvatar) {
		return new StageCall(kind, connectionId, address, operationId, arguments, callerAvatar == null ? null : callerAvatar.avatarId());
	}

	/**
	 * The reply's values; a request that could not be sent is told to the exception handler (the promise fails even if
	 * the handler throws), a refused session as a reconnect that failed: the handler logs the client out to the login,
	 * and the call ends with the session, neither answered nor failed.
	 */
	private Promise<List<Object>> promise(CompletableFuture<StageReply> reply, boolean tellHandler) {
		PendingPromise<List<Object>> result = new PendingPromise<>();
		reply.whenComplete((answer, failure) -> {
			if (failure != null) {
				ClientException exception = ClientException.requestFailed(failure);
				connected = false;
				if (tellHandler && exceptionHandler != null && exception.getReason() == ClientException.Reason.AUTHENTICATION_FAILED) {
					exceptionHandler.exceptionReconnecting(exception);
					return;
				}
				try {
					if (tellHandler && exceptionHandler != null) {
						exceptionHandler.exceptionSendingMessages(exception);
					}
				} finally {
					result.fail(Failure.of(exception));
				}
			} else if (answer.failureReason != null) {
				connected = true;
				result.fail(Failure.ofReason(answer.failureReason, answer.failureMessage));
			} else {
				connected = true;
				result.ok(answer.values);
			}
		});
		return result;
	}

	/** Polls the events while there are subscriptions; ends when the session is refused or on disconnect. */
	private synchronized void startPolling() {
		if (poller != null && poller.isAlive()) {
			return;
		}
		poller = new Thread(() -> {
			while (!disconnected && !subscriptions.isEmpty()) {
				try {
					StageReply reply = send(request(Kind.POLL, null, null, List.of(), null)).join();
					connected = true;
					for (Object value : reply.values == null ? List.of() : reply.values) {
						StageEvent event = (StageEvent) value;
						subscriptions.getOrDefault(event.key, List.of()).forEach(listener -> listener.accept(event.value));
					}
				} catch (CompletionException e) {
					ClientException exception = ClientException.requestFailed(e);
					connected = false;
					if (exception.getReason() == ClientException.Reason.AUTHENTICATION_FAILED || disconnected) {
						return;
					}
					if (exceptionHandler != null) {
						exceptionHandler.exceptionReadingMessages(exception);
					}
					try {
						Thread.sleep(1000);
					} catch (InterruptedException interrupted) {
						return;
					}
				}
			}
		}, "stage connection " + uri + " events");
		poller.setDaemon(true);
		poller.start();
	}

	private CompletableFuture<StageReply> send(StageCall call) {
		byte[] body;
		try {
			body = serialize(call);
		} catch (IOException e) {
			return CompletableFuture.failedFuture(e);
		}
		return post(body, true).thenApply(response -> {
			if (response.statusCode() == HttpServletResponse.SC_UNAUTHORIZED || response.statusCode() == HttpServletResponse.SC_FORBIDDEN) {
				throw new ClientException(ClientException.Reason.AUTHENTICATION_FAILED, "the remote stage refused the session (HTTP " + response.statusCode() + ")");
			}
			if (response.statusCode() != HttpServletResponse.SC_OK) {
				throw new ClientException(ClientException.Reason.CONNECT_FAILED, "the remote stage answered HTTP " + response.statusCode());
			}
			try {
				return (StageReply) deserialize(response.body());
			} catch (IOException | ClassNotFoundException | ClassCastException e) {
				throw new ClientException("unreadable answer of the remote stage", e);
			}
		});
	}

	/** Posts the body with the authenticator's headers; a challenge the authenticator takes up is answered once. */
	private CompletableFuture<HttpResponse<byte[]>> post(byte[] body, boolean answerChallenge) {
		HttpRequest.Builder request = HttpRequest.newBuilder(authenticatedUri()).header("Content-Type", CONTENT_TYPE)
				.POST(HttpRequest.BodyPublishers.ofByteArray(body));
		if (authenticator != null) {
			for (Map.Entry<String, RList<String>> header : authenticator.getAuthHeaders(HttpMethod.POST, uri).asJdkMap().entrySet()) {
				header.getValue().forEach(value -> request.header(header.getKey(), value));
			}
		}
		return client.sendAsync(request.build(), HttpResponse.BodyHandlers.ofByteArray()).thenCompose(response -> {
			if (response.statusCode() == HttpServletResponse.SC_UNAUTHORIZED && answerChallenge && authenticator != null
					&& authenticator.startAuthentication(new RHttpHeader(response.headers().map()))) {
				return post(body, false);
			}
			return CompletableFuture.completedFuture(response);
		});
	}

	private URI authenticatedUri() {
		if (authenticator == null) {
			return uri;
		}
		RMap<String, RList<String>> parameters = authenticator.getAuthQueryParameters(HttpMethod.POST, uri);
		StringBuilder query = new StringBuilder();
		for (Map.Entry<String, RList<String>> parameter : parameters.asJdkMap().entrySet()) {
			for (String value : parameter.getValue()) {
				query.append(query.length() == 0 ? "?" : "&").append(URLEncoder.encode(parameter.getKey(), StandardCharsets.UTF_8))
						.append('=').append(URLEncoder.encode(value, StandardCharsets.UTF_8));
			}
		}
		return query.length() == 0 ? uri : URI.create(uri + query.toString());
	}

	static byte[] serialize(Object value) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
			out.writeObject(value);
		}
		return bytes.toByteArray();
	}

	/** The classes a call or reply from the other stage may hold, as for the project's messages; any other is refused. */
	private static final ObjectInputFilter PACKAGES = ObjectInputFilter.Config.createFilter(
			"java.**;javax.**;sun.util.calendar.ZoneInfo;com.calnolio.**;ln.**;calnolio.**;jvm.**;org.eclipse.collections.**;!*");
	private static final ObjectInputFilter FILTER = info -> info.serialClass() != null
			&& Throwable.class.isAssignableFrom(info.serialClass()) ? ObjectInputFilter.Status.ALLOWED : PACKAGES.checkInput(info);

	static Object deserialize(byte[] bytes) throws IOException, ClassNotFoundException {
		try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes))) {
			in.setObjectInputFilter(FILTER);
			return in.readObject();
		}
	}

	/** The server side of one connecting stage: its event queue and its subscriptions. */
	private static final class RemoteSide {

		final LinkedBlockingQueue<StageEvent> events = new LinkedBlockingQueue<>();
		final Map<String, Consumer<Object>> listeners = new ConcurrentHashMap<>();
		final Map<String, Actor> actors = new ConcurrentHashMap<>();
		volatile long lastSeen = System.currentTimeMillis();

		void close() {
			listeners.forEach((key, listener) -> {
				Actor actor = actors.remove(key);
				if (actor != null) {
					actor.removeEventListener(key.substring(key.indexOf('#') + 1), listener);
				}
			});
			listeners.clear();
		}
	}

	/** The server side: runs each posted request on the addressed actor and answers with its outcome. */
	private static final class StageServlet extends HttpServlet {

		private static final long serialVersionUID = 1L;
		/** A connecting stage that has not been heard of for this long is dropped with its subscriptions. */
		private static final long FORGET_AFTER_MS = 5 * 60_000;

		private final transient Supplier<Stage> stage;
		private final transient Map<String, RemoteSide> remoteSides = new ConcurrentHashMap<>();

		StageServlet(Supplier<Stage> stage) {
			this.stage = stage;
		}

		@Override
		protected void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException {
			StageCall call;
			try (ObjectInputStream in = new ObjectInputStream(request.getInputStream())) {
				in.setObjectInputFilter(FILTER);
				call = (StageCall) in.readObject();
			} catch (ClassNotFoundException | ClassCastException e) {
				response.sendError(HttpServletResponse.SC_BAD_REQUEST, "no stage call");
				return;
			}
			forgetSilentSides();
			StageReply reply = answer(call);
			byte[] body;
			try {
				body = serialize(reply);
			} catch (IOException e) {
				body = serialize(new StageReply(null, Failure.of(e)));
			}
			response.setStatus(HttpServletResponse.SC_OK);
			response.setContentType(CONTENT_TYPE);
			response.setContentLength(body.length);
			response.getOutputStream().write(body);
		}

		private StageReply answer(StageCall call) {
			RemoteSide side = call.kind == Kind.CLOSE ? remoteSides.remove(call.connectionId)
					: remoteSides.computeIfAbsent(call.connectionId, id -> new RemoteSide());
			if (side == null) {
				return new StageReply(List.of(), null);
			}
			side.lastSeen = System.currentTimeMillis();
			switch (call.kind) {
				case CALL:
					return execute(call);
				case SUBSCRIBE:
					return subscribe(side, call);
				case UNSUBSCRIBE:
					String key = call.address.path() + "#" + call.operationId;
					Consumer<Object> listener = side.listeners.remove(key);
					Actor actor = side.actors.remove(key);
					if (listener != null && actor != null) {
						actor.removeEventListener(call.operationId, listener);
					}
					return new StageReply(List.of(), null);
				case POLL:
					return new StageReply(poll(side), null);
				case CLOSE:
					side.close();
					return new StageReply(List.of(), null);
				default:
					return new StageReply(List.of(), null);
			}
		}

		/** Waits for the actor's outcome; the caller's avatar is the current one while the operation starts. */
		private StageReply execute(StageCall call) {
			Actor actor = lookup(call.address);
			if (actor == null) {
				return new StageReply(null, Failure.ofReason(Failure.BasicReason.NOT_FOUND, "no actor at " + call.address));
			}
			Avatar avatar = call.avatarId == null ? null : Avatar.builder(call.avatarId).build();
			Result<List<Object>> result = actor.invoke(call.operationId, call.arguments, avatar).await(Long.MAX_VALUE);
			return result.isFailed() ? new StageReply(null, result.failure()) : new StageReply(result.value(), null);
		}

		private StageReply subscribe(RemoteSide side, StageCall call) {
			Actor actor = lookup(call.address);
			if (actor == null) {
				return new StageReply(null, Failure.ofReason(Failure.BasicReason.NOT_FOUND, "no actor at " + call.address));
			}
			String key = call.address.path() + "#" + call.operationId;
			Consumer<Object> listener = value -> side.events.add(new StageEvent(key, value));
			if (side.listeners.putIfAbsent(key, listener) == null) {
				side.actors.put(key, actor);
				actor.addEventListener(call.operationId, listener);
			}
			return new StageReply(List.of(), null);
		}

		/** The events so far, waiting a while for the first. */
		private static List<StageEvent> poll(RemoteSide side) {
			List<StageEvent> events = new ArrayList<>();
			try {
				StageEvent first = side.events.poll(POLL_WAIT_MS, TimeUnit.MILLISECONDS);
				if (first != null) {
					events.add(first);
					side.events.drainTo(events);
				}
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			return events;
		}

		private Actor lookup(ActorAddress address) {
			stage.get();
			return Stage.lookup(address);
		}

		private void forgetSilentSides() {
			long now = System.currentTimeMillis();
			remoteSides.entrySet().removeIf(entry -> {
				boolean silent = now - entry.getValue().lastSeen > FORGET_AFTER_MS;
				if (silent) {
					entry.getValue().close();
				}
				return silent;
			});
		}
	}
}
