// Stand-in for the maker's library calnolio.api: OperationType with the members the project calls, values held in memory.
package calnolio.api.rest.contract;

public enum OperationType {
	CREATE("Create", "Read"), DELETE(null, null), EXECUTE("ExecuteRequest", "ExecuteResponse"), READ(null, "Read"), UPDATE("Update", "Read");

	/** Simple names of the nested message classes (X._message.Y$Name) for the request and the response; null where there is none. */
	private final String requestContainerName;
	private final String responseContainerName;

	OperationType(String requestContainerName, String responseContainerName) {
		this.requestContainerName = requestContainerName;
		this.responseContainerName = responseContainerName;
	}

	public void checkPermission(calnolio.api.rest.Resource a0) {
	}

	public java.lang.Class getAnnotation() {
		return null;
	}

	public String getRequestContainerName() {
		return requestContainerName;
	}

	public String getResponseContainerName() {
		return responseContainerName;
	}
}
