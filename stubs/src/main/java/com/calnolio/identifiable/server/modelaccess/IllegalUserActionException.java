// Stand-in for the maker's library com.calnolio.identifiable: refuses an action of the user, with a message to show and an error code.
package com.calnolio.identifiable.server.modelaccess;

import com.calnolio.user.database.model.UserActionErrorMessage;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_lang.ErrorCodeOwner;

public class IllegalUserActionException extends RuntimeException implements ErrorCodeOwner {

	private static final long serialVersionUID = 1L;

	private final Data<?> messageData;
	private final String errorCode;
	private Object errorObject;

	public IllegalUserActionException(Data<?> messageData) {
		this(messageData, (String) null);
	}

	public IllegalUserActionException(Data<?> messageData, String errorCode) {
		super(String.valueOf(messageData));
		this.messageData = messageData;
		this.errorCode = errorCode;
	}

	/** With an error code and the object the error refers to. */
	public IllegalUserActionException(Data<?> messageData, String errorCode, Object errorObject) {
		this(messageData, errorCode);
		this.errorObject = errorObject;
	}

	public IllegalUserActionException(UserActionErrorMessage message) {
		this(message.getMessage(), message.name());
	}

	public IllegalUserActionException(String message) {
		this(UIText.GLOBAL(message));
	}

	public IllegalUserActionException(Data<?> messageData, Throwable cause) {
		super(String.valueOf(messageData), cause);
		this.messageData = messageData;
		this.errorCode = null;
	}

	public IllegalUserActionException(Throwable cause) {
		super(cause);
		this.messageData = UIText.GLOBAL(String.valueOf(cause.getMessage()));
		this.errorCode = null;
	}

	public Data<?> getMessageData() {
		return messageData;
	}

	public String getErrorCode() {
		return errorCode;
	}

	public Object getErrorObject() {
		return errorObject;
	}
}
