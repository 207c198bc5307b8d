// Stand-in for the maker's library com.calnolio.lisa.license: an activation request was refused.
package com.calnolio.lisa.license.legacy.activation;

import ln.base_data.Data;
import ln.base_data.exception.LNException;

public class ActivationRequestException extends Exception implements LNException {

	private final Data<?> messageData;

	public ActivationRequestException(Data<?> messageData) {
		super(String.valueOf(messageData));
		this.messageData = messageData;
	}

	@Override
	public Data<?> getMessageData() {
		return messageData;
	}
}
