package com.calnolio.sarah.shared.communication.servlet.imdb.admin;

import com.calnolio.identifiable.shared.datamodel.IdentifiableView;
import com.calnolio.lisa.security.Password;
import com.calnolio.sarah.shared.communication.framework.ServerAccessException;
import com.calnolio.sarah.shared.communication.framework.annotation.Execute;
import com.calnolio.sarah.shared.communication.framework.annotation.MethodKey;
import com.calnolio.sarah.shared.communication.framework.annotation.Servlet;
import com.calnolio.sarah.shared.communication.framework.servlet.PackagedResponseServlet;
import com.calnolio.user.shared.container.UserAuthenticationProperties;
import com.calnolio.user.shared.datamodel.PasswordSecurityConfiguration;
import com.calnolio.user.shared.permission.UserPermissionStore;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import ln.base_data.text.Name;
import ln.base_data.text.NameData;
import ln.base_data.time.point.UTC;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * User administration for the admin client. executeUpdateUser takes twelve arguments, four of them
 * adjacent booleans (active, locked, changePwdNextLogin, timeBasedValdity), so swapping two still
 * compiles; keep call sites in declared order. A false result from it means the passed data was
 * older than the stored modification date, not an error. executeUpdateCurrentUserPassword acts on
 * the calling user, so it takes the old password instead of a user key.
 */
@Servlet(3499)
public interface AdminUserServlet extends PackagedResponseServlet
{

    /**
     * Reads the password security configuration of the current repository.
     * @return the password security configuration for this database
     */
    @Execute
    @MethodKey(3500)
    PasswordSecurityConfiguration executeReadPasswordSecurityConfiguration() throws ServerAccessException;

    /**
     * Creates a new user with the given parameters.
     *
     * @param userCreationInfo - objects with all the necessary information about the new user to create
     * @param userFolderKey    - the identification key of the parent folder
     * @return full identifiable of the new user
     */
    @Execute
    @MethodKey(3501)
    IdentifiableView executeCreateUser(@NotNull UserCreationInfo userCreationInfo, long userFolderKey) throws ServerAccessException;

    /**
     * Updates the provided user.
     *
     * @param userKey                    - the key of the user to update
     * @param name                       - the new user name
     * @param settings                   - the settings of the user
     * @param active                     - user is active. Updating this value also set the lockDate
     * @param locked                     - the locked value of the user. If changes from not locked to locked the lockDate is set to now.
     * @param changePwdNextLogin         - for LM server only: <code>true</code> causes a password change on next login
     * @param timeBasedValdity           - allow the user to login after the given date
     * @param expiryDate                 - the current date must be in range of this date to allow the user to login
     * @param userViewSettings           - user specific view settings
     * @param externalAuthenticationData - the structure with all properties
     * @param userPermissionStore        - the permission structures
     * @param currentUserBagKey          - the key of the current config object
     *
     * @return <code>true</code> if the user data was modified <code>false</code> the date is older that the current modification date.
     */
    @Execute
    @MethodKey(3532)
    boolean executeUpdateUser(long userKey, @NotNull NameData<Name> name, @NotNull Map<String, Object> settings,
            boolean active, boolean locked, boolean changePwdNextLogin, boolean timeBasedValdity, @NotNull UTC expiryDate,
            @NotNull Map<String, Object> userViewSettings, @NotNull UserAuthenticationProperties externalAuthenticationData,
            @NotNull UserPermissionStore userPermissionStore, @NotNull List<String> currentUserBagKey) throws ServerAccessException;

    /**
     * This method should be invoked on demand by the client, as it will call the mail system to send the password or
     * activation link by email to the user.
     *
     *
     * @param userKey - the key of the user where to set the new password
     * @param mailId  - the mail identification
     */
    @Execute
    @MethodKey(3533)
    void executeUpdateGenerateNewPasswordAndSendActivationMail(long userKey, int mailId) throws ServerAccessException;

    /**
     * Stores a password for a user. Raises an exception if the password does not match the policy given
     * by the password security configuration.
     *
     * @param userKey                 - the key of the user where to set the password
     * @param localizedPlainPassword  - the plain password
     *
     */
    @Execute
    @MethodKey(3534)
    void executeUpdatePassword(long userKey, @NotNull Password localizedPlainPassword, boolean notifyUser) throws ServerAccessException;

    /**
     * Persists the new password security configuration.
     * @param passwordSecurityConfiguration - the new configuration
     */
    @Execute
    @MethodKey(3545)
    void executeUpdatePasswordSecurityConfiguration(PasswordSecurityConfiguration passwordSecurityConfiguration) throws ServerAccessException;

