// Stand-in for the maker's library com.calnolio.http: one end of a duplex connection over a Jetty WebSocket (a frame per binary message), for the client and the server.
package com.calnolio.http.duplex;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;
import java.util.UUID;

import org.eclipse.jetty.websocket.api.Session;
import org.eclipse.jetty.websocket.api.WebSocketListener;

import com.calnolio.base.io.bytes.RByteTunnel;

final class DuplexSocket implements WebSocketListener, MessageSender {

	private final DuplexConnectionHandler handler;
	private final String id = UUID.randomUUID().toString();
	private volatile Session session;
	private DuplexFrames.Dispatcher dispatcher;

	DuplexSocket(DuplexConnectionHandler handler) {
		this.handler = handler;
	}

	@Override
	public void onWebSocketConnect(Session session) {
		this.session = session;
		session.getPolicy().setMaxBinaryMessageSize(DuplexFrames.MAX_FRAME);
		dispatcher = new DuplexFrames.Dispatcher(handler.onConnect(this, id));
	}

	@Override
	public void onWebSocketBinary(byte[] payload, int offset, int length) {
		if (length > 0) {
			dispatcher.accept(payload[offset], payload, offset + 1, length - 1);
		}
	}

	@Override
	public void onWebSocketText(String message) {
		// only binary frames are sent
	}

	@Override
	public void onWebSocketClose(int statusCode, String reason) {
		if (dispatcher != null) {
			dispatcher.endTunnel();
			handler.onDisconnect(id);
		}
	}

	@Override
	public void onWebSocketError(Throwable cause) {
		// onWebSocketClose follows
	}

	private synchronized void sendFrame(byte type, byte[] data, int offset, int length) throws IOException {
		ByteBuffer frame = ByteBuffer.allocate(length + 1);
		frame.put(type).put(data, offset, length).flip();
		session.getRemote().sendBytes(frame);
	}

	@Override
	public void sendMessage(byte[] message) {
		try {
			sendFrame(DuplexFrames.MESSAGE, message, 0, message.length);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	@Override
	public synchronized void sendMessage(RByteTunnel message) {
		try {
			DuplexFrames.sendTunnel(message, this::sendFrame);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
