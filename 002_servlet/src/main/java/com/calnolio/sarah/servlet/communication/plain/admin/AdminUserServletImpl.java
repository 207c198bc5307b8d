/*
 * Handles the admin client's requests on server administrator accounts in the system database's
 * user model. It creates, renames, updates and deletes these users, sets their passwords and
 * two-factor secrets, and reads or changes the password rules. Model work runs inside read or
 * write accesses of SystemDatabase. Checks that throw ServerAccessException (a free login name,
 * the characters of a new password) run in their own read access before any write. Outcomes found
 * inside a write, such as a wrong or unchanged password, come back as a boolean flag and become
 * exceptions after the access returns. Passwords go through encode and then hash or hashWithSalt,
 * so that both typed and already encoded input are hashed.
 */
package com.calnolio.sarah.servlet.communication.plain.admin;

import com.calnolio.identifiable.database.model.IdentifiableManager;
import com.calnolio.identifiable.database.model.folder.Folder;
import com.calnolio.identifiable.server.modelaccess.IllegalUserActionException;
import com.calnolio.identifiable.shared.datamodel.IdentifiableView;
import com.calnolio.lisa.locale.FontSize;
import com.calnolio.lisa.locale.UILocale;
import com.calnolio.lisa.locale.uilangueandformatting.ApplicationConfigUILanguageAndFormattingHolder;
import com.calnolio.lisa.security.CipherResult;
import com.calnolio.lisa.security.EncodedPassword;
import com.calnolio.lisa.security.HashedPassword;
import com.calnolio.lisa.security.Password;
import com.calnolio.lisa.security.PasswordEncoding;
import com.calnolio.lisa.security.PasswordHash;
import com.calnolio.lisa.security.PasswordHasher;
import com.calnolio.lisa.security.PasswordUtil;
import com.calnolio.lisa.security.SecuredPassword;
import com.calnolio.lisa.web.shared.AdminCredentials;
import com.calnolio.lisa.web.shared.LNAuthenticateException;
import com.calnolio.sarah.server.communication.framework.servlet.AbstractPlainServlet;
import com.calnolio.sarah.server.config.SystemDatabase;
import com.calnolio.sarah.shared.communication.framework.ServerAccessException;
import com.calnolio.sarah.shared.communication.servlet.imdb.admin.AdminUserServlet;
import com.calnolio.user.database.model.User;
import com.calnolio.user.database.model.UserModel;
import com.calnolio.user.database.model.UserModelRoot;
import com.calnolio.user.shared.container.UserAuthenticationProperties;
import com.calnolio.user.shared.datamodel.PasswordSecurityConfiguration;
import com.calnolio.user.shared.datamodel.UserType;
import com.calnolio.user.shared.datamodel.role.RoleStore;
import com.calnolio.user.shared.datamodel.role.databaseaccess.DatabaseAccessRole;
import com.calnolio.user.shared.datamodel.role.useradministraton.UserAdministrationRole;
import com.calnolio.user.shared.misc.SessionUser;
import com.calnolio.user.shared.misc.UserKeys;
import com.calnolio.user.shared.misc.UserPermissions.ServerPermissions;
import com.calnolio.user.shared.permission.UserPermissionStore;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import ln.base_data.i18n.NameAndAttributes;
import ln.base_data.i18n.UIText;
import ln.base_data.text.Name;
import ln.base_data.text.NameData;
import ln.base_data.time.point.UTC;
import ln.base_data.uri.URIPath;
import ln.base_util.StringUtil;

import org.jetbrains.annotations.NotNull;

/**
 * The server administrators, kept in the user model of the system database.
 */
public class AdminUserServletImpl extends AbstractPlainServlet implements AdminUserServlet
{
    @Override
    public PasswordSecurityConfiguration executeReadPasswordSecurityConfiguration()
    {
        // Reads the model's password security and hands it to the client as a
        // PasswordSecurityConfiguration built by createAsConfiguration.
        return SystemDatabase.executeReadAccessOnUserIMDB(() -> getUserModel().getPasswordSecurity().createAsConfiguration());
    }

