/*
 * Changes a password over REST in one guarded sequence. It prompts for a new password, rejects it
 * if it equals the current login password, fetches a salt, hashes the old password, fetches the
 * password policy authenticated by that old hash, validates the new password, hashes it with the
 * same salt, and submits both hashes. The salt, policy and change URLs must be set through the
 * setters before changePassword runs, and changePassword stores the timeout and proxy that the
 * request builders read. With the admin constructor the model key is null, and every request then
 * omits the model key parameter.
 */
package com.calnolio.sarah.client.misc;

import com.calnolio.base.crypto.ClearableCharArray;
import com.calnolio.base.io.ram.RamTunnels;
import com.calnolio.base.misc.ProxySettings;
import com.calnolio.base.time.Duration;
import com.calnolio.http.client.Request;
import com.calnolio.lisa.applicationframe.UIContainer;
import com.calnolio.lisa.security.HashedPassword;
import com.calnolio.lisa.security.PasswordHasher;
import com.calnolio.lisa.util.development.DevelopmentServiceUtil;
import com.calnolio.lisa.widgets.LNOptionPane;
import com.calnolio.lisa.widgets.dialogs.LNExceptionDialogCreator;
import com.calnolio.lisa.widgets.field.LNPasswordField;
import com.calnolio.sarah.shared.datamodel.user.PasswordSecurityConverter;
import com.calnolio.sarah.shared.datamodel.user.PasswordSecurityValidationContainer;

import java.io.IOException;
import java.net.URI;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import ln.base_data.i18n.UIText;
import ln.base_data.i18n.UITextBlock;
import ln.base_util.StringUtil;
import ln.base_util.ThrowableUtil;
import ln.imdb.string.ModelKey;
import ln.imdb.string.WrongCharacterException;

import org.jetbrains.annotations.NotNull;

final class PasswordChanger {

    private final UIContainer container;
    /**
     * Null in the admin form; each request checks it before adding the model key parameter.
     */
    private final ModelKey modelKey;
    private final String username;
    private final LNPasswordField passwordField;
    /**
     * Sent only with the change request, and only when it is not null or empty.
     */
    private final String authenticationCode;

    private String saltUrl;
    private String policyUrl;
    private String changeUrl;
    /**
     * Both fields are set only by changePassword, so the request helpers depend on being called
     * from inside it.
     */
    private Duration connectTimeout;
    private ProxySettings proxySettings;

    /**
     * Query parameter names shared by the salt, policy and change requests.
     */
    private static final String MODEL_KEY_PARAM = "calnolio_model_key";
    private static final String USERNAME_PARAM = "username";
    private static final String PASSWORD_PARAM = "password";
    private static final String NEW_PASSWORD_PARAM = "newpassword";
    private static final String AUTH_CODE_PARAM = "authenticationcode";

    // ----- interface ------------------------------------------------------------------------------------------------
    /**
     * Constructor for admin password change
     *
     * @param container the container to display the dialogs in
     * @param username the user name sent with the requests
     * @param password the {@link LNPasswordField} which is updated with the new password
     * @param authenticationCode the authentication code as a string, if this is <code>null</code> or empty the parameter
     *                           will not be added to the requests!
     */
    PasswordChanger(@NotNull UIContainer container, @NotNull String username, @NotNull LNPasswordField password, String authenticationCode) {
        this.container = container;
        this.modelKey = null;
        this.username = username;
        this.passwordField = password;
        this.authenticationCode = authenticationCode;
    }

    /**
     * Constructor for user password change
     * @param container the container to display the dialogs in
     * @param modelKey the model key sent with the requests
     * @param username the user name sent with the requests
     * @param password the {@link LNPasswordField} which is updated with the new password
     * @param authenticationCode the authentication code as a string, if this is <code>null</code> or empty the parameter
     *                           will not be added to the requests!
     */
    PasswordChanger(@NotNull UIContainer container, @NotNull ModelKey modelKey, @NotNull String username, @NotNull LNPasswordField password, String authenticationCode) {
        this.container = container;
        this.modelKey = modelKey;
        this.username = username;
        this.passwordField = password;
        this.authenticationCode = authenticationCode;
    }

