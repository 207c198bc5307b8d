// Stand-in for the maker's library com.calnolio.http: the frames a duplex connection carries (a message, or a tunnel as open, data and end frames) and their hand-over to a MessageReceiver.
package com.calnolio.http.duplex;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.Arrays;

import com.calnolio.base.io.bytes.RByteTunnel;
import com.calnolio.base.io.pipe.Pipe;

final class DuplexFrames {

	static final byte MESSAGE = 0;
	static final byte TUNNEL_OPEN = 1;
	static final byte TUNNEL_DATA = 2;
	static final byte TUNNEL_END = 3;
	/** The most bytes of a tunnel in one frame. */
	static final int CHUNK = 32 * 1024;
	/** The largest frame a WebSocket takes. */
	static final int MAX_FRAME = 64 * 1024 * 1024;

	private static final byte[] EMPTY = new byte[0];

	/** Where frames go: a WebSocket or the stream of a request or response. */
	interface FrameSink {
		void send(byte type, byte[] data, int offset, int length) throws IOException;
	}

	private DuplexFrames() {
	}

	/** Sends the tunnel's remaining bytes as an open frame, data frames and an end frame; closes the tunnel. */
	static void sendTunnel(RByteTunnel tunnel, FrameSink sink) throws IOException {
		sink.send(TUNNEL_OPEN, EMPTY, 0, 0);
		byte[] buffer = new byte[CHUNK];
		try (tunnel) {
			for (int n; (n = tunnel.read(buffer, 0, buffer.length)) >= 0;) {
				if (n > 0) {
					sink.send(TUNNEL_DATA, buffer, 0, n);
				}
			}
		}
		sink.send(TUNNEL_END, EMPTY, 0, 0);
	}

	/** A frame on a stream: type, length, bytes. */
	static void write(DataOutputStream out, byte type, byte[] data, int offset, int length) throws IOException {
		out.writeByte(type);
		out.writeInt(length);
		out.write(data, offset, length);
	}

	/** Reads one frame from the stream and hands it to the dispatcher; false at the end of the stream. */
	static boolean read(DataInputStream in, Dispatcher dispatcher) throws IOException {
		int type = in.read();
		if (type < 0) {
			return false;
		}
		int length = in.readInt();
		if (length < 0 || length > MAX_FRAME) {
			throw new EOFException("bad duplex frame length " + length);
		}
		byte[] data = new byte[length];
		in.readFully(data);
		dispatcher.accept((byte) type, data, 0, length);
		return true;
	}

	/** Turns the frames of one direction into calls of the receiver; a tunnel's bytes go through a pipe to the receiver's reader. */
	static final class Dispatcher {

		private final MessageReceiver receiver;
		private Pipe pipe;

		Dispatcher(MessageReceiver receiver) {
			this.receiver = receiver;
		}

		synchronized void accept(byte type, byte[] data, int offset, int length) {
			switch (type) {
				case MESSAGE:
					receiver.byteArrayReceived(Arrays.copyOfRange(data, offset, offset + length));
					break;
				case TUNNEL_OPEN:
					endTunnel();
					pipe = Pipe.of(4 * CHUNK);
					receiver.tunnelOpened(pipe.readTunnel());
					break;
				case TUNNEL_DATA:
					if (pipe != null) {
						try {
							pipe.writeTunnel().write(data, offset, length);
						} catch (IOException e) {
							// the reader stopped: the rest of this tunnel is dropped
							pipe = null;
						}
					}
					break;
				case TUNNEL_END:
					endTunnel();
					break;
				default:
					break;
			}
		}

		/** Ends a tunnel that is still open (the connection ended). */
		synchronized void endTunnel() {
			if (pipe != null) {
				try {
					pipe.writeTunnel().close();
				} catch (IOException e) {
					// a pipe's close does not fail
				}
				pipe = null;
			}
		}
	}
}
