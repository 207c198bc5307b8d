// Stand-in for the maker's library com.calnolio.common: talks to the IDE (app designer) over a TCP socket on localhost: packets go out as text lines, "PUSH <path>" lines come in.
package com.calnolio.common.ide.external;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

public class IDESocketCommunicationHandler implements IDECommunicationHandler {

	private final Socket socket;
	private final PrintWriter out;
	private Thread reader;

	public IDESocketCommunicationHandler(int port) throws IOException {
		this.socket = new Socket(InetAddress.getLoopbackAddress(), port);
		this.out = new PrintWriter(new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8), true);
	}

	/** Sends any object as its text form on one line (e.g. the client id). */
	public synchronized void sendPacket(Object packet) {
		out.println(String.valueOf(packet).replace("\n", "\\n"));
	}

	@Override
	public synchronized void sendDebugPacket(IDEDebugPacket packet) {
		out.println(packet.toLine());
	}

	/** Starts reading the requests of the IDE. */
	public synchronized void startCommunicationThread() {
		if (reader != null) {
			return;
		}
		reader = new Thread(() -> {
			try (BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8))) {
				for (String line; (line = in.readLine()) != null;) {
					if (line.startsWith("PUSH ")) {
						handlePushAppRequest(line.substring(5));
					}
				}
			} catch (IOException e) {
				// connection closed
			}
		}, "IDE communication");
		reader.setDaemon(true);
		reader.start();
	}

	/** A request of the IDE to push the app at the path; subclasses act on it. */
	public void handlePushAppRequest(String path) {
	}

	@Override
	public void shutdown(boolean wait) {
		try {
			socket.close();
		} catch (IOException e) {
			// already closed
		}
		Thread t = reader;
		if (wait && t != null && t != Thread.currentThread()) {
			try {
				t.join(5000);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}
}
