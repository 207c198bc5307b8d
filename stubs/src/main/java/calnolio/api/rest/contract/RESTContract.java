// Stand-in for the maker's library calnolio.api: RESTContract with the members the project calls, values held in memory.
package calnolio.api.rest.contract;

public class RESTContract {

	public Object getResourceRoles() {
		return null;
	}

	public calnolio.api.rest.contract.ResourceDefinitionRoot getResourceDefinitionRoot(ln.base_data.text.Identifier a0) {
		return null;
	}
}
