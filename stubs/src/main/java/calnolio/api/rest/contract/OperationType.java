// Stand-in for the maker's library calnolio.api: OperationType with the members the project calls, values held in memory.
package calnolio.api.rest.contract;

public enum OperationType {
	CREATE, DELETE, EXECUTE, READ, UPDATE;

	public void checkPermission(calnolio.api.rest.Resource a0) {
	}

	public java.lang.Class getAnnotation() {
		return null;
	}

	public Object getRequestContainerName() {
		return null;
	}

	public Object getResponseContainerName() {
		return null;
	}
}
