// Stand-in for the maker's library calnolio.api: ResourceDefinitionRoot with the members the project calls, values held in memory.
package calnolio.api.rest.contract;

public class ResourceDefinitionRoot implements ResourceDefinition {

	public java.lang.String getURIPath(calnolio.api.rest.contract.ResourceDefinition a0) {
		return null;
	}

	public calnolio.api.rest.contract.ResourceDefinition getResourceDefinitionParent(calnolio.api.rest.contract.ResourceDefinition a0) {
		return null;
	}

	public ln.base_data.text.Identifier getSchemaID() {
		return null;
	}

	public ln.base_data.text.Text getFullIMDBBuilderClassName() {
		return null;
	}

	public ln.base_data.other.Binary getClassZipFile() {
		return null;
	}

	public calnolio.api.rest.contract.ResourceDefinition getResourceDefinitionChild(calnolio.api.rest.contract.ResourceDefinition a0, java.lang.String a1) {
		return null;
	}

	public calnolio.api.rest.contract.ResourceDefinition getLinkedResourceDefinitionChild(calnolio.api.rest.contract.ResourceDefinition a0, java.lang.String a1) {
		return null;
	}
}
