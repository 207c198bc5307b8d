package com.calnolio.sarah.servlet.web;

import com.calnolio.lisa.security.CipherResult;
import com.calnolio.lisa.security.PasswordConverter;
import com.calnolio.lisa.security.PasswordEncoding;
import com.calnolio.lisa.web.shared.AdminCredentials;
import com.calnolio.lisa.web.shared.Credentials;
import com.calnolio.lisa.web.shared.DatabaseCredentials;
import com.calnolio.lisa.web.shared.JobCredentials;
import com.calnolio.lisa.web.shared.LNAuthenticateException;
import com.calnolio.lisa.web.shared.PlainCredentials;
import com.calnolio.lisa.web.shared.SessionCredentials;
import com.calnolio.lisa.web.shared.SessionHandlingType;
import com.calnolio.sarah.database.model.ModelRoot;
import com.calnolio.sarah.server.config.AdministratorManager;
import com.calnolio.sarah.server.modelaccess.IMDBManager;
import com.calnolio.sarah.server.modelaccess.SarahReadAccess;
import com.calnolio.user.database.model.User;

import ln.base_data.exception.LNException;
import ln.base_data.i18n.UIText;
import ln.base_data.text.Text;
import ln.base_util.Base64;
import ln.base_util.StringUtil;
import ln.imdb.DatabaseAccessException;
import ln.imdb.DatabaseException;
import ln.imdb.TimeoutException;
import ln.imdb.string.ModelKey;
import ln.imdb.string.WrongCharacterException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Builds credentials from what a request carries: a session ID, or an HTTP Basic authorization
 * header ("Basic " followed by user:password in Base64). Passwords are salted with the salt of
 * the user, where the user has one.
 */
public final class CredentialUtil {

    private static final String BASIC_PREFIX = "Basic ";

    private CredentialUtil() {
    }

    public static Credentials generateFromSessionString(String sessionID) throws LNAuthenticateException {
        if (StringUtil.isEmpty(sessionID)) {
            throw new LNAuthenticateException(LNAuthenticateException.ErrorType.SESSION_NOT_FOUND);
        }
        return new SessionCredentials(sessionID);
    }

    /**
     * Without a model key the authorization names an administrator of the server.
     */
    public static Credentials generateFromAuthorizationString(String authorization) throws LNAuthenticateException {
        String[] userAndPassword = decodeBasicAuthorization(authorization);
        try {
            return saltCredentialsIfNecessary(new AdminCredentials(Credentials.makeValidName(userAndPassword[0]),
                    PasswordConverter.convert(userAndPassword[1]), null));
        } catch (WrongCharacterException e) {
            throw LNAuthenticateException.createWrongCharacter(e);
        }
    }

    public static Credentials generateFromAuthorizationString(String authorization, ModelKey modelKey, SessionHandlingType sessionHandlingType)
            throws LNAuthenticateException {
        String[] userAndPassword = decodeBasicAuthorization(authorization);
        String userName = userAndPassword[0];
        String password = userAndPassword[1];
        try {
            return saltCredentialsIfNecessary(PlainCredentials.create(modelKey.toString(), userName, password, null, sessionHandlingType));
        } catch (WrongCharacterException e) {
            throw LNAuthenticateException.createWrongCharacter(e);
        }
    }

    /**
     * The password of a job is kept encoded, as the job configuration holds it.
     */
    public static JobCredentials generateJobCredentialsFromAuthorizationString(@NotNull String authorization)
            throws LNAuthenticateException, WrongCharacterException {
        String[] userAndPassword = decodeBasicAuthorization(authorization);
        return new JobCredentials(Credentials.makeValidName(userAndPassword[0]), PasswordEncoding.encode(userAndPassword[1]));
    }

    /**
     * Salts the password of the credentials with the salt of their user, unless it is salted
     * already or the user has no salt. The credentials are changed in place and returned.
     */
    public static <T extends Credentials> T saltCredentialsIfNecessary(@NotNull T credentials) throws LNAuthenticateException {
        if (!(credentials instanceof Credentials.PasswordCredentials)) {
            return credentials;
        }
        Credentials.PasswordCredentials passwordCredentials = (Credentials.PasswordCredentials) credentials;
        CipherResult password = passwordCredentials.getPassword();
        if (password == null || password.isSalted()) {
            return credentials;
        }
        String userName = credentials.getUserName().stringValue();
        byte[] salt;
        try {
            salt = credentials instanceof DatabaseCredentials
                    ? getSaltOfUser(((DatabaseCredentials) credentials).getModelKey(), userName)
                    : AdministratorManager.getInstance().getSalt(userName);
        } catch (DatabaseException | TimeoutException | DatabaseAccessException e) {
            throw LNAuthenticateException.createTechnicalError(LNException.getMessageDataFrom(e));
        }
        if (salt != null && salt.length > 0) {
            passwordCredentials.setPassword(password.withSalt(salt));
        }
        return credentials;
    }

    /**
     * The salt of the user in the database of the model key; null if there is no model key or no
     * such user. An unknown database is refused as a missing model key.
     */
    @Nullable
    public static byte[] getSaltOfUser(@Nullable ModelKey modelKey, String userName)
            throws DatabaseException, TimeoutException, DatabaseAccessException {
        if (modelKey == null) {
            return null;
        }
        if (!IMDBManager.instance().existsDatabase(modelKey)) {
            throw new LNAuthenticateException(UIText.textDE("Die Datenbank '%1' existiert nicht!").param("%1", Text.safeValueOf(modelKey.toString())).build(),
                    LNAuthenticateException.ErrorType.MODEL_KEY_MISSING.name());
        }
        SarahReadAccess readAccess = SarahReadAccess.createSarahReadAccess(userName, "getSaltOfUser", () -> {
            User user = ModelRoot.current().getUserModel().getUser(userName);
            return user == null ? null : user.getAuthenticationDelegate().getSalt();
        });
        return (byte[]) IMDBManager.instance().getDatabase(modelKey).getBaseIMDB().getDatabaseAccessExecutor().execute(readAccess);
    }

    /**
     * Returns user name and password; anything but a Basic authorization with a colon is refused.
     */
    private static String[] decodeBasicAuthorization(String authorization) throws LNAuthenticateException {
        if (authorization == null || !authorization.regionMatches(true, 0, BASIC_PREFIX, 0, BASIC_PREFIX.length())) {
            throw LNAuthenticateException.createInvalidUserOrPassword();
        }
        String decoded;
        try {
            decoded = Base64.decode(authorization.substring(BASIC_PREFIX.length()).trim());
        } catch (Base64.Base64FormatException e) {
            throw LNAuthenticateException.createInvalidUserOrPassword();
        }
        String[] userAndPassword = decoded.split(":", 2);
        if (userAndPassword.length != 2) {
            throw LNAuthenticateException.createInvalidUserOrPassword();
        }
        return userAndPassword;
    }
}
