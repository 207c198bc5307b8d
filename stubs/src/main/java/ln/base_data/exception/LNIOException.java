// Stand-in for the maker's library ln.base_data: an exception whose message is a Data value (a translated text).
package ln.base_data.exception;

import ln.base_data.Data;
import ln.base_data.locale.DisplayDataFormatContextManager;

public class LNIOException extends java.io.IOException implements LNException {

	private final Data<?> messageData;

	public LNIOException(Object messageData) {
		this(messageData, null);
	}

	public LNIOException(Throwable cause) {
		this(LNException.getMessageDataFrom(cause), cause);
	}

	public LNIOException(Object messageData, Throwable cause) {
		super(messageData == null ? null : DisplayDataFormatContextManager.toDisplayString(messageData), cause);
		this.messageData = messageData == null ? null : ln.base_log.Logger.toData(messageData);
	}

	@Override
	public Data<?> getMessageData() {
		return messageData != null ? messageData : LNException.getMessageDataFrom(getCause());
	}
}
