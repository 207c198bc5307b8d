// Stand-in for the maker's library com.calnolio.user: UserModelRoot with the members the project calls, values held in memory.
package com.calnolio.user.database.model;

public class UserModelRoot {

	public static com.calnolio.user.database.model.UserModelRoot current() {
		return null;
	}

	public com.calnolio.user.database.model.UserModel getUserModel() {
		return null;
	}

	public Object createMetaInfo() {
		return null;
	}

	public Object readFromImdb(java.lang.String a0, java.lang.String a1, java.lang.String a2, Object a3) {
		return null;
	}

	public com.calnolio.identifiable.database.model.util.NotificationHandlerDelegate getNotificationHandlerDelegate() {
		return null;
	}

	public com.calnolio.identifiable.database.model.IdentifiableManager getIdentifiableManager() {
		return null;
	}
}
