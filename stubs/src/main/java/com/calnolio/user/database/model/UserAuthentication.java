// Stand-in for the maker's library com.calnolio.user: the login data of a user (password hash, expiry, IP whitelist, two-factor secret checked by TOTP with googleauth); its mails go out through the server's mail account (AbstractServerConfig).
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
import com.calnolio.identifiable.server.modelaccess.IllegalUserActionException;
import com.calnolio.user.database.eventsource.eventlayer.UserMetaDataService;
import com.calnolio.user.server.AbstractServerConfig;
import com.calnolio.user.shared.container.UserAuthenticationProperties;
import com.warrenstrange.googleauth.GoogleAuthenticator;

import ln.base_data.i18n.UIText;
import ln.base_data.locale.DisplayDataFormatContextManager;
import ln.mail.MailAccountConfig;
import ln.mail.MailMessage;
import ln.mail.MailRecipient;
import ln.mail.TextMailPart;
import com.calnolio.lisa.web.shared.Credentials;
import com.calnolio.lisa.web.shared.LNAuthenticateException;

public class UserAuthentication {

	private final byte[] salt = new byte[16];
	private PasswordHash password;
	private boolean passwordExpired;
	/** Epoch milliseconds when the password was set (set, changed, mailed); 0 while not known. Kept with the user's XML (User). */
	long passwordSetTime;
	private boolean externalAuthenticationUser;
	/** Kept with the user's XML (User), so that a restored user is not sent the activation mail again. */
	boolean activationMailSent;
	/** The hashes of the passwords before the current one, the latest first, as many as the password rules keep. Kept with the user's XML (User). */
	private final List<HashedPassword> oldPasswords = new ArrayList<>();
	private boolean useTwoFactorAuthentication;
	private String twoFactorAuthenticationSecret;
	private final List<String> ipWhitelist = new ArrayList<>();
	private UserAuthenticationProperties authenticationProperties = new UserAuthenticationProperties();
	/** The user these login data belong to, the addressee of their mails; set by the user. */
	User user;

	public UserAuthentication(PasswordHash password, boolean externalAuthenticationUser) {
		new SecureRandom().nextBytes(salt);
		this.password = salted(password);
		this.passwordSetTime = password == null ? 0 : System.currentTimeMillis();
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
		keepOldPassword(newPassword, null);
		password = newPassword;
		passwordExpired = false;
		passwordSetTime = System.currentTimeMillis();
	}

	/** Whether the password is marked expired (to be changed at the next login); its expiry by the password rules is the user's. */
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

	/** A new secret of the authenticator (Base32, as authenticator apps take it), sent to the user by mail. */
	public void renewTwoFactorAuthenticationSecret() {
		String secret = new GoogleAuthenticator().createCredentials().getKey();
		sendMail(UIText.DE("Neuer Schlüssel für die 2-Faktor-Authentifizierung"), "Ihr neuer Schlüssel für den Authenticator (Benutzer "
				+ user.getNameAsString() + "): " + secret + "\nDer Schlüssel ist ab sofort gültig.");
		twoFactorAuthenticationSecret = secret;
	}

	/**
	 * With two-factor authentication, the login needs the current code of the user's authenticator (TOTP of the secret): a
	 * missing code is refused as INVALID_AUTHENTICATION_METHOD, a wrong one as INVALID_PASSWORD, and without a secret yet
	 * the login is denied.
	 */
	void checkTwoFactorAuthenticationCode(String code) throws LNAuthenticateException {
		if (!useTwoFactorAuthentication) {
			return;
		}
		if (twoFactorAuthenticationSecret == null) {
			throw LNAuthenticateException.createAccessDenied(
					UIText.DE("Für Ihre 2-Faktor-Authentifizierung ist noch kein Schlüssel erzeugt. Bitte wenden Sie sich an Ihren Administrator."));
		}
		// the clients send the text "null" when they have no code
		if (code == null || code.trim().isEmpty() || "null".equals(code)) {
			throw new LNAuthenticateException(UIText.DE("Bitte geben Sie den Code Ihres Authenticators ein (2-Faktor-Authentifizierung)."),
					LNAuthenticateException.ErrorType.INVALID_AUTHENTICATION_METHOD.name());
		}
		if (!code.trim().matches("\\d{1,9}") || !new GoogleAuthenticator().authorize(twoFactorAuthenticationSecret, Integer.parseInt(code.trim()))) {
			throw new LNAuthenticateException(UIText.DE("Der Code des Authenticators ist falsch."), LNAuthenticateException.ErrorType.INVALID_PASSWORD.name());
		}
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
		PasswordHash salted = salted(newPassword);
		keepOldPassword(salted, null);
		password = salted;
		passwordExpired = false;
		passwordSetTime = System.currentTimeMillis();
		UserMetaDataService.get().setPasswordInvalidAfter(user.getObjectID(), null);
	}

