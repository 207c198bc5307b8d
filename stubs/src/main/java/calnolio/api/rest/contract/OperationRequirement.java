// Stand-in for the maker's library calnolio.api: OperationRequirement, kept in memory.
package calnolio.api.rest.contract;

public enum OperationRequirement {
	FORBIDDEN, OBLIGATION, OPTIONAL;
}
