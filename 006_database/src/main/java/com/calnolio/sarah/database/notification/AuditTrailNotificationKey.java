/*
 * Notification key identified only by a long id, so two keys with the same id are equal and hash
 * alike.
 */
package com.calnolio.sarah.database.notification;

import com.calnolio.identifiable.shared.notification.NotificationKey;

public final class AuditTrailNotificationKey extends NotificationKey {
	
	private final long id;

	public AuditTrailNotificationKey(long id) {
		super();
		this.id = id;
	}
	
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		
		if (!(obj instanceof AuditTrailNotificationKey)) {
			return false;
		}
		
		AuditTrailNotificationKey other = (AuditTrailNotificationKey) obj;
		if (this.id != other.id) {
			return false;
		}
		return true;
	}
	
	@Override
	public int hashCode() {
		// XORs the high 32 bits into the low ones, the same value Long.hashCode(id) gives.
		return (int) (this.id ^ (this.id >>> 32));
	}
}
