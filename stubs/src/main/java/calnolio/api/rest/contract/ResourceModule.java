// Stand-in for the maker's library calnolio.api: ResourceModule with the members the project calls, values held in memory.
package calnolio.api.rest.contract;

public class ResourceModule {

	public calnolio.api.rest.contract.ResourceDefinitionRoot getSchema() {
		return null;
	}

	public ln.base_data.text.Name getAlias() {
		return null;
	}
}
