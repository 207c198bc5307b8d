// Stand-in for the maker's library calnolio.api: the resource tree of one schema of an app's REST contract, read from the app's program file (a plain stand-in of the app platform): program files are refused here (IDESerializationUtil), so no root is made, and its lookups find nothing.
package calnolio.api.rest.contract;

public class ResourceDefinitionRoot implements ResourceDefinition {

	public java.lang.String getURIPath(calnolio.api.rest.contract.ResourceDefinition resourceDefinition) {
		return null;
	}

	public calnolio.api.rest.contract.ResourceDefinition getResourceDefinitionParent(calnolio.api.rest.contract.ResourceDefinition resourceDefinition) {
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

	public calnolio.api.rest.contract.ResourceDefinition getResourceDefinitionChild(calnolio.api.rest.contract.ResourceDefinition parentDefinition, java.lang.String segment) {
		return null;
	}

	public calnolio.api.rest.contract.ResourceDefinition getLinkedResourceDefinitionChild(calnolio.api.rest.contract.ResourceDefinition parentDefinition, java.lang.String segment) {
		return null;
	}
}