    /**
     * The dialog gives the new administrator no role and no server permission: what he may do is given in his details
     * (the server permissions), not by the master role of the server's own administrators.
     */
    @Override
    public IdentifiableView executeCreateUser(@NotNull final UserCreationInfo userCreationInfo, final long userFolderKey)
            throws ServerAccessException
    {
        // The key -1 excuses only a user whose object ID is -1, so an existing user of this name
        // stops the creation before the write access starts.
        checkNameFree(userCreationInfo.getUserName(), -1);
        // The creator is read from the session outside the write access; the new user records him
        // as a view holding his ID and name and the NIL path.
        final SessionUser creator = getSession().getSessionUser();
        return SystemDatabase.executeWriteAccessOnUserIMDB(() -> {
            // A null password is stored as null and handled below by mailing generated login data;
            // any other password is hashed with hash(), which accepts both encoded and typed
            // input.
            final User user = new User(
                    new IdentifiableView(creator.getObjectID(), Name.valueOf(creator.getName()), URIPath.NIL),
                    userCreationInfo.getUserName(),
                    UserType.SERVER_ADMINISTRATOR,
                    userCreationInfo.getPassword() == null ? null : hash(userCreationInfo.getPassword()),
                    false,
                    new RoleStore(UserAdministrationRole.NO_ACCESS, DatabaseAccessRole.NO_ACCESS),
                    true,
                    false,
                    false,
                    false,
                    null,
                    createDefaultUiFormattingHolder(),
                    userCreationInfo.getEmail(),
                    userCreationInfo.isUseTwoFactorAuthentication(),
                    UTC.now());
            // The user is placed in the folder with key userFolderKey; a key that names no Folder
            // fails the cast.
            user.setParent((Folder) getManager().getIdentifiable(userFolderKey));
            if (userCreationInfo.getPassword() == null)
            {
                // the dialog sends no password while login data go out by e-mail: they are mailed as "Kennwort senden" does
                user.getAuthenticationDelegate().generateNewPasswordAndSendMail(UserKeys.ACTIVATION_MAIL_SUBJECT,
                        getUserModel().getPasswordSecurity().getAcceptLoginDataInHours());
            }
            // The view is built inside the write access, after the user has been created and
            // placed.
            return user.createIdentifiableView();
        });
    }

    @Override
    @SuppressWarnings("unchecked")
    public boolean executeUpdateUser(final long userKey, @NotNull final NameData<Name> name, @NotNull final Map<String, Object> settings,
                                     final boolean active, final boolean locked, final boolean changePwdNextLogin, final boolean timeBasedValdity,
                                     @NotNull final UTC expiryDate, @NotNull final Map<String, Object> userViewSettings,
                                     @NotNull final UserAuthenticationProperties externalAuthenticationData,
                                     @NotNull final UserPermissionStore userPermissionStore, @NotNull final List<String> currentUserBagKey)
    {
        return SystemDatabase.executeWriteAccessOnUserIMDB(() -> {
            final User user = getUser(userKey);
            user.setName(name);
            // the panel's keys, as User.getPanelData gives them
            user.getContactDetailsDelegate().setEMail((String) settings.getOrDefault("email_Address", user.getContactDetailsDelegate().getEMail()));
            // The contact details are replaced by a one-entry map; a missing or non-Boolean value
            // gives false, as it does for two-factor authentication below.
            user.getContactDetailsDelegate().setContactDetails(Map.of("eMailNotification", Boolean.TRUE.equals(settings.get("eMailNotification"))));
            user.getAuthenticationDelegate().setUseTwoFactorAuthentication(Boolean.TRUE.equals(settings.get("useAuthenticator")));
            // The IP whitelist changes only when the settings carry a List; otherwise the stored
            // whitelist stays as it is.
            if (settings.get("ipWhitelist") instanceof List)
            {
                user.getAuthenticationDelegate().setIpWhitelist((List<String>) settings.get("ipWhitelist"));
            }
            // Each server permission key has three states in settings: TRUE adds the permission to
            // the passed store, FALSE removes it, and absence or any other value leaves the store
            // as the client sent it.
            ServerPermissions.IDENTIFIER_TO_PERMISSION_MAP.values().forEach(permission -> {
                if (Boolean.TRUE.equals(settings.get(permission.getValue())))
                {
                    userPermissionStore.addPermission(permission);
                }
                else if (Boolean.FALSE.equals(settings.get(permission.getValue())))
                {
                    userPermissionStore.removePermission(permission);
                }
            });
            // Only a user who is active and not locked is unblocked; every other combination, for
            // example active but locked, blocks permanently.
            if (active && !locked)
            {
                user.unblock();
            }
            else
            {
                user.blockPermanently(null);
            }
            user.getAuthenticationDelegate().setPasswordExpired(changePwdNextLogin, false, false);
            // Without time-based validity, the given expiry date is ignored and UTC.NIL is stored.
            user.setExpiryDate(timeBasedValdity ? expiryDate : UTC.NIL);
            user.setUserViewSettings(userViewSettings);
            user.getAuthenticationDelegate().setAuthenticationProperties(externalAuthenticationData);
            // The store is set after the loop above, so it carries the permission changes taken
            // from settings.
            user.setPermissionStore(userPermissionStore);
            user.setBagKeys(currentUserBagKey);
            // the panel's language tab writes the keys of User.getUILanguageAndFormattingAsMap; the others are left
            user.setUILanguageAndFormatting(settings);
            return true;
        });
    }

