// Stand-in for the maker's library com.calnolio.http_server: what to do when a port cannot be bound: try another port or give up.
package com.calnolio.http_server.portconfig;

public final class PortReconfigurationAction {

	private final int newPort;

	private PortReconfigurationAction(int newPort) {
		this.newPort = newPort;
	}

	public static PortReconfigurationAction changePort(int port) {
		return new PortReconfigurationAction(port);
	}

	public static PortReconfigurationAction throwException() {
		return new PortReconfigurationAction(-1);
	}

	public boolean isThrowException() {
		return newPort < 0;
	}

	public int newPort() {
		return newPort;
	}
}
