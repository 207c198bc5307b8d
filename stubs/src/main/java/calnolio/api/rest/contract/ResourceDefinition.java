// Stand-in for the maker's library calnolio.api: the interface ResourceDefinition: the members that the project's classes implement or call, no state of its own.
package calnolio.api.rest.contract;

public interface ResourceDefinition {

	default boolean isDynamic() {
		return false;
	}
}