	/**
	 * The one stored form of every password: the hash of the typed password completed with this user's salt, as
	 * PasswordHasher.hash(typed, salt) makes it and a login compares it. A hash not yet salted is salted here.
	 */
	private PasswordHash salted(PasswordHash given) {
		return given == null || given.isSalted() ? given : PasswordHasher.hash(new EncodedPassword(given.asString()), salt);
	}

	/**
	 * Replaces the password by a new one, hashed with this user's salt; the old secret must match the stored password,
	 * but an expired one (marked, or past the password rules; the user logged in with it) is replaced without it. With
	 * the flag, the current password again is refused with the code "PasswordUnchanged", which the client's dialogs
	 * answer by asking and sending it again without the flag. Of the password rules, the reuse of the last passwords is
	 * checked here (the client checks the characters).
	 */
	public void setPassword(CipherResult oldSecret, PasswordData newPassword, boolean ignorePasswordPolicies)
			throws LNAuthenticateException {
		if (oldSecret == null ? !user.isPasswordExpired() : !matches(oldSecret)) {
			throw LNAuthenticateException.createInvalidUserOrPassword();
		}
		if (newPassword == null || newPassword.getPassword() == null || newPassword.getPassword().getChars().length == 0) {
			throw LNAuthenticateException.createAccessDenied(ln.base_data.i18n.UIText.DE("Das neue Kennwort ist leer. Bitte geben Sie ein neues Kennwort ein!"));
		}
		if (ignorePasswordPolicies && matches(PasswordHasher.hash(newPassword.getPassword().getChars(), getSalt()))) {
			throw new IllegalUserActionException(UIText.DE("Das neue Kennwort entspricht dem alten Kennwort."), "PasswordUnchanged");
		}
		keepOldPassword(null, newPassword.getPassword().getChars());
		password = PasswordHasher.hash(newPassword.getPassword().getChars(), salt);
		passwordExpired = false;
		passwordSetTime = System.currentTimeMillis();
		UserMetaDataService.get().setPasswordInvalidAfter(user.getObjectID(), null);
	}

	/**
	 * Keeps the current password among the last ones before a new one replaces it, as many as the password rules of the
	 * user model of the access keep; with the rule "Zuletzt verwendete Kennwörter dürfen nicht wiederverwendet werden", a
	 * new password (its salted hash, or as typed) that is one of them is refused, and nothing is kept.
	 */
	private void keepOldPassword(PasswordHash newHash, char[] typed) {
		UserModel model = User.currentUserModel();
		if (model == null) {
			return;
		}
		com.calnolio.user.shared.datamodel.PasswordSecurityConfiguration rules = model.getPasswordSecurity().getConfiguration();
		List<HashedPassword> last = new ArrayList<>();
		if (password instanceof HashedPassword) {
			last.add((HashedPassword) password);
		}
		last.addAll(oldPasswords);
		last = new ArrayList<>(last.subList(0, Math.max(0, Math.min(last.size(), rules.getNumberOfOldPasswordsToSave()))));
		if (rules.isPasswordReuseNotAllowed() && last.stream().anyMatch(
				old -> (typed == null ? newHash : PasswordHasher.hash(typed, old.getSalt())).asString().equals(old.asString()))) {
			throw new ln.imdb.string.WrongCharacterException(
					"Dieses Kennwort wurde bereits verwendet. Zuletzt verwendete Kennwörter dürfen nicht wiederverwendet werden.");
		}
		oldPasswords.clear();
		oldPasswords.addAll(last);
	}

