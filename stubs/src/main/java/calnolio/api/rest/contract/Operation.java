// Stand-in for the maker's library calnolio.api: Operation with the members the project calls, values held in memory.
package calnolio.api.rest.contract;

public interface Operation {

	calnolio.api.rest.contract.OperationType getOperationType();

	boolean isResponseArray();

	calnolio.api.rest.contract.content.ContentValueType getResponseContentValueType();
}
