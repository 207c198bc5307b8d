// Stand-in for the maker's library calnolio.api: the interface OperationResourceDefinition: the members that the project's classes implement or call, no state of its own.
package calnolio.api.rest.contract;

public interface OperationResourceDefinition extends ResourceDefinition {

	com.calnolio.base.collection.list.RList<? extends calnolio.api.rest.contract.ResourceRole> getRoles();

	com.calnolio.base.collection.map.RMap<java.lang.String, java.util.Set<calnolio.api.rest.contract.OperationType>> getGrantedOperationsForRole();

	java.util.List<? extends calnolio.api.rest.contract.Operation> getSupportedOperations();
}
