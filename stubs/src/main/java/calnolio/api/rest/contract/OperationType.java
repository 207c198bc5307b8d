// Stand-in for the maker's library calnolio.api: the constants of OperationType that the project names.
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

	/** Fails if the resource has no method for this operation (none carrying its annotation). */
	public void checkPermission(calnolio.api.rest.Resource resource) {
		for (java.lang.reflect.Method method : resource.getClass().getMethods()) {
			if (method.isAnnotationPresent(getAnnotation())) {
				return;
			}
		}
		throw new calnolio.api.rest.exceptions.ResourceException("The resource " + resource.getPath() + " does not support the operation " + this);
	}

	/** The annotation that marks the method of a resource carrying out this operation. */
	public java.lang.Class<? extends java.lang.annotation.Annotation> getAnnotation() {
		switch (this) {
			case CREATE:
				return calnolio.api.rest.annotations.Create.class;
			case DELETE:
				return calnolio.api.rest.annotations.Delete.class;
			case EXECUTE:
				return calnolio.api.rest.annotations.Execute.class;
			case READ:
				return calnolio.api.rest.annotations.Read.class;
			default:
				return calnolio.api.rest.annotations.Update.class;
		}
	}

	public String getRequestContainerName() {
		return requestContainerName;
	}

	public String getResponseContainerName() {
		return responseContainerName;
	}
}
