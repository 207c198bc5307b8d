/*
 * Bundles a password security configuration with a SimpleUserInfo so that a password can be
 * checked against both. Jackson in PasswordSecurityConverter fills it through the no-arg
 * constructor and the setters. validatePassword needs both fields set before it hands the
 * character check to the configuration.
 */
package com.calnolio.sarah.shared.datamodel.user;

import com.calnolio.user.shared.datamodel.PasswordSecurityConfiguration;
import com.calnolio.user.shared.datamodel.UserInfo;

import java.io.Serializable;

import ln.imdb.string.WrongCharacterException;

/**
 * Holds the password security configuration and the user info needed for a 'remote' password validation.
 */
public class PasswordSecurityValidationContainer implements Serializable {

    /**
     * Fixed serial version, so that serialized forms stay readable as long as this value is
     * unchanged.
     */
    private static final long serialVersionUID = 410813668114585058L;

    private PasswordSecurityConfiguration passwordSecurityConfiguration;
    private SimpleUserInfo userInfo;

    public PasswordSecurityValidationContainer() {
    }

    public PasswordSecurityValidationContainer(PasswordSecurityConfiguration passwordSecurityConfiguration, SimpleUserInfo userInfo) {
        this.passwordSecurityConfiguration = passwordSecurityConfiguration;
        this.userInfo = userInfo;
    }

    public PasswordSecurityConfiguration getPasswordSecurityConfiguration() {
        return passwordSecurityConfiguration;
    }

    public void setPasswordSecurityConfiguration(PasswordSecurityConfiguration passwordSecurityConfiguration) {
        this.passwordSecurityConfiguration = passwordSecurityConfiguration;
    }

    /**
     * Exposed as the UserInfo interface, but the setter and constructor accept only
     * SimpleUserInfo, so the field never holds another implementation.
     */
    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(SimpleUserInfo userInfo) {
        this.userInfo = userInfo;
    }

    /**
     * Checks userInfo before the configuration, and either null gives an IllegalStateException;
     * any WrongCharacterException from checkPasswordCharacters reaches the caller unchanged.
     */
    public void validatePassword(final char[] password) throws WrongCharacterException {
        if (this.userInfo == null) {
            throw new IllegalStateException("No userInfo for validation available");
        }
        if (this.passwordSecurityConfiguration == null) {
            throw new IllegalStateException("No passwordSecurityConfiguration for validation available");
        }

        passwordSecurityConfiguration.checkPasswordCharacters(password, userInfo);
    }
}
