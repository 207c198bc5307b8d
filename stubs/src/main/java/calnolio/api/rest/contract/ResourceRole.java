// Stand-in for the maker's library calnolio.api: a role for the resources of a REST contract, named by its identifier.
package calnolio.api.rest.contract;

public class ResourceRole {

	private final String identifier;

	public ResourceRole(String identifier) {
		this.identifier = identifier;
	}

	public String getIdentifier() {
		return identifier;
	}

	@Override
	public String toString() {
		return identifier;
	}
}
