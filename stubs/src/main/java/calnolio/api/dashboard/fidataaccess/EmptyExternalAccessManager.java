// Stand-in for the maker's library calnolio.api: EmptyExternalAccessManager with the members the project calls, values held in memory.
package calnolio.api.dashboard.fidataaccess;

public class EmptyExternalAccessManager {

	protected Object APPLICATION_COMPONENT_ID;

	public com.calnolio.lisa.license.License getLicense() {
		return null;
	}

	public ln.base_data.text.NameData getIdentifiableName(Object a0, long a1) {
		return null;
	}

	public void executePrepareStop() {
	}

	public ln.base_data.text.NameData getIdentifiableName(calnolio.api.dashboard.fidataaccess.ExternalAccessManager.IdentifiableKey a0, long a1) {
		return null;
	}
}
