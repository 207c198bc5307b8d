package com.calnolio.sarah.shared.notification;

import ln.base_data.Data;

import org.jetbrains.annotations.NotNull;

/**
 * Simple message to be displayed in the browser
 */
public class MessageEvent extends ClientNotificationEvent {

	private final Data message;

	/**
	 * Creates message to be displayed in the browser
	 *
	 * @param message message to be displayed
	 */
	public MessageEvent(@NotNull Data message) {
		this.message = message;
	}

	/**
	 * Never merges, so every message is stored and shown on its own.
	 */
	@Override
	public boolean merge(@NotNull ClientNotificationEvent event) {
		return false;
	}

	/**
	 * Returns stored message
	 *
	 * @return message
	 */
	@NotNull
	public Data getMessage() {
		return message;
	}
}
