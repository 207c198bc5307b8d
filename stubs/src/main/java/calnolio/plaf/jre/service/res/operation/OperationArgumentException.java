// Stand-in for the maker's library calnolio.plaf.jre.service.res.operation: the checked exception of a resource operation called with a wrong argument (message, a Data text, or cause).
package calnolio.plaf.jre.service.res.operation;

public class OperationArgumentException extends Exception {

	public OperationArgumentException(String message) {
		super(message);
	}

	public OperationArgumentException(Throwable cause) {
		super(cause);
	}

	public OperationArgumentException(ln.base_data.Data<?> message) {
		super(String.valueOf(message));
	}
}
