// Stand-in for the maker's library com.calnolio.user: UserMetaDataRestoreContext, kept in memory.
package com.calnolio.user.database.model;

public class UserMetaDataRestoreContext {

	public static void set(com.calnolio.user.database.model.UserMetaDataRestoreContext a0) {
	}
}
