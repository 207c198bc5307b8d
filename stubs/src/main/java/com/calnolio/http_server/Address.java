// Stand-in for the maker's library com.calnolio.http_server: a host address, with a port where known.
package com.calnolio.http_server;

public final class Address {

	private final String host;
	private final int port;

	private Address(String host, int port) {
		this.host = host;
		this.port = port;
	}

	public static Address of(String host) {
		return new Address(host, -1);
	}

	public static Address of(String host, int port) {
		return new Address(host, port);
	}

	public String host() {
		return host;
	}

	public int port() {
		return port;
	}

	@Override
	public String toString() {
		return port < 0 ? host : host + ":" + port;
	}
}
