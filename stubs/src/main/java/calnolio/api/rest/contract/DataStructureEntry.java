// Stand-in for the maker's library calnolio.api: the interface DataStructureEntry: the members that the project's classes implement or call, no state of its own.
package calnolio.api.rest.contract;

public interface DataStructureEntry {

	java.lang.String getCurrentName();

	calnolio.api.rest.contract.content.ContentValueType getContentValueType();

	boolean isArray();

	calnolio.api.rest.contract.OperationRequirement getReadOperationRequirement();
}
