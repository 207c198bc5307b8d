// Stand-in for the maker's library com.calnolio.user: UserInfo with the members the project calls, values held in memory.
package com.calnolio.user.shared.datamodel;

public interface UserInfo {

	java.lang.String getLoginName();

	java.lang.String getFirstName();

	java.lang.String getLastName();

	com.calnolio.user.shared.datamodel.UserType getUserType();

	void setUserType(com.calnolio.user.shared.datamodel.UserType a0);
}
