// Stand-in for the maker's library com.calnolio.user: UserMetaDataRestoreContext with the members the project calls, values held in memory.
package com.calnolio.user.database.model;

public class UserMetaDataRestoreContext {

	public static void set(com.calnolio.user.database.model.UserMetaDataRestoreContext a0) {
	}
}