    /**
     * The int argument is the number of hours the new login data stays valid.
     */
    @Override
    public void executeUpdateGenerateNewPasswordAndSendActivationMail(final long userKey, final int mailId)
    {
        SystemDatabase.executeWriteAccessOnUserIMDB(() -> {
            // Uses the same activation subject as a new user created without a password.
            getUser(userKey).getAuthenticationDelegate().generateNewPasswordAndSendMail(UserKeys.ACTIVATION_MAIL_SUBJECT, mailId);
            return null;
        });
    }

    @Override
    public void executeUpdatePassword(final long userKey, @NotNull final Password localizedPlainPassword, final boolean notifyUser)
            throws ServerAccessException
    {
        // changed is false when the new password is the current one; the exception is thrown only
        // after the write access has returned.
        final boolean changed = SystemDatabase.executeWriteAccessOnUserIMDB(() -> {
            final User user = getUser(userKey);
            // The candidate is hashed with the user's own salt, so it is compared in the same form
            // as the stored password.
            if (isCurrentPassword(user, hashWithSalt(localizedPlainPassword, user.getAuthenticationDelegate().getSalt())))
            {
                return false;
            }
            changePassword(user, localizedPlainPassword, notifyUser);
            return true;
        });
        if (!changed)
        {
            throw passwordUnchanged();
        }
    }

    @Override
    public void executeUpdatePasswordSecurityConfiguration(final PasswordSecurityConfiguration passwordSecurityConfiguration)
    {
        SystemDatabase.executeWriteAccessOnUserIMDB(() -> {
            // The old rules are captured before the new ones are set, so the four values below can
            // be compared; changes to other settings expire no passwords.
            final PasswordSecurityConfiguration old = getUserModel().getPasswordSecurity().createAsConfiguration();
            getUserModel().getPasswordSecurity().setConfiguration(passwordSecurityConfiguration);
            // the "Kennwortrichtlinie" tab asks first: such a change expires the passwords of all users
            if (old.getMinimumSize() != passwordSecurityConfiguration.getMinimumSize()
                    || !old.getCharacterCategories().equals(passwordSecurityConfiguration.getCharacterCategories())
                    || old.isUseAllCharacterCategories() != passwordSecurityConfiguration.isUseAllCharacterCategories()
                    || old.getNumberOfCharacterCategoriesToUse() != passwordSecurityConfiguration.getNumberOfCharacterCategoriesToUse())
            {
                // Every user in the model is visited, but users with external authentication keep
                // their password state.
                getUserModel().getUserIterator().forEachRemaining(user -> {
                    if (!user.getAuthenticationDelegate().isExternalAuthenticationUser())
                    {
                        user.getAuthenticationDelegate().setPasswordExpiredInternally(true);
                    }
                });
            }
            return null;
        });
    }

