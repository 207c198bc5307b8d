// Stand-in for the maker's library calnolio.api: ResourceRole, kept in memory.
package calnolio.api.rest.contract;

public class ResourceRole {

	public ln.base_data.text.Identifier getIdentifier() {
		return null;
	}
}
