// Stand-in for the maker's library calnolio.api: OperationRequirement with the members the project calls, values held in memory.
package calnolio.api.rest.contract;

public enum OperationRequirement {
	FORBIDDEN, OBLIGATION, OPTIONAL;
}