    @Override
    public boolean executeReadAllUserHaveEMailAddresses()
    {
        return SystemDatabase.executeReadAccessOnUserIMDB(() -> {
            final Iterator<User> users = getUserModel().getUserIterator();
            while (users.hasNext())
            {
                // The first user whose address StringUtil.isEmpty judges empty ends the scan with
                // false; with no users at all the result is true.
                if (StringUtil.isEmpty(users.next().getContactDetailsDelegate().getEMail()))
                {
                    return false;
                }
            }
            return true;
        });
    }

    /**
     * The tag is the login name of the user (the admin panel's user) who gets a new secret, mailed to his address.
     */
    @Override
    public void executeUpdateTwoFactorAuthenticationSecret(final String additionalSecretTag)
    {
        SystemDatabase.executeWriteAccessOnUserIMDB(() -> {
            // The user is found by login name through the user model, not by object ID as in the
            // other methods.
            getUserModel().getUser(additionalSecretTag).getAuthenticationDelegate().renewTwoFactorAuthenticationSecret();
            return null;
        });
    }

    @Override
    public Map<String, Object> executeReadUILanguageAndFormattingFor(final long userKey)
    {
        // Gives the map whose keys executeUpdateUser and executeUpdateUILanguageAndFormatting pass
        // back to setUILanguageAndFormatting.
        return SystemDatabase.executeReadAccessOnUserIMDB(() -> getUser(userKey).getUILanguageAndFormattingAsMap());
    }

    @Override
    public void executeUpdateUILanguageAndFormatting(final long userKey, final Map<String, Object> settings)
    {
        SystemDatabase.executeWriteAccessOnUserIMDB(() -> {
            getUser(userKey).setUILanguageAndFormatting(settings);
            return null;
        });
    }

    @Override
    public void executeDeleteUser(final long userKey)
    {
        SystemDatabase.executeWriteAccessOnUserIMDB(() -> {
            // The user is removed through kill, inside the write access.
            getUser(userKey).kill();
            return null;
        });
    }

    @Override
    public void executeUpdateUserName(final long userKey, final Name newName, final boolean reindex) throws ServerAccessException
    {
        // The user's own key is passed, so keeping his current name is no clash; the check runs
        // before the write access.
        checkNameFree(newName, userKey);
        SystemDatabase.executeWriteAccessOnUserIMDB(() -> {
            // The plain Name is wrapped by NameAndAttributes.valueOf, and reindex is passed on to
            // setName unchanged.
            getUser(userKey).setName(NameAndAttributes.valueOf(newName), reindex);
            return null;
        });
    }

    /**
     * The old password must be the one of the administrator of the session, and the new one, as typed, meet the password
     * rules of the server's users.
     */
    @Override
    public void executeUpdateCurrentUserPassword(final Password oldPassword, final Password newPassword, final boolean notifyUser)
            throws ServerAccessException
    {
        try
        {
            // The rules are read in a separate read access and applied to the new password's
            // characters, so a rule breach throws before anything is written.
            executeReadPasswordSecurityConfiguration().checkPasswordCharacters(newPassword.getChars(), null);
        }
        catch (final ln.imdb.string.WrongCharacterException e)
        {
            // The message data of the character error is carried into the ServerAccessException
            // that the client receives.
            throw new ServerAccessException(e.getMessageData());
        }
        // The key comes from the session, so this call can change only the logged-in
        // administrator's password.
        final long userKey = getSession().getSessionUser().getObjectID();
        final boolean changed = SystemDatabase.executeWriteAccessOnUserIMDB(() -> {
            final User user = getUser(userKey);
            try
            {
                // A wrong old password makes checkPassword throw LNAuthenticateException, which
                // the lambda turns into false; the exception for the client is raised after the
                // access ends.
                user.getAuthenticationDelegate().checkPassword(
                        new AdminCredentials(user.getName(), hashWithSalt(oldPassword, user.getAuthenticationDelegate().getSalt()), null));
            }
            catch (final LNAuthenticateException e)
            {
                return false;
            }
            // Reached only when the old password matched; changePassword hashes the new one with
            // the user's existing salt.
            changePassword(user, newPassword, notifyUser);
            return true;
        });
        if (!changed)
        {
            throw new ServerAccessException(UIText.DE("Das bisherige Kennwort ist nicht korrekt!"));
        }
    }

