/*
 * Exposes a PasswordSecurityConfiguration read from the server as string-keyed values for the
 * panel widgets. get maps each key to a configuration getter, wrapping counts in
 * NaturalFormattedNumber, and set writes through the matching setter, then fires change events for
 * the key and any dependent keys so bound widgets refresh. A flag records changes that the tab
 * must confirm before commit. Construction fails with IllegalStateException when the server read
 * fails, so a model always holds a configuration.
 */
package com.calnolio.sarah.admin.user;

import com.calnolio.lisa.beans.PropertyChangeFacade;
import com.calnolio.lisa.panelwidgets.AbstractPanelModel;
import com.calnolio.lisa.util.NaturalFormattedNumber;
import com.calnolio.sarah.client.communication.framework.ServerAccessUIUtil;
import com.calnolio.sarah.client.communication.framework.servlet.ServletAccess;
import com.calnolio.sarah.shared.communication.framework.ServerAccessException;
import com.calnolio.sarah.shared.communication.servlet.imdb.admin.AdminUserServlet;
import com.calnolio.user.shared.datamodel.PasswordSecurityConfiguration;
import com.calnolio.user.shared.datamodel.PeriodicityType;

import java.beans.PropertyChangeSupport;

import ln.base_util.Util;

public class AdminPasswordSecurityPanelModel extends AbstractPanelModel {

    public static final String FORGOT_LOGIN_DATA_ALLOWED = "forgotLoginDataAllowed";

    // key strings
    static final String MIN_CHAR_KEY = "minChar";
    static final String CATEGORY_LIST_KEY = "characterCategoryList";
    static final String USE_ALL_CATEGORIES_KEY = "useAllCategories";
    static final String MIN_CATEGORIES_KEY = "minCategories";
    static final String CHANGE_PASSWORD_PERIODICALLY_KEY = "changePasswordPeriodically";
    static final String PERIODICITY_BASE_KEY = "periodicityBase";
    static final String CHANGE_INTERVAL_KEY = "changeInterval";
    static final String PASSWORD_REUSE_NOT_ALLOWED_KEY = "passwordReuseNotAllowed";
    static final String NUMBER_OF_OLD_PASSWORDS_KEY = "numberOfOldPasswords";
    static final String FORGOT_LOGIN_CONFIRMATION_DURATION_KEY = "forgotLoginDataConfirmationCodeValidDuration";
    static final String CREATE_USER_LOGIN_DATA_DURATION_KEY = "createNewUserLoginDataValidDuration";
    /**
     * Read-only: set ignores this key, and get reports the configuration's SMTP state.
     */
    static final String SMTP_SERVER_CONFIGURED_KEY = "smtpServerConfigurated";

    // variables
    private final PropertyChangeSupport propertySupport = new PropertyChangeSupport(this);
    /**
     * The facade lets listeners register for single keys, which is how the tab subscribes.
     */
    private final PropertyChangeFacade propertyChangeFacade = new PropertyChangeFacade(this.propertySupport);

    private final PasswordSecurityConfiguration configuration;

    /**
     * Set by category list events and by length or category rule setters that report a change;
     * nothing in this class ever resets it.
     */
    private boolean categoryListChanged;

    // constructor
    public AdminPasswordSecurityPanelModel() {

        // initialize the configuration object by reading it from the server
        try {
            this.configuration = ServletAccess.get(AdminUserServlet.class).executeReadPasswordSecurityConfiguration();

        } catch (final ServerAccessException e) {
            // The error is shown without a parent component before construction is aborted.
            ServerAccessUIUtil.showErrorMessage(null, e);
            throw new IllegalStateException(e);
        }
    }

    // public methods
    public void firePropertyChange(final String key) {
        // Passing null as the old value makes PropertyChangeSupport fire even when the value is
        // unchanged, because it suppresses only events with equal non-null old and new values.
        this.propertySupport.firePropertyChange(key, null, get(key));
        // set has no branch for the category list key, so set with that key stores nothing but
        // still ends here and sets the flag.
        if (Util.equals(key, CATEGORY_LIST_KEY)) {
            this.categoryListChanged = true;
        }
    }

