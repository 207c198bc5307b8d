package com.calnolio.sarah.shared.notification;

/**
 * This event will initiate a logout on the client.
 */
public final class LogoutEvent extends ClientNotificationEvent {

	/**
	 * Returned unchanged to the client; nothing here checks the value.
	 */
	private final long logoutTimeout;

	/**
	 * Creates a logout event with a predefined timeout.
	 *
	 * @param logoutTimeout logout timeout that should be displayed on client before the logout will be performed
	 */
	public LogoutEvent(long logoutTimeout) {
		this.logoutTimeout = logoutTimeout;
	}

	/**
	 * Logout events cannot be merged, hence always returns false.
	 *
	 * @param event event to merge
	 * @return false
	 */
	@Override
	public boolean merge(ClientNotificationEvent event) {
		// Never merges, so every logout event is stored and delivered separately.
		return false;
	}

	/**
	 * Returns timeout before logout is initiated
	 *
	 * @return logout timeout
	 */
	public long getLogoutTimeout() {
		return logoutTimeout;
	}
}
