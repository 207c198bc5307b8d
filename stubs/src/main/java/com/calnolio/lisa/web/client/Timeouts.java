// Stand-in for the maker's library com.calnolio.lisa.web: the default connect timeouts of HTTP clients.
package com.calnolio.lisa.web.client;

import com.calnolio.base.time.Duration;

public final class Timeouts {

	public static final Duration DEFAULT_TIMEOUT = Duration.of(30);
	public static final Duration REST_DEFAULT_CONNECT_TIMEOUT = Duration.of(10);

	private Timeouts() {
	}
}
