package com.calnolio.sarah.client.misc;

import com.calnolio.lisa.applicationframe.UIContainer;
import com.calnolio.lisa.web.client.Timeouts;
import com.calnolio.lisa.widgets.dialogs.LNExceptionDialogCreator;
import com.calnolio.lisa.widgets.field.LNPasswordField;
import com.calnolio.sarah.client.config.SarahClientConfig;

import ln.base_data.exception.LNException;
import ln.base_data.i18n.UIText;
import ln.imdb.string.ModelKey;

import org.jetbrains.annotations.NotNull;

/**
 * Static entry points. Each picks its endpoint set and joins it to the configured host URL.
 */
final class PasswordChangeService {

    private PasswordChangeService() {
        // Blocks instantiation, including through reflection.
        throw new AssertionError();
    }

    private static final SarahClientConfig config = SarahClientConfig.getSarahClientConfigInstance();

    /**
     * Each variant needs a salt, a policy and an execute path, called in that order by
     * PasswordChanger.
     */
    private static final String ADMIN_SALT_PATH = "/rest/changepassword/v1/administrator/salt";
    private static final String ADMIN_POLICY_PATH = "/rest/changepassword/v1/administrator/policy";
    private static final String ADMIN_EXECUTE_PATH = "/rest/changepassword/v1/administrator";

    private static final String USER_SALT_PATH = "/rest/changepassword/v1/user/salt";
    private static final String USER_POLICY_PATH = "/rest/changepassword/v1/policy";
    private static final String USER_EXECUTE_PATH = "/rest/changepassword/v1/user/execute";

    // ----- interface ------------------------------------------------------------------------------------------------
    /**
     * Changes the password of the user with the given user name for the given model key
     * @param container the container to display dialogs in
     * @param modelKey the model key sent with the requests
     * @param userName the user name for which the password should be changed
     * @param password the password field which will display the new password
     * @param authenticationCode the authentication code, if this is <code>null</code> or empty the parameter will not be
     *                           added to the request!
     * @return true if the password change was successful
     */
    static boolean changeUserPassword(@NotNull UIContainer container,
                                      @NotNull ModelKey modelKey,
                                      @NotNull String userName,
                                      @NotNull LNPasswordField password,
                                      String authenticationCode) {
        // The host is read on every call, so a changed configuration is picked up.
        String base = config.getHttpHost().getURL();
        PasswordChanger changer = new PasswordChanger(container, modelKey, userName, password, authenticationCode);
        changer.setSaltUrl(base + USER_SALT_PATH);
        changer.setPolicyUrl(base + USER_POLICY_PATH);
        changer.setChangeUrl(base + USER_EXECUTE_PATH);

        try {
            return changer.changePassword(Timeouts.REST_DEFAULT_CONNECT_TIMEOUT, config.getLnProxyConfig().toProxySettings());
        } catch (Exception e) {
            LNExceptionDialogCreator.newDialog(container.getUIContext())
                                    .withTitle(UIText.DE("Kennwort ändern"))
                                    .withMessage(LNException.getMessageDataFrom(e))
                                    .withThrowable(e)
                                    .show();
            return false;
        }
    }

    /**
     * Changes the password of the administrator
     * @param container the container to display dialogs in
     * @param userName the user name for which the password should be changed
     * @param password the password field which will display the new password
     * @param authenticationCode the authentication code, if this is <code>null</code> or empty the parameter will not be
     *                           added to the request!
     * @return true if the password change was successful
     */
    static boolean changeAdminPassword(@NotNull UIContainer container,
                                       @NotNull String userName,
                                       @NotNull LNPasswordField password,
                                       String authenticationCode) {
        String base = config.getHttpHost().getURL();
        // The admin constructor has no model key, so no request sends one.
        PasswordChanger changer = new PasswordChanger(container, userName, password, authenticationCode);
        changer.setSaltUrl(base + ADMIN_SALT_PATH);
        changer.setPolicyUrl(base + ADMIN_POLICY_PATH);
        changer.setChangeUrl(base + ADMIN_EXECUTE_PATH);

        try {
            // Same timeout, proxy and error handling as the user variant.
            return changer.changePassword(Timeouts.REST_DEFAULT_CONNECT_TIMEOUT, config.getLnProxyConfig().toProxySettings());
        } catch (Exception e) {
            LNExceptionDialogCreator.newDialog(container.getUIContext())
                                    .withTitle(UIText.DE("Kennwort ändern"))
                                    .withMessage(LNException.getMessageDataFrom(e))
                                    .withThrowable(e)
                                    .show();
            return false;
        }
    }
}
