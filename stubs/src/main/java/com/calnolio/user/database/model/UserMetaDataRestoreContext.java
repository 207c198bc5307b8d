// Stand-in for the maker's library com.calnolio.user: the context of restoring the users' meta data from a backup: setting it keeps nothing.
package com.calnolio.user.database.model;

public class UserMetaDataRestoreContext {

	public static void set(com.calnolio.user.database.model.UserMetaDataRestoreContext context) {
	}
}
