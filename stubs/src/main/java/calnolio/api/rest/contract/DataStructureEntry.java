// Stand-in for the maker's library calnolio.api: DataStructureEntry with the members the project calls, values held in memory.
package calnolio.api.rest.contract;

public interface DataStructureEntry {

	java.lang.String getCurrentName();

	calnolio.api.rest.contract.content.ContentValueType getContentValueType();

	boolean isArray();

	calnolio.api.rest.contract.OperationRequirement getReadOperationRequirement();
}
