// Stand-in for the maker's library com.calnolio.user: the interface UserInfo: the members that the project's classes implement or call, no state of its own.
package com.calnolio.user.shared.datamodel;

public interface UserInfo {

	java.lang.String getLoginName();

	java.lang.String getFirstName();

	java.lang.String getLastName();

	com.calnolio.user.shared.datamodel.UserType getUserType();

	void setUserType(com.calnolio.user.shared.datamodel.UserType userType);
}
