// Stand-in for the maker's library calnolio.api: a REST resource request failed, with a message to show.
package calnolio.api.rest.exceptions;

import ln.base_data.Data;

public class ResourceException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	private final Data<?> messageData;

	public ResourceException(Throwable cause) {
		super(cause);
		this.messageData = null;
	}

	public ResourceException(Data<?> messageData) {
		super(String.valueOf(messageData));
		this.messageData = messageData;
	}

	public ResourceException(String message) {
		super(message);
		this.messageData = null;
	}

	public ResourceException(String message, Throwable cause) {
		super(message, cause);
		this.messageData = null;
	}

	public Data<?> getMessageData() {
		return messageData;
	}
}
