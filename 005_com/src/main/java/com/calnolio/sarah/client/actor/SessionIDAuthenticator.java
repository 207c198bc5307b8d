/*
 * Authenticates HTTP requests of the stage connection with the client session. Authentication
 * starts only when the access bridge exists and is logged in. The session ID is then sent as the
 * Cookie header value.
 */
package com.calnolio.sarah.client.actor;

import com.calnolio.base.collection.list.IList;
import com.calnolio.base.collection.list.RList;
import com.calnolio.base.collection.map.IMap;
import com.calnolio.base.collection.map.RMap;
import com.calnolio.http.HttpMethod;
import com.calnolio.http.RHttpHeader;
import com.calnolio.http.authentication.ServerAuthenticator;
import com.calnolio.sarah.client.communication.SarahAccessBridge;

import java.net.URI;

import org.jetbrains.annotations.NotNull;

public class SessionIDAuthenticator implements ServerAuthenticator {

	@Override
	public boolean startAuthentication(@NotNull RHttpHeader serverResponse) {
		return SarahAccessBridge.isAvailable() && SarahAccessBridge.getInstance().loggedIn();
	}

	@NotNull
	@Override
	public RMap<String, RList<String>> getAuthHeaders(@NotNull HttpMethod method, @NotNull URI uri) {
		// Without a bridge or a session ID the map is empty, and requests go out with no cookie.
		String sessionID = SarahAccessBridge.isAvailable() ? SarahAccessBridge.getInstance().getVirtualSocket().getSessionID() : null;
		return sessionID != null ? IMap.of("Cookie", IList.of(sessionID)) : IMap.of();
	}

	@NotNull
	@Override
	public RMap<String, RList<String>> getAuthQueryParameters(@NotNull HttpMethod method, @NotNull URI uri) {
		// No query parameters are used; the session travels only in the header.
		return IMap.of();
	}
}
