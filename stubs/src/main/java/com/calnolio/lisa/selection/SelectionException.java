// Stand-in for the maker's library com.calnolio.lisa.selection: a selection the user made that is not allowed, with the message to show.
package com.calnolio.lisa.selection;

import ln.base_data.Data;
import ln.base_data.text.Text;

public class SelectionException extends Exception {

	private final Data<?> messageData;

	public SelectionException(Data<?> message) {
		super(String.valueOf(message));
		this.messageData = message;
	}

	public SelectionException(String message) {
		this(Text.valueOf(message));
	}

	public Data<?> getMessageData() {
		return messageData;
	}
}
