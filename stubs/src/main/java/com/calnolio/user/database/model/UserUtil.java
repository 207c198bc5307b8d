// Stand-in for the maker's library com.calnolio.user: UserUtil with the members the project calls, values held in memory.
package com.calnolio.user.database.model;

public final class UserUtil {
	/** The module of a database that keeps the users' meta data. */
	public static final ln.base_data.num.Int32 USER_META_DATA_MODULE_ID = ln.base_data.num.Int32.valueOf(-2);

	public static java.lang.String generateRandomPassword(Object a0) {
		return null;
	}
}
