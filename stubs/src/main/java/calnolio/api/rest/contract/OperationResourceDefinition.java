// Stand-in for the maker's library calnolio.api: OperationResourceDefinition with the members the project calls, values held in memory.
package calnolio.api.rest.contract;

public interface OperationResourceDefinition extends ResourceDefinition {

	default com.calnolio.base.collection.list.RList<? extends calnolio.api.rest.contract.ResourceRole> getRoles() {
		return null;
	}

	default com.calnolio.base.collection.map.RMap getGrantedOperationsForRole() {
		return null;
	}

	default Object getSupportedOperations() {
		return null;
	}
}
