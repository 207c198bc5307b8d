// Stand-in for the maker's library com.calnolio.user: the password rules (length, character categories, change period, reuse) and login-data mail settings.
package com.calnolio.user.shared.datamodel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

public class PasswordSecurityConfiguration implements Serializable {

	private static final long serialVersionUID = 1L;

	private int minimumSize = 8;
	/** The categories a password draws on: all at first; the rules' tab edits this list in place. Read from JSON as a whole. */
	@com.fasterxml.jackson.annotation.JsonProperty
	private List<CharacterCategory> characterCategories = new ArrayList<>(List.of(CharacterCategory.values()));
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

	public List<CharacterCategory> getCharacterCategories() {
		return characterCategories;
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
		return useAllCharacterCategories ? characterCategories.size() : numberOfCharacterCategoriesToUse;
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

	/**
	 * Refuses a password that breaks the rules: shorter than the minimum, or with characters of fewer of the listed
	 * categories than asked (all of them, or the number set), or with control characters (which cannot be typed back at
	 * login). The user is not looked at here.
	 */
	public void checkPasswordCharacters(char[] password, Object userInfo) throws ln.imdb.string.WrongCharacterException {
		for (char c : password) {
			if (Character.isISOControl(c)) {
				throw new ln.imdb.string.WrongCharacterException("Das Kennwort enthält ungültige Zeichen.");
			}
		}
		if (password.length < minimumSize) {
			throw new ln.imdb.string.WrongCharacterException("Das Kennwort muss mindestens " + minimumSize + " Zeichen lang sein.");
		}
		Set<CharacterCategory> listed = characterCategories.isEmpty() ? EnumSet.noneOf(CharacterCategory.class) : EnumSet.copyOf(characterCategories);
		int required = useAllCharacterCategories ? listed.size() : Math.min(numberOfCharacterCategoriesToUse, listed.size());
		Set<CharacterCategory> used = EnumSet.noneOf(CharacterCategory.class);
		for (char c : password) {
			listed.stream().filter(category -> isOf(category, c)).forEach(used::add);
		}
		if (used.size() < required) {
			String names = listed.stream().map(CharacterCategory::toString).collect(Collectors.joining(", "));
			throw new ln.imdb.string.WrongCharacterException(required == listed.size()
					? "Das Kennwort muss Zeichen aus allen Zeichenkategorien enthalten: " + names + "."
					: "Das Kennwort muss Zeichen aus mindestens " + required + " der Zeichenkategorien " + names + " enthalten.");
		}
	}

	private static boolean isOf(CharacterCategory category, char c) {
		return switch (category) {
			case UPPER_CASE_LETTERS -> Character.isUpperCase(c);
			case LOWER_CASE_LETTERS -> Character.isLowerCase(c);
			case DIGITS -> Character.isDigit(c);
			case SPECIAL_CHARACTERS -> !Character.isLetterOrDigit(c);
		};
	}
}
