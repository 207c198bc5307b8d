// Stand-in for the maker's library com.calnolio.lisa.io: a server answered with an unexpected HTTP status or content.
package com.calnolio.lisa.io;

import ln.base_data.Data;

public class HTTPSocketIOException extends SocketIOException {

	public HTTPSocketIOException(byte errorCode, Data<?> message) {
		super(errorCode, message);
	}
}