    /**
     * A login name names one user: the rename of the admin client allows no duplicates, and a login finds the user by
     * its name.
     */
    private static void checkNameFree(final Name name, final long userKey) throws ServerAccessException
    {
        // The lookup runs in its own read access, so this method is called before, never inside, a
        // write access.
        final User other = SystemDatabase.executeReadAccessOnUserIMDB(() -> getUserModel().getUser(name.stringValue()));
        // A user found with the given key is the one being renamed and causes no clash; for
        // example, renaming user 42 to the name he already has passes.
        if (other != null && other.getObjectID() != userKey)
        {
            throw new ServerAccessException(new IllegalUserActionException(
                    UIText.textDE("Es gibt bereits einen Benutzer '%1'.").param("%1", name).build(), "DuplicateUserName"));
        }
    }

    /** Whether the given password, hashed with the user's salt, is his current one. */
    public static boolean isCurrentPassword(final User user, final CipherResult password)
    {
        try
        {
            // A mismatch shows as LNAuthenticateException from checkPassword and is answered with
            // false; the credentials carry no third value.
            user.getAuthenticationDelegate().checkPassword(new AdminCredentials(user.getName(), password, null));
            return true;
        }
        catch (final LNAuthenticateException e)
        {
            return false;
        }
    }

    /** The refusal of the current password as a new one, with the code that the password dialogs of the clients ask for. */
    public static ServerAccessException passwordUnchanged()
    {
        return new ServerAccessException(new IllegalUserActionException(
                UIText.DE("Das neue Kennwort entspricht dem alten Kennwort."), "PasswordUnchanged"));
    }

    private static void changePassword(final User user, final Password password, final boolean notifyUser)
    {
        // The hash uses the salt the user already has, the same salt that isCurrentPassword and
        // the old-password check use.
        user.getAuthenticationDelegate().changePasswordForServerAdministrator(hashWithSalt(password, user.getAuthenticationDelegate().getSalt()));
        // The change mail is sent only when notifyUser is set.
        if (notifyUser)
        {
            user.getAuthenticationDelegate().sendPasswordChangedMail();
        }
    }

    /**
     * The dialogs send the password encoded (an EncodedPassword), the password change of the logged-in administrator
     * as typed; both give the hash of the typed password, which the user's login data complete with its salt.
     */
    private static PasswordHash hash(final Password password)
    {
        // No salt is applied here; SecuredPassword wraps the value of the encoded password.
        return new SecuredPassword(encode(password).getValue());
    }

    private static HashedPassword hashWithSalt(final Password password, final byte[] salt)
    {
        // Unlike hash, this adds the given salt, which every caller takes from the user's own
        // login data.
        return PasswordHasher.hash(encode(password), salt);
    }

    private static EncodedPassword encode(final Password password)
    {
        // An EncodedPassword passes through unchanged; any other Password is encoded with
        // PasswordEncoding.STANDARD.
        return password instanceof EncodedPassword ? (EncodedPassword) password
                : PasswordUtil.encodePassword(password, PasswordEncoding.STANDARD);
    }

    /**
     * Like the administrators configured for the server, with the default locale's formats.
     */
    private static ApplicationConfigUILanguageAndFormattingHolder createDefaultUiFormattingHolder()
    {
        // The default UI locale gives the language tag and the date, number and negative-number
        // formats, and the font size is fixed at FONT_SIZE_100.
        final UILocale locale = UILocale.getDefaultUILocale();
        return new ApplicationConfigUILanguageAndFormattingHolder(locale.getUILanguageTag(), locale.getUIDateFormat(),
                locale.getUINumberFormat(), locale.getUINegativeNumberFormat(), FontSize.FONT_SIZE_100);
    }

    private static User getUser(final long userKey)
    {
        // The key must name a User, or the cast fails; every caller runs inside an access of
        // SystemDatabase.
        return (User) getManager().getIdentifiable(userKey);
    }

    private static UserModel getUserModel()
    {
        // Taken from the user model root current at call time; every use in this class is inside a
        // read or write access.
        return UserModelRoot.current().getUserModel();
    }

    private static IdentifiableManager getManager()
    {
        // Resolves object IDs for getUser and for the folder lookup in executeCreateUser.
        return UserModelRoot.current().getIdentifiableManager();
    }
}
