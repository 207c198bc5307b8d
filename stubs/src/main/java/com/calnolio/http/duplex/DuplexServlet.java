// Stand-in for the maker's library com.calnolio.http: serves the duplex connections of a path: a WebSocket upgrade, or long polling (POST connects or carries the client's frames, GET waits for the server's).
package com.calnolio.http.duplex;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.websocket.servlet.WebSocketServlet;
import org.eclipse.jetty.websocket.servlet.WebSocketServletFactory;

import com.calnolio.base.io.bytes.RByteTunnel;

public class DuplexServlet extends WebSocketServlet {

	private static final long serialVersionUID = 1L;
	/** How long a poll waits for the server's frames. */
	static final long POLL_WAIT_MS = 15_000;
	/** A long-polling connection without a poll this long is dropped. */
	private static final long STALE_MS = 60_000;
	/** The most bytes of frames in one poll's answer. */
	private static final int POLL_MAX_BYTES = 1024 * 1024;

	private final transient DuplexConnectionHandler handler;
	private final transient Map<String, PollingConnection> pollingConnections = new ConcurrentHashMap<>();

	DuplexServlet(DuplexConnectionHandler handler) {
		this.handler = handler;
	}

	@Override
	public void configure(WebSocketServletFactory factory) {
		factory.getPolicy().setMaxBinaryMessageSize(DuplexFrames.MAX_FRAME);
		factory.setCreator((request, response) -> new DuplexSocket(handler));
	}

	/** Without an id: connects and answers the new connection's id. With one: hands the body's frames to the connection's receiver. */
	@Override
	protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws IOException {
		String id = req.getParameter("id");
		if (id == null) {
			dropStale();
			PollingConnection connection = new PollingConnection();
			pollingConnections.put(connection.id, connection);
			connection.dispatcher = new DuplexFrames.Dispatcher(handler.onConnect(connection, connection.id));
			resp.setContentType("text/plain");
			resp.getOutputStream().write(connection.id.getBytes(StandardCharsets.UTF_8));
			return;
		}
		PollingConnection connection = pollingConnections.get(id);
		if (connection == null) {
			resp.sendError(HttpServletResponse.SC_GONE);
			return;
		}
		if (req.getParameter("close") != null) {
			disconnect(connection);
			resp.setStatus(HttpServletResponse.SC_NO_CONTENT);
			return;
		}
		DataInputStream in = new DataInputStream(new BufferedInputStream(req.getInputStream()));
		synchronized (connection.dispatcher) {
			while (DuplexFrames.read(in, connection.dispatcher)) {
				connection.touch();
			}
		}
		resp.setStatus(HttpServletResponse.SC_NO_CONTENT);
	}

	/** A poll: answers the server's frames as soon as there are some, or nothing after a while. */
	@Override
	protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException {
		String id = req.getParameter("id");
		PollingConnection connection = id == null ? null : pollingConnections.get(id);
		if (connection == null) {
			resp.sendError(HttpServletResponse.SC_GONE);
			return;
		}
		connection.touch();
		resp.setContentType("application/octet-stream");
		OutputStream out = resp.getOutputStream();
		for (byte[] frame : connection.take()) {
			out.write(frame);
		}
		connection.touch();
	}

	private void dropStale() {
		long now = System.currentTimeMillis();
		for (Iterator<PollingConnection> it = pollingConnections.values().iterator(); it.hasNext();) {
			PollingConnection connection = it.next();
			if (now - connection.lastSeen > STALE_MS) {
				disconnect(connection);
			}
		}
	}

	private void disconnect(PollingConnection connection) {
		if (pollingConnections.remove(connection.id) != null) {
			connection.dispatcher.endTunnel();
			handler.onDisconnect(connection.id);
		}
	}

	/** The server's end of a long-polling connection: what it sends waits in a queue for the next poll. */
	private static final class PollingConnection implements MessageSender {

		private final String id = UUID.randomUUID().toString();
		private final ArrayDeque<byte[]> queue = new ArrayDeque<>();
		/** Keeps a tunnel's frames together. */
		private final Object sendLock = new Object();
		private DuplexFrames.Dispatcher dispatcher;
		private volatile long lastSeen = System.currentTimeMillis();

		void touch() {
			lastSeen = System.currentTimeMillis();
		}

		private synchronized void enqueue(byte type, byte[] data, int offset, int length) throws IOException {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream(length + 5);
			DuplexFrames.write(new DataOutputStream(bytes), type, data, offset, length);
			queue.add(bytes.toByteArray());
			notifyAll();
		}

		/** Waits for frames and takes them out of the queue (up to a limit of bytes). */
		synchronized ArrayDeque<byte[]> take() throws IOException {
			long end = System.currentTimeMillis() + POLL_WAIT_MS;
			for (long left; queue.isEmpty() && (left = end - System.currentTimeMillis()) > 0;) {
				try {
					wait(left);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
					break;
				}
			}
			ArrayDeque<byte[]> frames = new ArrayDeque<>();
			for (int size = 0; !queue.isEmpty() && (frames.isEmpty() || size + queue.peek().length <= POLL_MAX_BYTES);) {
				size += queue.peek().length;
				frames.add(queue.poll());
			}
			return frames;
		}

		@Override
		public void sendMessage(byte[] message) {
			try {
				synchronized (sendLock) {
					enqueue(DuplexFrames.MESSAGE, message, 0, message.length);
				}
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		}

		@Override
		public void sendMessage(RByteTunnel message) {
			try {
				synchronized (sendLock) {
					DuplexFrames.sendTunnel(message, this::enqueue);
				}
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		}
	}
}
