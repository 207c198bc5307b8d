// Stand-in for the maker's library com.calnolio.user: the kinds of user (certified professional, server administrator, user) and their shown names.
package com.calnolio.user.shared.datamodel;

public enum UserType {
	CALNOLIO_CERTIFIED_PROFESSIONAL("Certified Professional"), SERVER_ADMINISTRATOR("Server-Administrator"), USER("Benutzer");

	private final String displayName;

	UserType(String displayName) {
		this.displayName = displayName;
	}

	/** The name of the kind of user, as shown in the user interface. */
	public ln.base_data.i18n.UIName getDisplayName() {
		return ln.base_data.i18n.UIName.DE(displayName);
	}
}
