// Stand-in for the maker's library calnolio.api: a module of an app's REST contract, read from the app's program file (a plain stand-in of the app platform): program files are refused here, so none is made; it names no schema and no alias.
package calnolio.api.rest.contract;

public class ResourceModule {

	public calnolio.api.rest.contract.ResourceDefinitionRoot getSchema() {
		return null;
	}

	public ln.base_data.text.Name getAlias() {
		return null;
	}
}
