// Stand-in for the maker's library com.calnolio.http_server: the HTTP server could not be started.
package com.calnolio.http_server;

public class ServerStartException extends Exception {

	private static final long serialVersionUID = 1L;

	public ServerStartException(String message, Throwable cause) {
		super(message, cause);
	}
}
