// Stand-in for the maker's library com.calnolio.user: PasswordSecurityConfiguration, kept in memory.
package com.calnolio.user.shared.datamodel;

public class PasswordSecurityConfiguration {

	public boolean setMinimumSize(int a0) {
		return false;
	}

	public boolean setUseAllCharacterCategories(java.lang.Boolean a0) {
		return false;
	}

	public boolean setNumberOfCharacterCategoriesToUse(int a0) {
		return false;
	}

	public void setChangePasswordPeriodically(boolean a0) {
	}

	public void setPeriodicityBase(com.calnolio.user.shared.datamodel.PeriodicityType a0) {
	}

	public void setInterval(int a0) {
	}

	public void setPasswordReuseNotAllowed(boolean a0) {
	}

	public void setNumberOfOldPasswordsToSave(int a0) {
	}

	public void setSendLoginDataAsEMail(boolean a0) {
	}

	public void setForgotLoginDataConfirmationCodeValidDuration(int a0) {
	}

	public void setCreateNewUserLoginDataValidDuration(int a0) {
	}

	public long getMinimumSize() {
		return 0L;
	}

	public java.lang.Object getCharacterCategories() {
		return null;
	}

	public java.lang.Object isUseAllCharacterCategories() {
		return null;
	}

	public long getNumberOfCharacterCategoriesToUse() {
		return 0L;
	}

	public java.lang.Object isChangePasswordPeriodically() {
		return null;
	}

	public java.lang.Object getPeriodicityBase() {
		return null;
	}

	public long getInterval() {
		return 0L;
	}

	public java.lang.Object isPasswordReuseNotAllowed() {
		return null;
	}

	public long getNumberOfOldPasswordsToSave() {
		return 0L;
	}

	public boolean isSendLoginDataAsEMail() {
		return false;
	}

	public long getForgotLoginDataConfirmationCodeValidDuration() {
		return 0L;
	}

	public int getCreateNewUserLoginDataValidDuration() {
		return 0;
	}

	public java.lang.Object isSmtpServerConfigurated() {
		return null;
	}

	public void checkPasswordCharacters(char[] a0, Object a1) {
	}
}
