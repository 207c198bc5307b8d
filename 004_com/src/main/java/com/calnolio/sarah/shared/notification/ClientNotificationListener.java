package com.calnolio.sarah.shared.notification;

/**
 * Interface that must be implemented for receiving events from the server.
 */
public interface ClientNotificationListener {

	/**
	 * Callback that is invoked to notify about a new event.
	 *
	 * @param event incoming event
	 */
	void notify(ClientNotificationEvent event);
}
