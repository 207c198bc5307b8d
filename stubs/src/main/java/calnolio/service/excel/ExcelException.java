// Stand-in for the maker's library calnolio.service: the exception ExcelException, with its message and cause.
package calnolio.service.excel;

public class ExcelException extends Exception {
	public ExcelException() {
	}

	public ExcelException(String message) {
		super(message);
	}

	public ExcelException(String message, Throwable cause) {
		super(message, cause);
	}

	public ExcelException(ln.base_data.Data<?> message) {
		super(String.valueOf(message));
	}

	public ExcelException(Throwable cause) {
		super(cause);
	}
}
