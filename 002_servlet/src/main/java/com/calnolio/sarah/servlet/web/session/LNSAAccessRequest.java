package com.calnolio.sarah.servlet.web.session;

import com.calnolio.http_server.HttpRequest;
import com.calnolio.lisa.security.PasswordConverter;
import com.calnolio.lisa.web.shared.AdminCredentials;
import com.calnolio.sarah.server.web.connection.HttpRequestWrapper;
import com.calnolio.sarah.shared.web.CalnoLioClientRequest;

import java.io.IOException;

import ln.base_data.text.Name;
import ln.base_encode.OTPEncryptedString;
import ln.imdb.string.WrongCharacterException;

import org.jetbrains.annotations.NotNull;

/**
 * An administrator access request: the user name and password are filled in after construction by
 * code in the same package. createAdminCredentials then combines them with the authentication code
 * kept by the superclass. toString adds no field values, so neither the user name nor the password
 * is printed.
 */
public final class LNSAAccessRequest extends CalnoLioClientRequest {

	private String userName;

	private final OTPEncryptedString password = new OTPEncryptedString();

	LNSAAccessRequest(@NotNull HttpRequest httpRequest, String serverName)
			throws IOException {
		super(new HttpRequestWrapper(httpRequest), serverName);
	}

	@Override
	public String toString() {
		return "LNSAAccessRequest{}" + super.toString();
	}

	void setPassword(String password) {
		this.password.set(password);
	}

	void setUserName(String userName) {
		this.userName = userName;
	}

	@Override
	public void setAuthenticationCode(String authenticationCode) {
		super.setAuthenticationCode(authenticationCode);
	}

	/**
	 * Builds the credentials in one step. The user name goes through Name.safeValueOf and the
	 * password through PasswordConverter.convert. The authentication code comes from the
	 * superclass. A WrongCharacterException from these conversions reaches the caller unchanged.
	 */
	AdminCredentials createAdminCredentials() throws WrongCharacterException {
		return new AdminCredentials(
				Name.safeValueOf(userName),
				PasswordConverter.convert(password.get()),
				super.getAuthenticationCode());
	}
}