    @Override
    public void set(final String key, final Object value) {
        if (Util.equals(key, MIN_CHAR_KEY)) {
            // The flag is set only when the configuration setter returns true.
            if (this.configuration.setMinimumSize(((Number) value).intValue())) {
                this.categoryListChanged = true;
            }
        } else if (Util.equals(key, USE_ALL_CATEGORIES_KEY)) {
            if (this.configuration.setUseAllCharacterCategories((Boolean) value)) {
                this.categoryListChanged = true;
            }
            // Switching modes changes which category count applies, so listeners hear
            // MIN_CATEGORIES_KEY before USE_ALL_CATEGORIES_KEY itself.
            firePropertyChange(MIN_CATEGORIES_KEY); // minCategories also needs to be updated
        } else if (Util.equals(key, MIN_CATEGORIES_KEY)) {
            if (this.configuration.setNumberOfCharacterCategoriesToUse(((Number) value).intValue())) {
                this.categoryListChanged = true;
            }
        } else if (Util.equals(key, CHANGE_PASSWORD_PERIODICALLY_KEY)) {
            this.configuration.setChangePasswordPeriodically((((Boolean) value)).booleanValue());
            // The periodicity values depend on the toggle, so their widgets are refreshed too.
            firePropertyChange(PERIODICITY_BASE_KEY); // update periodicityBase
            firePropertyChange(CHANGE_INTERVAL_KEY); // update changeInterval
        } else if (Util.equals(key, PERIODICITY_BASE_KEY)) {
            this.configuration.setPeriodicityBase((PeriodicityType) value);
        } else if (Util.equals(key, CHANGE_INTERVAL_KEY)) {
            this.configuration.setInterval(((Number) value).intValue());
        } else if (Util.equals(key, PASSWORD_REUSE_NOT_ALLOWED_KEY)) {
            this.configuration.setPasswordReuseNotAllowed((((Boolean) value)).booleanValue());
            // The old-password count field is refreshed whenever the reuse toggle changes.
            firePropertyChange(NUMBER_OF_OLD_PASSWORDS_KEY);
        } else if (Util.equals(key, NUMBER_OF_OLD_PASSWORDS_KEY)) {
            this.configuration.setNumberOfOldPasswordsToSave(((Number) value).intValue());
        } else if (Util.equals(key, FORGOT_LOGIN_DATA_ALLOWED)) {
            this.configuration.setSendLoginDataAsEMail(((Boolean) value).booleanValue());
        } else if (Util.equals(key, FORGOT_LOGIN_CONFIRMATION_DURATION_KEY)) {
            this.configuration.setForgotLoginDataConfirmationCodeValidDuration(((Number) value).intValue());
            firePropertyChange(FORGOT_LOGIN_CONFIRMATION_DURATION_KEY);
        } else if (Util.equals(key, CREATE_USER_LOGIN_DATA_DURATION_KEY)) {
            this.configuration.setCreateNewUserLoginDataValidDuration(((Number) value).intValue());
            firePropertyChange(CREATE_USER_LOGIN_DATA_DURATION_KEY);
        } else if (Util.equals(key, SMTP_SERVER_CONFIGURED_KEY)) {
            // read-only: nothing is set and no change is fired
            return;
        }
        // Reached for every key except the SMTP one, including unknown keys, whose event then
        // carries a null value from get.
        firePropertyChange(key);
    }

    /**
     * Counts are returned as fresh NaturalFormattedNumber objects, booleans and the periodicity as
     * stored; unknown keys yield null.
     */
    @Override
    public Object get(final String key) {
        if (Util.equals(key, MIN_CHAR_KEY)) {
            return new NaturalFormattedNumber(this.configuration.getMinimumSize(), true);

        } else if (Util.equals(key, CATEGORY_LIST_KEY)) {
            return this.configuration.getCharacterCategories();

        } else if (Util.equals(key, USE_ALL_CATEGORIES_KEY)) {
            return this.configuration.isUseAllCharacterCategories();

        } else if (Util.equals(key, MIN_CATEGORIES_KEY)) {
            return new NaturalFormattedNumber(this.configuration.getNumberOfCharacterCategoriesToUse(), true);

        } else if (Util.equals(key, CHANGE_PASSWORD_PERIODICALLY_KEY)) {
            return this.configuration.isChangePasswordPeriodically();

        } else if (Util.equals(key, PERIODICITY_BASE_KEY)) {
            return this.configuration.getPeriodicityBase();

        } else if (Util.equals(key, CHANGE_INTERVAL_KEY)) {
            return new NaturalFormattedNumber(this.configuration.getInterval(), true);

        } else if (Util.equals(key, PASSWORD_REUSE_NOT_ALLOWED_KEY)) {
            return this.configuration.isPasswordReuseNotAllowed();

        } else if (Util.equals(key, NUMBER_OF_OLD_PASSWORDS_KEY)) {
            return new NaturalFormattedNumber(this.configuration.getNumberOfOldPasswordsToSave(), false);

        } else if (Util.equals(key, FORGOT_LOGIN_DATA_ALLOWED)) {
            return this.configuration.isSendLoginDataAsEMail();

        } else if (Util.equals(key, FORGOT_LOGIN_CONFIRMATION_DURATION_KEY)) {
            return new NaturalFormattedNumber(this.configuration.getForgotLoginDataConfirmationCodeValidDuration(), true);

        } else if (Util.equals(key, CREATE_USER_LOGIN_DATA_DURATION_KEY)) {
            return new NaturalFormattedNumber(this.configuration.getCreateNewUserLoginDataValidDuration(), true);

        } else if (Util.equals(key, SMTP_SERVER_CONFIGURED_KEY)) {
            return this.configuration.isSmtpServerConfigurated();

        } else {
            return null;
        }
    }

    public PropertyChangeFacade getPropertyChangeFacade() {
        return this.propertyChangeFacade;
    }

    /**
     * Returns the live object that set writes into, not a snapshot.
     */
    PasswordSecurityConfiguration getConfiguration() {
        return this.configuration;
    }

    boolean isCategoryListChanged() {
        return this.categoryListChanged;
    }
}
