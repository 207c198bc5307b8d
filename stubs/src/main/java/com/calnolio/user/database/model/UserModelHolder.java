// Stand-in for the maker's library com.calnolio.user: the root of a database that holds a user model.
package com.calnolio.user.database.model;

import ln.imdb.DatabaseAccess;

public interface UserModelHolder {

	UserModel getUserModel();

	/** The root of the database of the current access. */
	static UserModelHolder current() {
		DatabaseAccess<?> access = DatabaseAccess.current();
		return (UserModelHolder) access.getRoot();
	}
}
