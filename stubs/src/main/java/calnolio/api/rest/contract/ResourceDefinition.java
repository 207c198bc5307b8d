// Stand-in for the maker's library calnolio.api: ResourceDefinition, kept in memory.
package calnolio.api.rest.contract;

public interface ResourceDefinition {

	default boolean isDynamic() {
		return false;
	}
}
