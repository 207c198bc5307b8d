// Stand-in for the maker's library calnolio.api: the application component through which the dashboards reach the program's licence and the names of its identifiables.
package calnolio.api.dashboard.fidataaccess;

import ln.application.AbstractApplicationComponent;
import ln.application.Application;
import ln.application.ApplicationComponentID;

public abstract class ExternalAccessManager extends AbstractApplicationComponent<ExternalAccessManager> {

	protected static final ApplicationComponentID<ExternalAccessManager> APPLICATION_COMPONENT_ID = ApplicationComponentID.createWithApplicationComponentClass(ExternalAccessManager.class);

	public static ExternalAccessManager getInstance() {
		return Application.getApplicationComponent(APPLICATION_COMPONENT_ID);
	}

	public static class IdentifiableKey {
	}

	public abstract com.calnolio.lisa.license.License getLicense();

	public abstract ln.base_data.text.NameData getIdentifiableName(IdentifiableKey key, long id);
}
