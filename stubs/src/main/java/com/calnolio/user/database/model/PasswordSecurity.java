// Stand-in for the maker's library com.calnolio.user: the password rules of a user model, stored; handed out as a configuration copy.
package com.calnolio.user.database.model;

import com.calnolio.user.shared.datamodel.PasswordSecurityConfiguration;

import ln.xml.LNElement;

public class PasswordSecurity {

	private PasswordSecurityConfiguration configuration = new PasswordSecurityConfiguration();

	public PasswordSecurity() {
	}

	/**
	 * Rules read from XML: attributes minimumSize, the character categories (characterCategories, a comma-separated list of
	 * their names, useAllCharacterCategories, numberOfCharacterCategoriesToUse), sendLoginDataAsEMail, the periodic change
	 * (changePasswordPeriodically, periodicityBase, interval) and the reuse (passwordReuseNotAllowed, numberOfOldPasswordsToSave).
	 */
	public PasswordSecurity(LNElement element) {
		String minimumSize = element.getAttribute("minimumSize");
		if (minimumSize != null) {
			configuration.setMinimumSize(Integer.parseInt(minimumSize.trim()));
		}
		if (element.getAttribute("characterCategories") != null) {
			configuration.getCharacterCategories().clear();
			for (String name : element.getAttribute("characterCategories").split(",")) {
				if (!name.isBlank()) {
					configuration.getCharacterCategories().add(com.calnolio.user.shared.datamodel.CharacterCategory.valueOf(name.trim()));
				}
			}
		}
		configuration.setUseAllCharacterCategories(Boolean.parseBoolean(element.getAttribute("useAllCharacterCategories")));
		if (element.getAttribute("numberOfCharacterCategoriesToUse") != null) {
			configuration.setNumberOfCharacterCategoriesToUse(Integer.parseInt(element.getAttribute("numberOfCharacterCategoriesToUse").trim()));
		}
		configuration.setPasswordReuseNotAllowed(Boolean.parseBoolean(element.getAttribute("passwordReuseNotAllowed")));
		if (element.getAttribute("numberOfOldPasswordsToSave") != null) {
			configuration.setNumberOfOldPasswordsToSave(Integer.parseInt(element.getAttribute("numberOfOldPasswordsToSave").trim()));
		}
		configuration.setSendLoginDataAsEMail(Boolean.parseBoolean(element.getAttribute("sendLoginDataAsEMail")));
		configuration.setChangePasswordPeriodically(Boolean.parseBoolean(element.getAttribute("changePasswordPeriodically")));
		if (element.getAttribute("interval") != null) {
			configuration.setPeriodicityBase(com.calnolio.user.shared.datamodel.PeriodicityType.valueOf(element.getAttribute("periodicityBase")));
			configuration.setInterval(Integer.parseInt(element.getAttribute("interval").trim()));
		}
	}

	/** The rules as the XML constructor reads them. */
	LNElement getXMLElement(String tagName) {
		LNElement element = new LNElement(tagName);
		element.setAttribute("minimumSize", String.valueOf(configuration.getMinimumSize()));
		element.setAttribute("characterCategories", configuration.getCharacterCategories().stream().map(Enum::name)
				.collect(java.util.stream.Collectors.joining(",")));
		element.setAttribute("useAllCharacterCategories", String.valueOf(configuration.isUseAllCharacterCategories()));
		element.setAttribute("numberOfCharacterCategoriesToUse", String.valueOf(configuration.getNumberOfCharacterCategoriesToUse()));
		element.setAttribute("passwordReuseNotAllowed", String.valueOf(configuration.isPasswordReuseNotAllowed()));
		element.setAttribute("numberOfOldPasswordsToSave", String.valueOf(configuration.getNumberOfOldPasswordsToSave()));
		element.setAttribute("sendLoginDataAsEMail", String.valueOf(configuration.isSendLoginDataAsEMail()));
		element.setAttribute("changePasswordPeriodically", String.valueOf(configuration.isChangePasswordPeriodically()));
		element.setAttribute("periodicityBase", configuration.getPeriodicityBase().name());
		element.setAttribute("interval", String.valueOf(configuration.getInterval()));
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
		to.getCharacterCategories().clear();
		to.getCharacterCategories().addAll(from.getCharacterCategories());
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

	/** The rules themselves (no copy), for the checks of the user model's users. */
	PasswordSecurityConfiguration getConfiguration() {
		return configuration;
	}

	public boolean isSendLoginDataAsEMail() {
		return configuration.isSendLoginDataAsEMail();
	}

	/** When a password set at the given time (epoch milliseconds) must be changed by the rule "change periodically"; null without the rule. */
	public ln.base_data.time.point.UTC getPasswordExpiry(long passwordSetTime) {
		if (!configuration.isChangePasswordPeriodically()) {
			return null;
		}
		java.time.ZonedDateTime set = java.time.Instant.ofEpochMilli(passwordSetTime).atZone(java.time.ZoneId.systemDefault());
		int interval = configuration.getInterval();
		java.time.ZonedDateTime end = switch (configuration.getPeriodicityBase()) {
			case DAYS -> set.plusDays(interval);
			case WEEKS -> set.plusWeeks(interval);
			case MONTHS -> set.plusMonths(interval);
		};
		return ln.base_data.time.point.UTC.valueOf(end.toInstant());
	}

	/** How long sent login data is accepted. */
	public int getAcceptLoginDataInHours() {
		return configuration.getCreateNewUserLoginDataValidDuration();
	}
}
