package com.calnolio.sarah.shared.notification;

import java.io.Serializable;

/**
 * Event that can be transmitted via notification mechanism to the client
 */
public abstract class ClientNotificationEvent implements Serializable {

	/**
	 * Tries to merge an incoming event with this one. This is used in case the new event is of the same type as the
	 * previous one and new information in the event can be used to update an existing one.
	 *
	 * @param newEvent event to merge with this one
	 * @return true in case the merge was in fact performed and the new event does not need to be stored anymore
	 */
	public abstract boolean merge(@SuppressWarnings("NullableProblems") ClientNotificationEvent newEvent);
}
