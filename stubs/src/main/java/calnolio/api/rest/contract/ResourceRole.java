// Stand-in for the maker's library calnolio.api: a role for the resources of a REST contract, named by its identifier; roles come with an app's program file, which the app platform's stand-in refuses, so none is made here.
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