	/** Writes the kept old passwords into the user's element, as OldPassword children (passwordDigest, passwordSalt). */
	void writeOldPasswords(ln.xml.LNElement element) {
		for (HashedPassword old : oldPasswords) {
			ln.xml.LNElement oldElement = new ln.xml.LNElement("OldPassword");
			oldElement.setAttribute("passwordDigest", ln.xml.XMLUtil.toString(old.getHash()));
			oldElement.setAttribute("passwordSalt", ln.xml.XMLUtil.toString(old.getSalt()));
			element.addChild(oldElement);
		}
	}

	/** Reads the old passwords back as writeOldPasswords wrote them. */
	void readOldPasswords(ln.xml.LNElement element) {
		for (ln.xml.LNElement oldElement : element.getChildren("OldPassword")) {
			oldPasswords.add(new HashedPassword(ln.xml.XMLUtil.getByteArray(oldElement, "passwordDigest"),
					ln.xml.XMLUtil.getByteArray(oldElement, "passwordSalt")));
		}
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
	 * Sets a new random password that must be changed at the next login, valid for the given hours, and mails it to the
	 * user, with the key of the authenticator when the user has two-factor authentication and no key yet. Without a mail
	 * server or address, or when the mail fails, nothing is changed (IllegalUserActionException).
	 */
	public void generateNewPasswordAndSendMail(UIText subject, int validHours) {
		char[] chars = new char[12];
		String alphabet = "ABCDEFGHJKLMNPQRSTUVWXYZabcdefghijkmnopqrstuvwxyz23456789";
		SecureRandom random = new SecureRandom();
		for (int i = 0; i < chars.length; i++) {
			chars[i] = alphabet.charAt(random.nextInt(alphabet.length()));
		}
		String key = useTwoFactorAuthentication && twoFactorAuthenticationSecret == null ? new GoogleAuthenticator().createCredentials().getKey() : null;
		sendMail(subject, "Ihre Zugangsdaten: Benutzer " + user.getNameAsString() + ", Kennwort " + new String(chars) + " (" + validHours
				+ " Stunden gültig; bitte ändern Sie es bei der Anmeldung)."
				+ (key == null ? "" : "\nIhr Schlüssel für den Authenticator (Benutzer " + user.getNameAsString() + "): " + key));
		if (key != null) {
			twoFactorAuthenticationSecret = key;
		}
		password = PasswordHasher.hash(chars, salt);
		passwordExpired = true;
		passwordSetTime = System.currentTimeMillis();
		activationMailSent = true;
		Arrays.fill(chars, ' ');
	}

	/** Tells the user that his password was changed. */
	public void sendPasswordChangedMail() {
		sendMail(UIText.DE("Kennwort geändert"), "Das Kennwort des Benutzers " + user.getNameAsString() + " wurde geändert.");
	}

	/** Sends a text mail to the user through the server's mail account. */
	private void sendMail(UIText subject, String text) {
		MailRecipient recipient = user == null ? null : user.getMailRecipient();
		if (recipient == null) {
			throw new IllegalUserActionException(UIText.DE("Für den Benutzer ist keine E-Mail-Adresse hinterlegt."));
		}
		if (!isMailServerConfigured()) {
			throw new IllegalUserActionException(UIText.DE("Es ist kein E-Mail-Server konfiguriert."));
		}
		MailMessage mail = new MailMessage(DisplayDataFormatContextManager.toDisplayString(subject));
		mail.addRecipient(recipient);
		mail.addMailPart(new TextMailPart(user.getTranslatedEMailSalutation() + ",\n\n" + text));
		try {
			AbstractServerConfig.getInstance().sendEmail(mail);
		} catch (javax.mail.MessagingException e) {
			throw new IllegalUserActionException(UIText.DE("Die E-Mail konnte nicht gesendet werden: " + e.getMessage()));
		}
	}

	/** Whether mails of the login data can be sent: the server's mail account is activated. */
	static boolean isMailServerConfigured() {
		AbstractServerConfig config = AbstractServerConfig.getInstance();
		MailAccountConfig account = config == null ? null : config.getMailAccountConfig();
		return account != null && account.isActivated();
	}
}
