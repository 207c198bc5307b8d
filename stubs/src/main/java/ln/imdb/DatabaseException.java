// Stand-in for the maker's library ln.imdb: a checked failure of the in-memory database, with a message text and an error code.
package ln.imdb;

import ln.base_data.exception.LNCheckedException;
import ln.base_lang.ErrorCodeOwner;

public class DatabaseException extends LNCheckedException implements ErrorCodeOwner {

	private static final long serialVersionUID = 1L;

	private final String errorCode;
	private final Object errorObject;

	public DatabaseException(Object messageData) {
		this(messageData, null, null, null);
	}

	public DatabaseException(Throwable cause) {
		super(cause);
		this.errorCode = cause instanceof ErrorCodeOwner ? ((ErrorCodeOwner) cause).getErrorCode() : null;
		this.errorObject = cause instanceof ErrorCodeOwner ? ((ErrorCodeOwner) cause).getErrorObject() : null;
	}

	public DatabaseException(Object messageData, Throwable cause) {
		this(messageData, cause, null, null);
	}

	public DatabaseException(Object messageData, Throwable cause, String errorCode, Object errorObject) {
		super(messageData, cause);
		this.errorCode = errorCode;
		this.errorObject = errorObject;
	}

	@Override
	public String getErrorCode() {
		return errorCode;
	}

	@Override
	public Object getErrorObject() {
		return errorObject;
	}
}
