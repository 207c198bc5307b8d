// Stand-in for the maker's library com.calnolio.user: the password rules of a user model, stored; handed out as a configuration copy.
package com.calnolio.user.database.model;

import com.calnolio.user.shared.datamodel.PasswordSecurityConfiguration;

import ln.xml.LNElement;

public class PasswordSecurity {

	private PasswordSecurityConfiguration configuration = new PasswordSecurityConfiguration();

	public PasswordSecurity() {
	}

	/** Rules read from XML: attributes minimumSize and sendLoginDataAsEMail. */
	public PasswordSecurity(LNElement element) {
		String minimumSize = element.getAttribute("minimumSize");
		if (minimumSize != null) {
			configuration.setMinimumSize(Integer.parseInt(minimumSize.trim()));
		}
		configuration.setSendLoginDataAsEMail(Boolean.parseBoolean(element.getAttribute("sendLoginDataAsEMail")));
	}

	/** The rules as the XML constructor reads them. */
	LNElement getXMLElement(String tagName) {
		LNElement element = new LNElement(tagName);
		element.setAttribute("minimumSize", String.valueOf(configuration.getMinimumSize()));
		element.setAttribute("sendLoginDataAsEMail", String.valueOf(configuration.isSendLoginDataAsEMail()));
		return element;
	}

	/** A copy of the rules; whether an SMTP server is configured is the server's mail account's state. */
	public PasswordSecurityConfiguration createAsConfiguration() {
		PasswordSecurityConfiguration copy = new PasswordSecurityConfiguration();
		setAll(configuration, copy);
		copy.setSmtpServerConfigurated(UserAuthentication.isMailServerConfigured());
		return copy;
	}

	public void setConfiguration(PasswordSecurityConfiguration newConfiguration) {
		PasswordSecurityConfiguration copy = new PasswordSecurityConfiguration();
		setAll(newConfiguration, copy);
		configuration = copy;
	}

	private static void setAll(PasswordSecurityConfiguration from, PasswordSecurityConfiguration to) {
		to.setMinimumSize(from.getMinimumSize());
		to.setUseAllCharacterCategories(from.isUseAllCharacterCategories());
		to.setNumberOfCharacterCategoriesToUse(from.getNumberOfCharacterCategoriesToUse());
		to.setChangePasswordPeriodically(from.isChangePasswordPeriodically());
		to.setPeriodicityBase(from.getPeriodicityBase());
		to.setInterval(from.getInterval());
		to.setPasswordReuseNotAllowed(from.isPasswordReuseNotAllowed());
		to.setNumberOfOldPasswordsToSave(from.getNumberOfOldPasswordsToSave());
		to.setSendLoginDataAsEMail(from.isSendLoginDataAsEMail());
		to.setSmtpServerConfigurated(from.isSmtpServerConfigurated());
		to.setForgotLoginDataConfirmationCodeValidDuration(from.getForgotLoginDataConfirmationCodeValidDuration());
		to.setCreateNewUserLoginDataValidDuration(from.getCreateNewUserLoginDataValidDuration());
	}

	public boolean isSendLoginDataAsEMail() {
		return configuration.isSendLoginDataAsEMail();
	}

	/** How long sent login data is accepted. */
	public int getAcceptLoginDataInHours() {
		return configuration.getCreateNewUserLoginDataValidDuration();
	}
}
