// Stand-in for the maker's library com.calnolio.http: how a client proves itself to a server: extra headers and query parameters per request; startAuthentication reacts to a server's challenge.
package com.calnolio.http.authentication;

import java.net.URI;

import com.calnolio.base.collection.list.RList;
import com.calnolio.base.collection.map.RMap;
import com.calnolio.http.HttpMethod;
import com.calnolio.http.RHttpHeader;

public interface ServerAuthenticator {

	/** Whether the authenticator can answer the challenge in the server's response (then the request is repeated). */
	boolean startAuthentication(RHttpHeader serverResponse);

	RMap<String, RList<String>> getAuthHeaders(HttpMethod method, URI uri);

	RMap<String, RList<String>> getAuthQueryParameters(HttpMethod method, URI uri);
}
