// Stand-in for the maker's library com.calnolio.http_server: connection figures of a port (from Jetty's connection statistics).
package com.calnolio.http_server;

import org.eclipse.jetty.io.ConnectionStatistics;

public final class PortStatistics {

	private final ConnectionStatistics statistics;

	PortStatistics(ConnectionStatistics statistics) {
		this.statistics = statistics;
	}

	public long openConnections() {
		return statistics.getConnections();
	}

	public long totalConnections() {
		return statistics.getConnectionsTotal();
	}

	public long maxConnections() {
		return statistics.getConnectionsMax();
	}

	/** In milliseconds. */
	public double meanConnectionDuration() {
		return statistics.getConnectionDurationMean();
	}

	/** In milliseconds. */
	public long maxConnectionDuration() {
		return statistics.getConnectionDurationMax();
	}
}