    /**
     * Prepares and executes the password change
     *
     * @param connectTimeout the connect timeout for the REST requests
     * @param proxySettings the LN proxy settings for the REST requests
     * @return true if the password change was successful
     */
    Boolean changePassword(@NotNull Duration connectTimeout, @NotNull ProxySettings proxySettings) {
        // Stored before any request is built, since fetchSalt and the other helpers read these
        // fields.
        this.connectTimeout = connectTimeout;
        this.proxySettings = proxySettings;

        // Both arrays are closed on every exit, including the early returns and the caught
        // exception. A null promptedPassword (canceled dialog) is simply skipped by
        // try-with-resources.
        try (ClearableCharArray promptedPassword = PasswordChangeDialog.promptNewPassword(container.getUIContext());
             ClearableCharArray loginPassword = new ClearableCharArray(passwordField.getCompatiblePassword())) {
            if (promptedPassword == null) {
                return false;
            }
            // Compares the contents of the arrays, not their references. A development setting can
            // allow the old password to be reused.
            if (Arrays.equals(promptedPassword.array(), loginPassword.array())
                    && !DevelopmentServiceUtil.isPasswordReuseAllowed()) {
                LNOptionPane.showErrorMessage(container, UIText.DE("Kennwort ändern"), UITextBlock.DE("Das neue Kennwort entspricht dem alten Kennwort.\nBitte geben Sie ein neues Kennwort ein!"));
                return false;
            }

            // A null salt means the helper has already shown an error, so this only returns false.
            byte[] bytes = fetchSalt();
            if (bytes == null) {
                return false;
            }

            // The hasher gets a copy, so the resource's array, which is cleared on close, is left
            // untouched by whatever the hasher does with its argument.
            HashedPassword oldSecKey = PasswordHasher.hash(loginPassword.array().clone(), bytes);

            // The policy request sends the hash of the current password, so the server can check
            // it before revealing the policy.
            PasswordSecurityValidationContainer securityContainer = fetchPolicy(oldSecKey);
            if (securityContainer == null) {
                return false;
            } else {
                // The return value, if any, is ignored, so a rejected password can stop the flow
                // here only by throwing.
                securityContainer.validatePassword(promptedPassword.array());
            }

            // Uses the same salt bytes as the old key, so the server receives both hashes in one
            // scheme.
            HashedPassword securityKey = PasswordHasher.hash(promptedPassword.array().clone(), bytes);

            boolean change = submitChange(oldSecKey, securityKey);

            if (!change) {
                return false;
            } else {
                LNOptionPane.showInformationMessage(container, UIText.DE("Kennwort ändern"), UIText.DE("Das Kennwort wurde geändert!"));
                // On success the caller's field receives the new password and gets focus, so a
                // following login uses the new value.
                passwordField.setText(String.valueOf(promptedPassword.array()));
                passwordField.requestFocus();
                return true;
            }
        } catch (WrongCharacterException e) {
            // Uses the generic failure text when the exception message is empty, and the
            // exception's own message data otherwise.
            LNOptionPane.showErrorMessage(container, UIText.DE("Kennwort ändern"),
                                          e.getMessage().isEmpty() ? UIText.DE("Das Kennwort konnte nicht geändert werden!") : e.getMessageData());
            return false;
        }
    }


    void setSaltUrl(String saltUrl) {
        this.saltUrl = saltUrl;
    }

    void setPolicyUrl(String policyUrl) {
        this.policyUrl = policyUrl;
    }

    void setChangeUrl(String changeUrl) {
        this.changeUrl = changeUrl;
    }

    // ----- implementation -------------------------------------------------------------------------------------------
    private byte[] fetchSalt() {
        // A GET carrying the user name, with headers that ask proxies and caches not to store the
        // answer.
        Request saltRequest = Request.GET(URI.create(saltUrl))
                                     .connectTimeout(connectTimeout)
                                     .proxy(proxySettings)
                                     .parameter(USERNAME_PARAM, username)
                                     .header("Pragma", "no-cache")
                                     .header("Cache-Control", "no-cache,no-store,no-transform");

        if (modelKey != null) {
            // The model key is URL-encoded as UTF-8 before it is added as a parameter.
            saltRequest = saltRequest.parameter(MODEL_KEY_PARAM, URLEncoder.encode(modelKey.toString(), StandardCharsets.UTF_8));
        }

        // Returns the body bytes on HTTP 200, and otherwise null after an error has been shown.
        return RestResponseHelper.fetchBytes(container, saltRequest);
    }

    private PasswordSecurityValidationContainer fetchPolicy(HashedPassword securityKey) {
        // A POST with an empty body; all data travels in the parameters, with the hashed old
        // password as its encoded form.
        Request policyRequest = Request.POST(URI.create(policyUrl), () -> RamTunnels.wrap(new byte[0]))
                                       .proxy(proxySettings)
                                       .header("Pragma", "no-cache")
                                       .header("Cache-Control", "no-cache,no-store,no-transform")
                                       .parameter(USERNAME_PARAM, username)
                                       .parameter(PASSWORD_PARAM, securityKey.encoded());

        if (modelKey != null) {
            policyRequest = policyRequest.parameter(MODEL_KEY_PARAM, URLEncoder.encode(modelKey.toString(), StandardCharsets.UTF_8));
        }

        String response = RestResponseHelper.fetchString(container, policyRequest);

        if (response != null) {
            try {
                // The JSON response becomes the validation container. A parse failure shows an
                // error dialog and falls through to null.
                return PasswordSecurityConverter.fromJson(response);
            } catch (IOException e) {
                LNExceptionDialogCreator.newDialog(container.getUIContext())
                                        .withTitle(UIText.DE("Kennwort ändern"))
                                        .withMessage(UIText.DE("Das Kennwort konnte nicht geändert werden!"))
                                        .withThrowable(ThrowableUtil.getCause(e))
                                        .show();
            }
        }

        return null;
    }

    // ----- execute password change ---------------------------------------------------------------------------------------
    private boolean submitChange(HashedPassword securityKey, HashedPassword newKey) {
        // Sends the hashes of the old and new passwords as the password and newpassword
        // parameters.
        Request changeRequest = Request.POST(URI.create(changeUrl), () -> RamTunnels.wrap(new byte[0]))
                                       .proxy(proxySettings)
                                       .header("Pragma", "no-cache")
                                       .header("Cache-Control", "no-cache,no-store,no-transform")
                                       .parameter(USERNAME_PARAM, username)
                                       .parameter(PASSWORD_PARAM, securityKey.encoded())
                                       .parameter(NEW_PASSWORD_PARAM, newKey.encoded());

        if (modelKey != null) {
            changeRequest = changeRequest.parameter(MODEL_KEY_PARAM, URLEncoder.encode(modelKey.toString(), StandardCharsets.UTF_8));
        }

        // Skips the auth code when it is null or an empty string.
        if (!StringUtil.isEmpty(authenticationCode)) {
            changeRequest = changeRequest.parameter(AUTH_CODE_PARAM, authenticationCode);
        }

        return RestResponseHelper.sendChangeRequest(container, changeRequest);
    }
}
