// Stand-in for the maker's library calnolio.plaf.jre.service.res.operation: a resource operation failed (bad path, no matching method, unsupported operation).
package calnolio.plaf.jre.service.res.operation;

public class OperationException extends calnolio.api.rest.exceptions.ResourceException {

	public OperationException(String message) {
		super(message);
	}

	public OperationException(String message, Throwable cause) {
		super(message, cause);
	}

	public OperationException(Throwable cause) {
		super(cause);
	}

	/** No child resource of the given name below a resource. */
	public static class ChildResourceNotFoundException extends OperationException {
		public ChildResourceNotFoundException(String message) {
			super(message);
		}
	}

	/** With a message for the user. */
	public OperationException(ln.base_data.Data<?> message) {
		super(message);
	}

	/** A failure while handling a resource operation. */
	public static OperationException createError(Throwable cause) {
		return new OperationException(String.valueOf(cause.getMessage()), cause);
	}

	public static OperationException invalidContentType(String contentType) {
		return new OperationException("Invalid content type: " + contentType);
	}

	public static OperationException invalidPathSegment(ln.base_data.text.URIPathSegment segment, calnolio.api.rest.Resource resource) {
		return new OperationException("Invalid path segment " + segment + " below " + pathOf(resource));
	}

	public static OperationException lookupFailed(ln.base_data.text.URIPathSegment segment, Object resource) {
		return new ChildResourceNotFoundException("No resource " + segment + " below " + (resource instanceof calnolio.api.rest.Resource ? pathOf((calnolio.api.rest.Resource) resource) : resource));
	}

	public static OperationException methodNotFound(Object annotation, calnolio.api.rest.Resource resource, calnolio.plaf.jre.service.res.operation.OperationParameter parameter) {
		return new OperationException("No method " + annotation + " for " + parameter + " in " + pathOf(resource));
	}

	public static OperationException operationNotSupported(calnolio.api.rest.contract.ContainerResourceDefinition definition, calnolio.api.rest.contract.OperationType operation) {
		return new OperationException("Operation " + operation + " not supported by " + definition);
	}

	public static OperationException tooManyMatchingMethods(Object annotation, calnolio.api.rest.Resource resource, calnolio.plaf.jre.service.res.operation.OperationParameter parameter) {
		return new OperationException("Several methods " + annotation + " for " + parameter + " in " + pathOf(resource));
	}

	private static Object pathOf(calnolio.api.rest.Resource resource) {
		return resource == null ? null : resource.getPath();
	}
}
