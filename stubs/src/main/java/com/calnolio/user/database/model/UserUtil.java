// Stand-in for the maker's library com.calnolio.user: UserUtil, kept in memory.
package com.calnolio.user.database.model;

public final class UserUtil {
	public static final String USER_META_DATA_MODULE_ID = "UserMetaData";

	public static java.lang.String generateRandomPassword(Object a0) {
		return null;
	}
}
