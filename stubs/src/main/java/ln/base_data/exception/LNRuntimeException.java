// Stand-in for the maker's library ln.base_data: an exception whose message is a Data value (a translated text).
package ln.base_data.exception;

import ln.base_data.Data;
import ln.base_data.locale.DisplayDataFormatContextManager;

public class LNRuntimeException extends RuntimeException implements LNException {

	private final Data<?> messageData;

	public LNRuntimeException(Object messageData) {
		this(messageData, null);
	}

	public LNRuntimeException(Throwable cause) {
		this(LNException.getMessageDataFrom(cause), cause);
	}

	public LNRuntimeException(Object messageData, Throwable cause) {
		super(messageData == null ? null : DisplayDataFormatContextManager.toDisplayString(messageData), cause);
		this.messageData = messageData == null ? null : ln.base_log.Logger.toData(messageData);
	}

	@Override
	public Data<?> getMessageData() {
		return messageData != null ? messageData : LNException.getMessageDataFrom(getCause());
	}
}
