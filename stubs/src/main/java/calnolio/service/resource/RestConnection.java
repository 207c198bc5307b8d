// Stand-in for the maker's library calnolio.service: a REST connection to a server: its URI, the app (database) addressed, the session and the proxy it goes through.
package calnolio.service.resource;

public class RestConnection {

	private final ln.base_data.uri.URI serverURI;
	private final ln.base_data.text.ID appName;
	private final ln.base_data.other.UUID sessionId;
	private final com.calnolio.lisa.web.client.ProxyConfig proxyConfig;

	public RestConnection(ln.base_data.uri.URI serverURI, ln.base_data.text.ID appName, ln.base_data.other.UUID sessionId, com.calnolio.lisa.web.client.ProxyConfig proxyConfig) {
		this.serverURI = serverURI;
		this.appName = appName;
		this.sessionId = sessionId;
		this.proxyConfig = proxyConfig;
	}

	@Override
	public String toString() {
		return serverURI + " (" + appName + ", session " + sessionId + (proxyConfig == null ? "" : ", proxy " + proxyConfig) + ")";
	}
}
