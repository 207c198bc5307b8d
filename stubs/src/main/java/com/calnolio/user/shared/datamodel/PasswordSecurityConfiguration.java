// Stand-in for the maker's library com.calnolio.user: the password rules (length, character categories, change period, reuse) and login-data mail settings.
package com.calnolio.user.shared.datamodel;

import java.io.Serializable;
import java.util.List;

public class PasswordSecurityConfiguration implements Serializable {

	private static final long serialVersionUID = 1L;

	/** The character categories a password may draw on. */
	public static final List<String> CHARACTER_CATEGORIES = List.of("Großbuchstaben", "Kleinbuchstaben", "Ziffern",
			"Sonderzeichen");

	private int minimumSize = 8;
	private boolean useAllCharacterCategories;
	private int numberOfCharacterCategoriesToUse = 3;
	private boolean changePasswordPeriodically;
	private PeriodicityType periodicityBase = PeriodicityType.MONTHS;
	private int interval = 3;
	private boolean passwordReuseNotAllowed;
	private int numberOfOldPasswordsToSave = 5;
	private boolean sendLoginDataAsEMail;
	private boolean smtpServerConfigurated;
	private int forgotLoginDataConfirmationCodeValidDuration = 900;
	private int createNewUserLoginDataValidDuration = 24;

	public int getMinimumSize() {
		return minimumSize;
	}

	/** Tells whether the value changed. */
	public boolean setMinimumSize(int minimumSize) {
		boolean changed = this.minimumSize != minimumSize;
		this.minimumSize = minimumSize;
		return changed;
	}

	/** Written with the rules as JSON, not read back: the categories are fixed. */
	@com.fasterxml.jackson.annotation.JsonProperty(access = com.fasterxml.jackson.annotation.JsonProperty.Access.READ_ONLY)
	public List<String> getCharacterCategories() {
		return CHARACTER_CATEGORIES;
	}

	public boolean isUseAllCharacterCategories() {
		return useAllCharacterCategories;
	}

	public boolean setUseAllCharacterCategories(Boolean useAll) {
		boolean value = useAll != null && useAll;
		boolean changed = useAllCharacterCategories != value;
		useAllCharacterCategories = value;
		return changed;
	}

	public int getNumberOfCharacterCategoriesToUse() {
		return useAllCharacterCategories ? CHARACTER_CATEGORIES.size() : numberOfCharacterCategoriesToUse;
	}

	public boolean setNumberOfCharacterCategoriesToUse(int number) {
		boolean changed = numberOfCharacterCategoriesToUse != number;
		numberOfCharacterCategoriesToUse = number;
		return changed;
	}

	public boolean isChangePasswordPeriodically() {
		return changePasswordPeriodically;
	}

	public void setChangePasswordPeriodically(boolean changePasswordPeriodically) {
		this.changePasswordPeriodically = changePasswordPeriodically;
	}

	public PeriodicityType getPeriodicityBase() {
		return periodicityBase;
	}

	public void setPeriodicityBase(PeriodicityType periodicityBase) {
		this.periodicityBase = periodicityBase;
	}

	public int getInterval() {
		return interval;
	}

	public void setInterval(int interval) {
		this.interval = interval;
	}

	public boolean isPasswordReuseNotAllowed() {
		return passwordReuseNotAllowed;
	}

	public void setPasswordReuseNotAllowed(boolean passwordReuseNotAllowed) {
		this.passwordReuseNotAllowed = passwordReuseNotAllowed;
	}

	public int getNumberOfOldPasswordsToSave() {
		return numberOfOldPasswordsToSave;
	}

	public void setNumberOfOldPasswordsToSave(int numberOfOldPasswordsToSave) {
		this.numberOfOldPasswordsToSave = numberOfOldPasswordsToSave;
	}

	public boolean isSendLoginDataAsEMail() {
		return sendLoginDataAsEMail;
	}

	public void setSendLoginDataAsEMail(boolean sendLoginDataAsEMail) {
		this.sendLoginDataAsEMail = sendLoginDataAsEMail;
	}

	public boolean isSmtpServerConfigurated() {
		return smtpServerConfigurated;
	}

	public void setSmtpServerConfigurated(boolean smtpServerConfigurated) {
		this.smtpServerConfigurated = smtpServerConfigurated;
	}

	/** In seconds. */
	public int getForgotLoginDataConfirmationCodeValidDuration() {
		return forgotLoginDataConfirmationCodeValidDuration;
	}

	public void setForgotLoginDataConfirmationCodeValidDuration(int seconds) {
		forgotLoginDataConfirmationCodeValidDuration = seconds;
	}

	/** In hours (the new-user dialog and the password tab's validity dialog count it so). */
	public int getCreateNewUserLoginDataValidDuration() {
		return createNewUserLoginDataValidDuration;
	}

	public void setCreateNewUserLoginDataValidDuration(int hours) {
		createNewUserLoginDataValidDuration = hours;
	}

	/** Refuses a password with control characters (which cannot be typed back at login); the user is not looked at here. */
	public void checkPasswordCharacters(char[] password, Object userInfo) throws ln.imdb.string.WrongCharacterException {
		for (char c : password) {
			if (Character.isISOControl(c)) {
				throw new ln.imdb.string.WrongCharacterException("wrong character in password");
			}
		}
	}
}
