// Stand-in for the maker's library com.calnolio.identifiable: the notification key of all objects of one class (by class name).
package com.calnolio.identifiable.database.notification;

import com.calnolio.identifiable.shared.notification.NotificationKey;

public class ClassNotificationKey extends NotificationKey {

	private static final long serialVersionUID = 1L;

	private final String className;

	public ClassNotificationKey(String className) {
		this.className = className;
	}

	public String getClassName() {
		return className;
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof ClassNotificationKey && className.equals(((ClassNotificationKey) obj).className);
	}

	@Override
	public int hashCode() {
		return className.hashCode();
	}

	@Override
	public String toString() {
		return "ClassNotificationKey[" + className + "]";
	}
}
