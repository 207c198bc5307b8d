// Stand-in for the maker's library calnolio.plaf.jre.service.res.operation: a plain stand-in of the UI framework.
package calnolio.plaf.jre.service.res.operation;

public class OperationException extends Exception {

	public OperationException() {
	}

	public OperationException(String message) {
		super(message);
	}

	public OperationException(String message, Throwable cause) {
		super(message, cause);
	}

	public OperationException(Throwable cause) {
		super(cause);
	}

	public static class ChildResourceNotFoundException {
	}

	public static Object createError(Object a) {
		return null;
	}

	public static Object invalidContentType(String a) {
		return null;
	}

	public static Object invalidPathSegment(ln.base_data.text.URIPathSegment a, calnolio.api.rest.Resource b) {
		return null;
	}

	public static Object lookupFailed(ln.base_data.text.URIPathSegment a, Object b) {
		return null;
	}

	public static Object methodNotFound(Object a, calnolio.api.rest.Resource b, calnolio.plaf.jre.service.res.operation.OperationParameter c) {
		return null;
	}

	public static Object operationNotSupported(calnolio.api.rest.contract.ContainerResourceDefinition a, calnolio.api.rest.contract.OperationType b) {
		return null;
	}

	public static Object tooManyMatchingMethods(Object a, calnolio.api.rest.Resource b, calnolio.plaf.jre.service.res.operation.OperationParameter c) {
		return null;
	}
}
