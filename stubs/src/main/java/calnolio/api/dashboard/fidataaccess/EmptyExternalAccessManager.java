// Stand-in for the maker's library calnolio.api: an external access manager that knows no licence and no names; programs override what they have.
package calnolio.api.dashboard.fidataaccess;

public class EmptyExternalAccessManager extends ExternalAccessManager {

	@Override
	public com.calnolio.lisa.license.License getLicense() {
		return null;
	}

	@Override
	public ln.base_data.text.NameData getIdentifiableName(IdentifiableKey key, long id) {
		return null;
	}

	@Override
	protected void executeStart() {
	}

	@Override
	protected void executePrepareStop() {
	}

	@Override
	protected void executeStop() {
	}
}
