// Stand-in for the maker's library calnolio.api: the interface Operation: the members that the project's classes implement or call, no state of its own.
package calnolio.api.rest.contract;

public interface Operation {

	calnolio.api.rest.contract.OperationType getOperationType();

	boolean isResponseArray();

	calnolio.api.rest.contract.content.ContentValueType getResponseContentValueType();
}
