// Stand-in for the maker's library com.calnolio.http: a two-way message connection to a server path; this stand-in carries no duplex messages, so a connect fails with CONNECT_FAILED.
package com.calnolio.http.duplex;

import com.calnolio.http.authentication.ServerAuthenticator;
import com.calnolio.http.client.ClientException;

public class DuplexConnection {

	/** How the two sides exchange messages. */
	public enum ConnectionType {
		WEB_SOCKETS, LONG_POLLING, PREFERRED
	}

	private final MessageSender messageSender;

	private DuplexConnection(MessageSender messageSender) {
		this.messageSender = messageSender;
	}

	/** The server side of the connections of a path; this stand-in mounts no servlet for it (the path answers 404). */
	public static DuplexConnectionFactory listen(Object handler) {
		return new DuplexConnectionFactory();
	}

	public static Builder create(String host, int port, String path, boolean ssl) {
		return new Builder(host, port, path, ssl);
	}

	public MessageSender getMessageSender() {
		return messageSender;
	}

	/** Where and how a connection is made. */
	public static final class Builder {

		private final String url;
		private ServerAuthenticator authenticator;
		private ConnectionType connectionType = ConnectionType.PREFERRED;

		private Builder(String host, int port, String path, boolean ssl) {
			this.url = (ssl ? "https" : "http") + "://" + host + ":" + port + "/" + path;
		}

		public Builder authenticate(ServerAuthenticator authenticator) {
			this.authenticator = authenticator;
			return this;
		}

		public Builder connectionType(ConnectionType connectionType) {
			this.connectionType = connectionType;
			return this;
		}

		/** Duplex messages are not carried by this stand-in: the connect fails. */
		public DuplexConnection connect(DuplexConnectionHandler handler) throws ClientException {
			throw new ClientException(ClientException.Reason.CONNECT_FAILED,
					"no " + connectionType + " duplex connection to " + url + ": duplex messages are not carried by this stand-in");
		}
	}
}
