// Stand-in for the maker's library calnolio.api: the interface ContainerResourceDefinition: the members that the project's classes implement or call, no state of its own.
package calnolio.api.rest.contract;

public interface ContainerResourceDefinition extends ResourceDefinition {

	boolean isActivated();

	calnolio.api.rest.contract.Operation getOperation(calnolio.api.rest.contract.OperationType type);

	boolean runInWriteTransaction();

	boolean isMessageSupported(calnolio.api.rest.contract.OperationType operationType, boolean forRequest);

	boolean hasContainer(calnolio.api.rest.contract.OperationType operationType, boolean forRequest);

	String getContainerPath();

	/** The simple name of the resource class whose messages stand in the _message package below the container path. */
	String getClassName();

	ln.base_data.text.Name getName();

	boolean isDynamic();

	java.util.List<? extends calnolio.api.rest.contract.ResourceDefinition> getResourceDefinitionChildren();

	java.util.List<? extends calnolio.api.rest.contract.DataStructureEntry> getDataStructureEntries();

	com.calnolio.base.collection.list.RList<? extends calnolio.api.rest.contract.ResourceRole> getRoles();

	com.calnolio.base.collection.map.RMap<java.lang.String, java.util.Set<calnolio.api.rest.contract.OperationType>> getGrantedOperationsForRole();

	java.util.List<? extends calnolio.api.rest.contract.Operation> getSupportedOperations();
}
