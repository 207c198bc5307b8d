// Stand-in for the maker's library com.calnolio.http_server: the state of one listening port (a Jetty connector).
package com.calnolio.http_server;

import org.eclipse.jetty.io.ConnectionStatistics;
import org.eclipse.jetty.server.ServerConnector;

import com.calnolio.base.collection.list.IList;

public final class PortState {

	private final ServerConnector connector;
	private final boolean tls;

	PortState(ServerConnector connector, boolean tls) {
		this.connector = connector;
		this.tls = tls;
	}

	public int port() {
		return connector.getLocalPort();
	}

	public String host() {
		return connector.getHost();
	}

	public IList<String> protocols() {
		return IList.ofAll(connector.getProtocols());
	}

	public boolean isTlsPort() {
		return tls;
	}

	public String state() {
		return connector.getState();
	}

	public int acceptQueueSize() {
		return connector.getAcceptQueueSize();
	}

	public int acceptors() {
		return connector.getAcceptors();
	}

	/** The figures, or null when the port records none. */
	public PortStatistics statistics() {
		ConnectionStatistics statistics = connector.getBean(ConnectionStatistics.class);
		return statistics == null ? null : new PortStatistics(statistics);
	}
}
