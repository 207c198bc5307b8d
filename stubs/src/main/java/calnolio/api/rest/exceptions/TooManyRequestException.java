// Stand-in for the maker's library calnolio.api: TooManyRequestException, kept in memory.
package calnolio.api.rest.exceptions;

public class TooManyRequestException extends Exception {
	public TooManyRequestException() {
	}

	public TooManyRequestException(String message) {
		super(message);
	}

	public TooManyRequestException(String message, Throwable cause) {
		super(message, cause);
	}

	public TooManyRequestException(Throwable cause) {
		super(cause);
	}

	public Object getSecondsTilRateLimitReset() {
		return null;
	}

	public Object getOperationLimit() {
		return null;
	}
}
