// Stand-in for the maker's library calnolio.api: ResourceRole with the members the project calls, values held in memory.
package calnolio.api.rest.contract;

public class ResourceRole {

	public ln.base_data.text.Identifier getIdentifier() {
		return null;
	}
}
