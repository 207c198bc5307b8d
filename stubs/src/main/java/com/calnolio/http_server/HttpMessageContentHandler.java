// Stand-in for the maker's library com.calnolio.http_server: writes the body of an HTTP response.
package com.calnolio.http_server;

import java.io.IOException;

import com.calnolio.base.io.bytes.RByteTunnel;
import com.calnolio.base.io.bytes.WByteTunnel;

@FunctionalInterface
public interface HttpMessageContentHandler {

	void writeContent(WByteTunnel tunnel) throws IOException;

	/** A body copied from the given tunnel. */
	static HttpMessageContentHandler of(RByteTunnel source) {
		return tunnel -> {
			try (source) {
				source.transferRemaining(tunnel);
			}
		};
	}
}
