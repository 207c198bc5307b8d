// Stand-in for the maker's library com.calnolio.user: the login data of a user (password hash, expiry, IP whitelist, two-factor secret).
package com.calnolio.user.database.model;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.calnolio.lisa.security.CipherResult;
import com.calnolio.lisa.security.HashedPassword;
import com.calnolio.lisa.security.PasswordHash;
import com.calnolio.lisa.web.shared.Credentials;
import com.calnolio.lisa.web.shared.LNAuthenticateException;

public class UserAuthentication {

	private final byte[] salt = new byte[16];
	private PasswordHash password;
	private boolean passwordExpired;
	private boolean externalAuthenticationUser;
	private boolean activationMailSent;
	private boolean useTwoFactorAuthentication;
	private String twoFactorAuthenticationSecret;
	private final List<String> ipWhitelist = new ArrayList<>();

	public UserAuthentication(PasswordHash password, boolean externalAuthenticationUser) {
		new SecureRandom().nextBytes(salt);
		this.password = password;
		this.externalAuthenticationUser = externalAuthenticationUser;
	}

	public byte[] getSalt() {
		return salt.clone();
	}

	/** Compares the given password hash with the stored one. */
	public void checkPassword(Credentials.PasswordCredentials credentials) throws LNAuthenticateException {
		CipherResult given = credentials.getPassword();
		if (password == null || !(given instanceof PasswordHash)
				|| !Arrays.equals(password.getHash(), ((PasswordHash) given).getHash())) {
			throw LNAuthenticateException.createInvalidUserOrPassword();
		}
	}

	public void changePasswordForServerAdministrator(HashedPassword newPassword) {
		password = newPassword;
		passwordExpired = false;
	}

	public boolean isPasswordExpired() {
		return passwordExpired;
	}

	public void setPasswordExpired(boolean passwordExpired) {
		this.passwordExpired = passwordExpired;
	}

	/** Sets the expiry; the two flags tell whether to send a mail and to log the change (not done here). */
	public void setPasswordExpired(boolean passwordExpired, boolean sendMail, boolean logChange) {
		this.passwordExpired = passwordExpired;
	}

	public void setPasswordExpiredInternally(boolean passwordExpired) {
		this.passwordExpired = passwordExpired;
	}

	public boolean isExternalAuthenticationUser() {
		return externalAuthenticationUser;
	}

	public void setExternalAuthenticationUser(boolean externalAuthenticationUser) {
		this.externalAuthenticationUser = externalAuthenticationUser;
	}

	public boolean isActivationMailSent() {
		return activationMailSent;
	}

	public boolean usesAuthenticator() {
		return useTwoFactorAuthentication;
	}

	public void setUseTwoFactorAuthentication(boolean useTwoFactorAuthentication) {
		this.useTwoFactorAuthentication = useTwoFactorAuthentication;
	}

	public void setTwoFactorAuthenticationSecret(String secret) {
		twoFactorAuthenticationSecret = secret;
	}

	public String getTwoFactorAuthenticationSecret() {
		return twoFactorAuthenticationSecret;
	}

	public void renewTwoFactorAuthenticationSecret() {
		byte[] bytes = new byte[20];
		new SecureRandom().nextBytes(bytes);
		twoFactorAuthenticationSecret = java.util.Base64.getEncoder().encodeToString(bytes);
	}

	public List<String> getIpWhitelist() {
		return ipWhitelist;
	}

	public void setIpWhitelist(List<String> addresses) {
		ipWhitelist.clear();
		ipWhitelist.addAll(addresses);
	}

	/** An empty whitelist allows every address. */
	public void checkIpWhitelist(String ipAddress) throws LNAuthenticateException {
		if (!ipWhitelist.isEmpty() && !ipWhitelist.contains(ipAddress)) {
			throw LNAuthenticateException.createAccessDenied("IP address not allowed: " + ipAddress);
		}
	}

	public void setPassword(Object a0, com.calnolio.lisa.security.HashedPassword a1, boolean a2) {
	}

	public Object setAuthenticationProperties(com.calnolio.user.shared.container.UserAuthenticationProperties a0) {
		return null;
	}

	public Object generateNewPasswordAndSendMail(com.calnolio.user.shared.misc.UserKeys a0, int a1) {
		return null;
	}

	public Object setPassword(Object a0, com.calnolio.lisa.security.PasswordHash a1, boolean a2) {
		return null;
	}

	public Object setPassword(com.calnolio.lisa.security.AuthenticationData a0, com.calnolio.lisa.security.PasswordData a1, boolean a2) {
		return null;
	}

	public Object sendPasswordChangedMail() {
		return null;
	}

	public void generateNewPasswordAndSendMail(ln.base_data.i18n.UIText a0, int a1) {
	}
}
