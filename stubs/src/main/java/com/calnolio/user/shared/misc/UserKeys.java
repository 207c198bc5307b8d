// Stand-in for the maker's library com.calnolio.user: UserKeys, kept in memory.
package com.calnolio.user.shared.misc;

public enum UserKeys {
	DPSectionParams, ACTIVATION_MAIL_SUBJECT;
}
