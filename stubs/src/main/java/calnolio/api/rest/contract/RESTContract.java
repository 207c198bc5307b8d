// Stand-in for the maker's library calnolio.api: the REST contract of an app program: its resource roles and the resource tree of each schema (a plain stand-in of the app platform): contracts come from program files, which are refused here (IDESerializationUtil), so a contract (the empty one of an app without a program) has no roles and no resource tree.
package calnolio.api.rest.contract;

public class RESTContract {

	private final java.util.List<ResourceRole> resourceRoles = new java.util.ArrayList<>();

	/** The roles a user may have for the resources; none here. */
	public java.util.List<ResourceRole> getResourceRoles() {
		return resourceRoles;
	}

	/** The resource tree of the schema; null, as a contract here has none (the callers report the schema as not found). */
	public calnolio.api.rest.contract.ResourceDefinitionRoot getResourceDefinitionRoot(ln.base_data.text.Identifier schemaID) {
		return null;
	}
}
