// Stand-in for the maker's library com.calnolio.http_actor: connects this process's stage to a remote stage over HTTP: each actor call is one POST of the Java-serialized call to the remote stage's path; the server side (listen) hands it to the addressed actor and answers with its written result.
package com.calnolio.http_actor;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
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
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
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

	/** One call as it is sent; a call without address only checks that the remote stage answers. */
	static final class StageCall implements Serializable {

		private static final long serialVersionUID = 1L;

		final ActorAddress address;
		final String operationId;
		final ArrayList<Object> arguments;
		final String avatarId;

		StageCall(ActorAddress address, String operationId, List<Object> arguments, String avatarId) {
			this.address = address;
			this.operationId = operationId;
			this.arguments = new ArrayList<>(arguments);
			this.avatarId = avatarId;
		}
	}

	/** The answer: the written result values, or the failure's reason and message. */
	static final class StageReply implements Serializable {

		private static final long serialVersionUID = 1L;

		final ArrayList<Object> values;
		final Failure.BasicReason failureReason;
		final String failureMessage;

		StageReply(List<Object> values, Failure failure) {
			this.values = values == null ? null : new ArrayList<>(values);
			this.failureReason = failure == null ? null : failure.reason();
			this.failureMessage = failure == null ? null : failure.message();
		}
	}

	private final URI uri;
	private final HttpClient client;
	private final String remoteStageAlias;
	private final Stage stage;
	private final ExceptionHandler exceptionHandler;
	private final ServerAuthenticator authenticator;
	private volatile boolean connected;
	private volatile boolean disconnected;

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
			reply = send(new StageCall(null, null, List.of(), null)).join();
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
	}

	/** Each call is a plain HTTP request, answered when the call is done (as with long polling). */
	public DuplexConnection.ConnectionType getConnectionType() {
		return isConnectedToRemoteStage() ? DuplexConnection.ConnectionType.LONG_POLLING : null;
	}

	@Override
	public Promise<List<Object>> call(ActorAddress address, String operationId, List<Object> arguments, Avatar callerAvatar) {
		PendingPromise<List<Object>> result = new PendingPromise<>();
		send(new StageCall(address, operationId, arguments, callerAvatar == null ? null : callerAvatar.avatarId()))
				.whenComplete((reply, failure) -> {
					if (failure != null) {
						ClientException exception = ClientException.requestFailed(failure);
						connected = false;
						if (exceptionHandler != null) {
							exceptionHandler.exceptionSendingMessages(exception);
						}
						result.fail(Failure.of(exception));
					} else if (reply.failureReason != null) {
						connected = true;
						result.fail(Failure.ofReason(reply.failureReason, reply.failureMessage));
					} else {
						connected = true;
						result.ok(reply.values);
					}
				});
		return result;
	}

	private CompletableFuture<StageReply> send(StageCall call) {
		byte[] body;
		try {
			body = serialize(call);
		} catch (IOException e) {
			return CompletableFuture.failedFuture(e);
		}
		return post(body, true).thenApply(response -> {
			if (response.statusCode() == 401 || response.statusCode() == 403) {
				throw new ClientException(ClientException.Reason.AUTHENTICATION_FAILED, "the remote stage refused the session (HTTP " + response.statusCode() + ")");
			}
			if (response.statusCode() != 200) {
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
			if (response.statusCode() == 401 && answerChallenge && authenticator != null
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

	static Object deserialize(byte[] bytes) throws IOException, ClassNotFoundException {
		try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes))) {
			return in.readObject();
		}
	}

	/** The server side: runs each posted call on the addressed actor and answers with its outcome. */
	private static final class StageServlet extends HttpServlet {

		private static final long serialVersionUID = 1L;

		private final transient Supplier<Stage> stage;

		StageServlet(Supplier<Stage> stage) {
			this.stage = stage;
		}

		@Override
		protected void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException {
			StageCall call;
			try (ObjectInputStream in = new ObjectInputStream(request.getInputStream())) {
				call = (StageCall) in.readObject();
			} catch (ClassNotFoundException | ClassCastException e) {
				response.sendError(HttpServletResponse.SC_BAD_REQUEST, "no stage call");
				return;
			}
			StageReply reply = call.address == null ? new StageReply(List.of(), null) : execute(call);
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

		/** Waits for the actor's outcome; the caller's avatar is the current one while the operation starts. */
		private StageReply execute(StageCall call) {
			stage.get();
			Actor actor = Stage.lookup(call.address);
			if (actor == null) {
				return new StageReply(null, Failure.ofReason(Failure.BasicReason.NOT_FOUND, "no actor at " + call.address));
			}
			Avatar avatar = call.avatarId == null ? null : Avatar.builder(call.avatarId).build();
			Result<List<Object>> result = actor.invoke(call.operationId, call.arguments, avatar).await(Long.MAX_VALUE);
			return result.isFailed() ? new StageReply(null, result.failure()) : new StageReply(result.value(), null);
		}
	}
}