    /**
     * Returns true if all users in the database have an E-Mail address defined. This method is called by the admin client
     * before sending a notification E-Mail to all users.
     * @return true if all users in the database have an E-Mail address defined
     */
    @MethodKey(3546)
    @Execute
    boolean executeReadAllUserHaveEMailAddresses() throws ServerAccessException;

    /**
     * Updates the two-factor authentication secret.
     * @param additionalSecretTag - additional tag for the secret
     */
    @Execute
    @MethodKey(value = 3547)
    void executeUpdateTwoFactorAuthenticationSecret(String additionalSecretTag) throws ServerAccessException;

    /**
     * Reads the user settings for UI language and text formats.
     * @param userKey - the identification key of the user
     * @return map with UI language and text formats
     */
    @Execute
    @MethodKey(3613)
    Map<String, Object> executeReadUILanguageAndFormattingFor(long userKey) throws ServerAccessException;

    /**
     * Updates the user settings for UI language and text formats.
     * @param userKey - the identification key of the user
     * @param settings - map with UI language and text formats
     */
    @Execute
    @MethodKey(3618)
    void executeUpdateUILanguageAndFormatting(long userKey, Map<String, Object> settings) throws ServerAccessException;

    /**
     * Delete the user
     *
     * @param userKey - the identification key of the user
     */
    @Execute
    @MethodKey(3620)
    void executeDeleteUser(long userKey) throws ServerAccessException;

    /**
     * Update the name of the user
     *
     *
     * @param userKey - the identification key of the user
     * @param newName - the new name for the user
     * @param reindex - flag if the string index has to be updated and a modify event has to be send
     */
    @Execute
    @MethodKey(3634)
    void executeUpdateUserName(long userKey, Name newName, boolean reindex) throws ServerAccessException;

    /**
     * Updates the password of the current user without checking his permissions.
     *
     * @param oldPassword - the user must know the old password
     * @param newPassword - new password
     * @param notifyUser - notify the user by E-mail
     */
    @Execute
    @MethodKey(4434)
    void executeUpdateCurrentUserPassword(Password oldPassword, Password newPassword, boolean notifyUser) throws ServerAccessException;



    /**
     * Container containing all required information to create a new user (i.e. user name, user password...)
     */
    class UserCreationInfo implements Serializable {

        /**
         * Sent as the argument of executeCreateUser. No serialVersionUID is declared, so adding,
         * removing or retyping these fields changes the default one and can break exchange between
         * builds whose class shapes differ. All fields are final and set only by the private
         * constructor.
         */
        private final Name userName;
        private final Password password;
        private final String email;
        private final boolean useTwoFactorAuthentication;

        /**
         * Only the Builder creates instances. password may be null; email has no annotation and
         * stays null when the builder never set it.
         */
        private UserCreationInfo(@NotNull Name userName, @Nullable Password password, String email, boolean useTwoFactorAuthentication) {
            this.userName = userName;
            this.password = password;
            this.email = email;
            this.useTwoFactorAuthentication = useTwoFactorAuthentication;
        }

        public Name getUserName() {
            return userName;
        }

        /**
         * May return null, since the builder leaves password unset by default.
         */
        public Password getPassword() {
            return password;
        }

        public String getEmail() {
            return email;
        }

        public boolean isUseTwoFactorAuthentication() {
            return useTwoFactorAuthentication;
        }

        /**
         * Setters return void, so calls cannot be chained; set each value in its own statement,
         * then call build(). Unset values keep their defaults: userName Name.NIL, password and
         * email null, two-factor authentication off.
         */
        public static class Builder{

            /**
             * Starts as Name.NIL rather than null, so build() succeeds even when no name was ever
             * set.
             */
            private Name userName = Name.NIL;
            private Password password;
            private String email;
            private boolean useTwoFactorAuthentication;

            public void setUserName( @NotNull Name userName ) {
                this.userName = userName;
            }

            public void setPassword( Password password ) {
                this.password = password;
            }

            public void setEmail(String email) {
                this.email = email;
            }

            public void setUseTwoFactorAuthentication(boolean useTwoFactorAuthentication)
            {
                this.useTwoFactorAuthentication = useTwoFactorAuthentication;
            }

            public UserCreationInfo build(){
                // Only an explicit setUserName(null) reaches this branch; nothing in the setter
                // itself rejects null.
                if(userName==null){
                    throw new IllegalStateException("snh: No user name provided for new user");
                }
                // The builder keeps its values, so repeated build() calls return separate
                // instances with the same settings.
                return new UserCreationInfo(userName, password, email, useTwoFactorAuthentication);
            }
        }
    }
}
