// Stand-in for the maker's library com.calnolio.lisa.io: a connection to a server failed (with the host that was called, or an error code and message).
package com.calnolio.lisa.io;

import java.io.IOException;
import java.net.ConnectException;
import java.net.NoRouteToHostException;
import java.net.UnknownHostException;

import com.calnolio.http.client.ClientException;
import com.calnolio.lisa.web.shared.HTTPHost;
import ln.base_data.Data;

public class SocketIOException extends IOException {

	private final HTTPHost host;
	private final byte errorCode;
	private final Data<?> messageData;

	public SocketIOException(Throwable cause) {
		this(cause, (HTTPHost) null);
	}

	public SocketIOException(Throwable cause, HTTPHost host) {
		super(cause != null && cause.getMessage() != null ? cause.getMessage() : "Keine Verbindung zu " + (host == null ? "dem Server" : host) + " möglich", cause);
		this.host = host;
		this.errorCode = 0;
		this.messageData = null;
	}

	public SocketIOException(Throwable cause, String hostName, int port) {
		this(cause, new HTTPHost(hostName, port, port == 443));
	}

	public SocketIOException(byte errorCode, Data<?> message) {
		super(String.valueOf(message));
		this.host = null;
		this.errorCode = errorCode;
		this.messageData = message;
	}

	public SocketIOException(Data<?> message) {
		this((byte) 0, message);
	}

	public static SocketIOException fromClientException(ClientException exception, HTTPHost host) {
		return new SocketIOException(exception, host);
	}

	public HTTPHost getHost() {
		return host;
	}

	public byte getErrorCode() {
		return errorCode;
	}

	public Data<?> getMessageData() {
		return messageData;
	}

	/** True if no connection could be made at all (host unknown or refused). */
	public boolean isConnectFailed() {
		for (Throwable t = getCause(); t != null; t = t.getCause()) {
			if (t instanceof ConnectException || t instanceof UnknownHostException || t instanceof NoRouteToHostException) {
				return true;
			}
		}
		return false;
	}
}
