// Stand-in for the maker's library calnolio.api: the REST contract of a program: its resource roles and resource definitions.
package calnolio.api.rest.contract;

public class RESTContract {

	private final java.util.List<ResourceRole> resourceRoles = new java.util.ArrayList<>();

	/** The roles a user may have for the resources (added by who builds the contract). */
	public java.util.List<ResourceRole> getResourceRoles() {
		return resourceRoles;
	}

	public calnolio.api.rest.contract.ResourceDefinitionRoot getResourceDefinitionRoot(ln.base_data.text.Identifier schemaID) {
		return null;
	}
}
