// Stand-in for the maker's library com.calnolio.user: PasswordSecurity, kept in memory.
package com.calnolio.user.database.model;

public class PasswordSecurity {

	public boolean isSendLoginDataAsEMail() {
		return false;
	}

	public com.calnolio.user.shared.datamodel.PasswordSecurityConfiguration createAsConfiguration() {
		return null;
	}

	public int getAcceptLoginDataInHours() {
		return 0;
	}

	public PasswordSecurity(ln.xml.LNElement a0) {
	}

	public PasswordSecurity() {
	}

	public Object setConfiguration(com.calnolio.user.shared.datamodel.PasswordSecurityConfiguration a0) {
		return null;
	}
}
