// Stand-in for the maker's library calnolio.api: refuses a REST request because too many came in; tells when to try again.
package calnolio.api.rest.exceptions;

import ln.base_data.Data;

public class TooManyRequestException extends ResourceException {

	private static final long serialVersionUID = 1L;

	private final long retryAfterSeconds;
	private final int limit;

	public TooManyRequestException(Data<?> message, long retryAfterSeconds, int limit) {
		super(String.valueOf(message));
		this.retryAfterSeconds = retryAfterSeconds;
		this.limit = limit;
	}

	/** The seconds until the window of the limit starts anew. */
	public long getSecondsTilRateLimitReset() {
		return retryAfterSeconds;
	}

	/** The number of requests of the operation the window allows. */
	public int getOperationLimit() {
		return limit;
	}
}
