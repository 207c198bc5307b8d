// Stand-in for the maker's library calnolio.api: OperationResourceDefinition with the members the project calls, values held in memory.
package calnolio.api.rest.contract;

public interface OperationResourceDefinition extends ResourceDefinition {

	com.calnolio.base.collection.list.RList<? extends calnolio.api.rest.contract.ResourceRole> getRoles();

	com.calnolio.base.collection.map.RMap<java.lang.String, java.util.Set<calnolio.api.rest.contract.OperationType>> getGrantedOperationsForRole();

	java.util.List<? extends calnolio.api.rest.contract.Operation> getSupportedOperations();
}
