// Stand-in for the maker's library ln.base_data: the base of the maker's exceptions with a Data message; unchecked, as the callers rethrow it from methods that do not declare it.
package ln.base_data.exception;

import ln.base_data.Data;
import ln.base_data.locale.DisplayDataFormatContextManager;

public class LNCheckedException extends RuntimeException implements LNException {

	private final Data<?> messageData;

	public LNCheckedException() {
		this((Object) null, null);
	}

	public LNCheckedException(Object messageData) {
		this(messageData, null);
	}

	public LNCheckedException(Throwable cause) {
		this(LNException.getMessageDataFrom(cause), cause);
	}

	public LNCheckedException(Object messageData, Throwable cause) {
		super(messageData == null ? null : DisplayDataFormatContextManager.toDisplayString(messageData), cause);
		this.messageData = messageData == null ? null : ln.base_log.Logger.toData(messageData);
	}

	@Override
	public Data<?> getMessageData() {
		return messageData != null ? messageData : LNException.getMessageDataFrom(getCause());
	}
}
