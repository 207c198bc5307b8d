// Stand-in for the maker's library calnolio.service: ConnectionService with the members the project calls, values held in memory.
package calnolio.service.connection;

public class ConnectionService {

	public calnolio.service.resource.RestConnection createRestConnection(ln.base_data.uri.URI a0, ln.base_data.text.ID a1, ln.base_data.other.UUID a2, com.calnolio.lisa.web.client.ProxyConfig a3) {
		return null;
	}
}
