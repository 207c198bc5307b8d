// Stand-in for the maker's library com.calnolio.lisa.web: credentials of a server administrator.
package com.calnolio.lisa.web.shared;

import com.calnolio.lisa.security.CipherResult;
import ln.base_data.text.Name;

public class AdminCredentials extends Credentials.PasswordCredentials {

	public AdminCredentials(Name userName, CipherResult password, String twoFactorAuthenticationCode) {
		super(userName, password, twoFactorAuthenticationCode);
	}
}
