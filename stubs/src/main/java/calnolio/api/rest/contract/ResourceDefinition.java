// Stand-in for the maker's library calnolio.api: ResourceDefinition with the members the project calls, values held in memory.
package calnolio.api.rest.contract;

public interface ResourceDefinition {

	default boolean isDynamic() {
		return false;
	}
}
