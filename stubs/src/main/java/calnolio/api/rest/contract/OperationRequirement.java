// Stand-in for the maker's library calnolio.api: the constants of OperationRequirement that the project names.
package calnolio.api.rest.contract;

public enum OperationRequirement {
	FORBIDDEN, OBLIGATION, OPTIONAL;
}
