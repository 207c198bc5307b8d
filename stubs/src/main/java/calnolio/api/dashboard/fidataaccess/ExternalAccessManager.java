// Stand-in for the maker's library calnolio.api: ExternalAccessManager with the members the project calls, values held in memory.
package calnolio.api.dashboard.fidataaccess;

public class ExternalAccessManager {

	public static ExternalAccessManager getInstance() {
		return null;
	}

	public static class IdentifiableKey {
	}

	public com.calnolio.lisa.license.License getLicense() {
		return null;
	}
}
