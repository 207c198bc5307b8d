// Stand-in for the maker's library com.calnolio.user: the properties of a user's external authentication, sent between client and server as they are.
package com.calnolio.user.shared.container;

public class UserAuthenticationProperties implements java.io.Serializable {

	private static final long serialVersionUID = 1L;
}
