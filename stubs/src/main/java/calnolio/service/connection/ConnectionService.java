// Stand-in for the maker's library calnolio.service: makes REST connections to a server (its URI, the app, the session and the proxy), served to the project through ServiceLoader.
package calnolio.service.connection;

import calnolio.service.resource.RestConnection;

public class ConnectionService {

	public RestConnection createRestConnection(ln.base_data.uri.URI serverURI, ln.base_data.text.ID appName, ln.base_data.other.UUID sessionId, com.calnolio.lisa.web.client.ProxyConfig proxyConfig) {
		return new RestConnection(serverURI, appName, sessionId, proxyConfig);
	}
}
