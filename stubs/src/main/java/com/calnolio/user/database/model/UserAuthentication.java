// Stand-in for the maker's library com.calnolio.user: the login data of a user (password hash, expiry, IP whitelist, two-factor secret).
package com.calnolio.user.database.model;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.calnolio.lisa.security.CipherResult;
import com.calnolio.lisa.security.EncodedPassword;
import com.calnolio.lisa.security.HashedPassword;
import com.calnolio.lisa.security.PasswordData;
import com.calnolio.lisa.security.PasswordHash;
import com.calnolio.lisa.security.PasswordHasher;
import com.calnolio.user.shared.container.UserAuthenticationProperties;

import ln.base_data.i18n.UIText;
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
	private UserAuthenticationProperties authenticationProperties = new UserAuthenticationProperties();

	public UserAuthentication(PasswordHash password, boolean externalAuthenticationUser) {
		new SecureRandom().nextBytes(salt);
		this.password = salted(password);
		this.externalAuthenticationUser = externalAuthenticationUser;
	}

	PasswordHash getPasswordHash() {
		return password;
	}

	/** The salt the stored password was hashed with (empty if none), which a password to check is salted with too. */
	public byte[] getSalt() {
		return password instanceof HashedPassword ? ((HashedPassword) password).getSalt() : new byte[0];
	}

	/** Compares the given password with the stored one. */
	public void checkPassword(Credentials.PasswordCredentials credentials) throws LNAuthenticateException {
		if (!matches(credentials.getPassword())) {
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

	/**
	 * Replaces the password by a hash made elsewhere. The old secret, if given, must match the stored password.
	 * invalidateSessions is left to the caller (the stand-in keeps no sessions).
	 */
	public void setPassword(CipherResult oldSecret, PasswordHash newPassword, boolean invalidateSessions) {
		if (oldSecret != null && !matches(oldSecret)) {
			throw new IllegalArgumentException("old password does not match");
		}
		password = salted(newPassword);
		passwordExpired = false;
	}

	/**
	 * The one stored form of every password: the hash of the typed password completed with this user's salt, as
	 * PasswordHasher.hash(typed, salt) makes it and a login compares it. A hash not yet salted is salted here.
	 */
	private PasswordHash salted(PasswordHash given) {
		return given == null || given.isSalted() ? given : PasswordHasher.hash(new EncodedPassword(given.asString()), salt);
	}

	/**
	 * Replaces the password by a new one, hashed with this user's salt; the old secret must match the stored password.
	 * Password policies are not checked by the stand-in.
	 */
	public void setPassword(CipherResult oldSecret, PasswordData newPassword, boolean ignorePasswordPolicies)
			throws LNAuthenticateException {
		if (oldSecret == null || !matches(oldSecret)) {
			throw LNAuthenticateException.createInvalidUserOrPassword();
		}
		if (newPassword == null || newPassword.getPassword() == null || newPassword.getPassword().getChars().length == 0) {
			throw LNAuthenticateException.createAccessDenied("empty password");
		}
		password = PasswordHasher.hash(newPassword.getPassword().getChars(), salt);
		passwordExpired = false;
	}

	/** A password not yet salted (as typed, or its unsalted hash) is salted as the stored one was; a salted one is compared as it is. */
	private boolean matches(CipherResult given) {
		if (password == null || given == null) {
			return false;
		}
		CipherResult salted = given.isSalted() ? given : given.withSalt(getSalt());
		return password.asString().equals(salted.asString());
	}

	/** Properties of an external authentication (kept as given). */
	public void setAuthenticationProperties(UserAuthenticationProperties properties) {
		this.authenticationProperties = properties;
	}

	public UserAuthenticationProperties getAuthenticationProperties() {
		return authenticationProperties;
	}

	/**
	 * Sets a new random password that must be changed at the next login, valid for the given hours, and hands it to
	 * the registered mail sender. Without a mail sender nothing is changed and an IllegalStateException is raised.
	 */
	public void generateNewPasswordAndSendMail(UIText subject, int validHours) {
		MailSender sender = mailSender;
		if (sender == null) {
			throw new IllegalStateException("no mail sender registered; cannot send new login data");
		}
		char[] chars = new char[12];
		String alphabet = "ABCDEFGHJKLMNPQRSTUVWXYZabcdefghijkmnopqrstuvwxyz23456789";
		SecureRandom random = new SecureRandom();
		for (int i = 0; i < chars.length; i++) {
			chars[i] = alphabet.charAt(random.nextInt(alphabet.length()));
		}
		sender.send(this, subject, "Ihr neues Passwort (" + validHours + " Stunden gültig): " + new String(chars));
		password = PasswordHasher.hash(chars, salt);
		passwordExpired = true;
		activationMailSent = true;
		Arrays.fill(chars, ' ');
	}

	/** Tells the user that his password was changed; needs the registered mail sender. */
	public void sendPasswordChangedMail() {
		MailSender sender = mailSender;
		if (sender == null) {
			throw new IllegalStateException("no mail sender registered; cannot send password changed mail");
		}
		sender.send(this, UIText.DE("Passwort geändert"), "Ihr Passwort wurde geändert.");
	}

	/** Sends the mails of the login data; registered by the application. */
	public interface MailSender {
		void send(UserAuthentication authentication, UIText subject, String text);
	}

	private static volatile MailSender mailSender;

	public static void setMailSender(MailSender sender) {
		mailSender = sender;
	}

	/** Whether mails of the login data can be sent (a mail sender is registered). */
	static boolean hasMailSender() {
		return mailSender != null;
	}
}
