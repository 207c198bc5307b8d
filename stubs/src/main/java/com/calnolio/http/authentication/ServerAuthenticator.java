// Stand-in for the maker's library com.calnolio.http: ServerAuthenticator with the members the project calls, values held in memory.
package com.calnolio.http.authentication;

public interface ServerAuthenticator {

	boolean startAuthentication(com.calnolio.http.RHttpHeader a0);

	com.calnolio.base.collection.map.RMap<java.lang.String, com.calnolio.base.collection.list.RList<java.lang.String>> getAuthHeaders(com.calnolio.http.HttpMethod a0, java.net.URI a1);

	com.calnolio.base.collection.map.RMap<java.lang.String, com.calnolio.base.collection.list.RList<java.lang.String>> getAuthQueryParameters(com.calnolio.http.HttpMethod a0, java.net.URI a1);

	void executeStart();

	void executePrepareStop() throws Exception;

	void handleException(com.calnolio.actor_stage.Stage a0, java.lang.Throwable a1);
}
