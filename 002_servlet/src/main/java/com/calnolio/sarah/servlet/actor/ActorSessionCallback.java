/*
 * Opens and closes sessions for stage connections. A request without a model key is checked as an
 * administrator against the user database and gets an LNSASession; a request with a model key is
 * checked against that model's database and gets an LNFCSession. Both paths hash the password into
 * credentials, authorize them, then register a session and return only its ID, while the caught
 * exceptions come back as failed responses. The static credential and authorization helpers are
 * package-private so SessionIDAuthenticator can reuse them for basic authentication.
 */
package com.calnolio.sarah.servlet.actor;

import com.calnolio.base.crypto.ClearableCharArray;
import com.calnolio.base.crypto.Password;
import com.calnolio.http_actor.CreateSessionRequest;
import com.calnolio.http_actor.CreateSessionResponse;
import com.calnolio.http_actor.SessionHandlerCallback;
import com.calnolio.lisa.security.PasswordHash;
import com.calnolio.lisa.security.PasswordHasher;
import com.calnolio.lisa.web.shared.AdminCredentials;
import com.calnolio.lisa.web.shared.DatabaseCredentials;
import com.calnolio.lisa.web.shared.LNAuthenticateException;
import com.calnolio.lisa.web.shared.PlainCredentials;
import com.calnolio.lisa.web.shared.SessionHandlingType;
import com.calnolio.lisa.web.shared.UserAlreadyLoggedInException;
import com.calnolio.permission.UserSecurityManager;
import com.calnolio.sarah.database.model.ModelRoot;
import com.calnolio.sarah.server.config.SystemDatabase;
import com.calnolio.sarah.server.file.io.UploadAccessHandler;
import com.calnolio.sarah.server.modelaccess.IMDBManager;
import com.calnolio.sarah.server.modelaccess.LoginBlockedException;
import com.calnolio.sarah.server.modelaccess.SarahReadAccess;
import com.calnolio.sarah.server.session.LNFCSession;
import com.calnolio.sarah.server.session.LNSASession;
import com.calnolio.sarah.server.session.SessionManager;
import com.calnolio.sarah.servlet.web.AbstractAuthenticationJettyServlet;
import com.calnolio.sarah.servlet.web.CredentialUtil;
import com.calnolio.sarah.servlet.web.session.UploadAccessHandlerFactory;
import com.calnolio.user.database.model.User;
import com.calnolio.user.database.model.UserModelHolder;
import com.calnolio.user.server.DatabaseAccessType;
import com.calnolio.user.shared.misc.SessionUser;

import ln.base_data.text.Name;
import ln.base_data.text.Text;
import ln.imdb.DatabaseAccessException;
import ln.imdb.DatabaseException;
import ln.imdb.TimeoutException;
import ln.imdb.string.ModelKey;
import ln.imdb.string.WrongCharacterException;

import org.jetbrains.annotations.NotNull;

/**
 * Each instance owns two upload handlers, one per session kind, created with the instance and
 * shared by every session it opens.
 */
class ActorSessionCallback implements SessionHandlerCallback
{
    /**
     * Passed to every LNFCSession created for a model-key login.
     */
    private final UploadAccessHandler lnfcUploadAccessHandler =
        UploadAccessHandlerFactory.createForLNFCSession();

    /**
     * Passed to every LNSASession created for an administrator login.
     */
    private final UploadAccessHandler lnsaUploadAccessHandler =
            UploadAccessHandlerFactory.createForLNSASession();


    @NotNull
    @Override
    public CreateSessionResponse createSession(
        @NotNull CreateSessionRequest request)
    {
        // Only null selects the administrator path; any non-null model key is converted and
        // checked against a model database.
        return request.getModelKey() == null
            ? createSessionWithoutModelKey(request)
            : createSessionWithModelKey(request);
    }

    @Override
    public boolean killSession(@NotNull String sessionID)
    {
        // Goes through the same SessionManager instance that SessionIDAuthenticator queries with
        // cookie values, and returns its result unchanged.
        return SessionManager.instance().removeSession(sessionID);
    }

    /**
     * Builds credentials scoped to one model. The password is turned into a plain-text char copy
     * that try-with-resources closes once hashing and building end, even on an exception; only the
     * hash goes into the credentials. The model key string becomes a Name inside a ModelKey, and
     * CredentialUtil may salt the result before it is returned.
     */
    @NotNull
    static DatabaseCredentials createDatabaseCredentials(
        @NotNull String modelKey,
        @NotNull String userName,
        @NotNull Password password,
        boolean killExistingSession)
        throws WrongCharacterException, LNAuthenticateException
    {
        try(ClearableCharArray passwordChars = password.toPlainText())
        {
            PasswordHash passwordHash = PasswordHasher.hash(passwordChars.array());
            Name modelName = Name.TYPE.convert(Text.safeValueOf(modelKey));
            // true maps to KILL_EXISTING_SESSION and false to ABORT; SessionIDAuthenticator always
            // passes false.
            SessionHandlingType sessionHandling = killExistingSession
                ? SessionHandlingType.KILL_EXISTING_SESSION
                : SessionHandlingType.ABORT;
            return CredentialUtil.saltCredentialsIfNecessary(
                PlainCredentials.create(
                    new ModelKey(modelName),
                    userName,
                    passwordHash.hashedValue(),
                    sessionHandling));
        }
    }

    /**
     * Same hashing and closing of the plain-text copy as createDatabaseCredentials, but the
     * credentials carry no model key and hold the user name as a Name, with null as the third
     * argument.
     */
    @NotNull
    static AdminCredentials createAdminCredentials(
        @NotNull String userName, @NotNull Password password)
        throws WrongCharacterException, LNAuthenticateException
    {
        try(ClearableCharArray passwordChars = password.toPlainText())
        {
            PasswordHash passwordHash = PasswordHasher.hash(passwordChars.array());
            return CredentialUtil.saltCredentialsIfNecessary(
                new AdminCredentials(Name.safeValueOf(userName), passwordHash, null));
        }
    }

    /**
     * Authorizes model credentials inside a read access run by the executor of the base IMDB for
     * the credentials' model key. The access asks that model root's user model to authorize the
     * user for a rich-client login and stores the user's SessionUser as its result, which execute
     * returns.
     */
    static SessionUser authorizeDatabaseCredentials(
        @NotNull DatabaseCredentials databaseCredentials)
        throws DatabaseException, TimeoutException, DatabaseAccessException
    {
        String userName = databaseCredentials.getUserName().stringValue();
        SarahReadAccess<SessionUser> access = new SarahReadAccess<>(
            "ActorSessionCallback", "authorize DatabaseCredentials")
        {
            @Override
            protected void execute()
                throws Exception
            {
                User user = ((ModelRoot) getRoot()).getUserModel().authorize(
                    userName, databaseCredentials,
                    DatabaseAccessType.LOGIN_RICH_CLIENT);
                // A refused authorization comes back as null; it is turned into an INVALID_USER
                // exception that records the attempted user name.
                if (user == null)
                {
                    LNAuthenticateException exception =
                        new LNAuthenticateException(
                            LNAuthenticateException.ErrorType.INVALID_USER);
                    exception.setAttemptedUserName(
                        databaseCredentials.getUserName());
                    throw exception;
                }
                setResult(user.getSessionUser());
            }
        };
        return IMDBManager
            .instance()
            .getBaseIMDB(databaseCredentials.getModelKey())
            .getDatabaseAccessExecutor()
            .execute(access);
    }

    /**
     * Looks the user up by name in the user IMDB, then lets the User check the admin credentials
     * for a rich-client login; the SessionUser is returned only if neither step throws.
     */
    @NotNull
    private static SessionUser authorizeAdminCredentials(
        @NotNull AdminCredentials adminCredentials)
    {
        try
        {
            return SystemDatabase.executeReadAccessOnUserIMDB(() -> {
                User user = UserModelHolder.current()
                    .getUserModel()
                    .getUser(adminCredentials.getUserName().stringValue());
                if (user == null)
                {
                    LNAuthenticateException exception = new LNAuthenticateException(
                        LNAuthenticateException.ErrorType.INVALID_USER);
                    exception.setAttemptedUserName(
                        adminCredentials.getUserName());
                    throw exception;
                }
                user.authorize(DatabaseAccessType.LOGIN_RICH_CLIENT, adminCredentials);
                return user.getSessionUser();
            });
        }
        catch (RuntimeException e)
        {
            // The access wraps what its body throws; a refused login goes on as it is.
            for (Throwable cause = e; cause != null; cause = cause.getCause())
            {
                // The walk starts at e itself; for example a RuntimeException whose cause is an
                // LNAuthenticateException rethrows that cause on the second step, while a chain
                // without one rethrows e. The cast compiles without a throws clause because
                // LNAuthenticateException is unchecked.
                if (cause instanceof LNAuthenticateException)
                {
                    throw (LNAuthenticateException) cause;
                }
            }
            throw e;
        }
    }

    /**
     * The security manager is built from the stored user before the password is checked, in its
     * own read access; authorization then runs in a second read access on the user IMDB.
     */
    @NotNull
    private CreateSessionResponse createSessionWithoutModelKey(
        @NotNull CreateSessionRequest request)
    {
        try
        {
            assert request.getModelKey() == null;
            // An unknown user gets no security manager; the authorization below refuses it.
            UserSecurityManager securityManager = SystemDatabase.executeReadAccessOnUserIMDB(() -> {
                User user = UserModelHolder.current()
                    .getUserModel()
                    .getUser(request.getUserName());
                return user == null ? null : user.getSessionUser().createSecurityManager();
            });

            AdminCredentials credentials = createAdminCredentials(
                request.getUserName(),
                request.getPassword());
            // If this throws, the security manager built above is dropped and no session is
            // created.
            SessionUser sessionUser = authorizeAdminCredentials(credentials);
            // The session is created only after authorization succeeds, and the caller receives
            // just its ID.
            return CreateSessionResponse.sessionCreated(
                LNSASession.create(
                        sessionUser, "ActorStage", securityManager, lnsaUploadAccessHandler)
                    .getSessionID());
        }
        catch (WrongCharacterException | LNAuthenticateException e)
        {
            // Runtime failures other than LNAuthenticateException are not caught here and leave
            // this method.
            return CreateSessionResponse.failed(e.getMessage());
        }
    }

    @NotNull
    private CreateSessionResponse createSessionWithModelKey(
        @NotNull CreateSessionRequest request)
    {
        try
        {
            assert request.getModelKey() != null;
            // The request's kill flag is carried into the credentials as their session handling
            // type.
            DatabaseCredentials databaseCredentials = createDatabaseCredentials(
                request.getModelKey(),
                request.getUserName(),
                request.getPassword(),
                request.isKillExistingSession());
            SessionUser sessionUser =
                authorizeDatabaseCredentials(databaseCredentials);
            // Unlike the administrator path, the security manager comes from the SessionUser that
            // authorization returned.
            UserSecurityManager securityManager = sessionUser.createSecurityManager();
            // LNFCSession receives the same credentials that were just authorized, together with
            // the method references for recording the last login and resolving a session user.
            return CreateSessionResponse.sessionCreated(
                LNFCSession.create(
                        AbstractAuthenticationJettyServlet::updateLastLogin,
                        AbstractAuthenticationJettyServlet::getSessionUser,
                        databaseCredentials,
                        securityManager,
                        "ActorStage",
                        DatabaseAccessType.LOGIN_RICH_CLIENT,
                        true,
                        lnfcUploadAccessHandler)
                    .getSessionID());
        }
        catch (
            LoginBlockedException |
            DatabaseException |
            TimeoutException |
            DatabaseAccessException |
            LNAuthenticateException |
            WrongCharacterException e)
        {
            // All six exception types end as a failed response carrying the exception's message.
            return CreateSessionResponse.failed(e.getMessage());
        }
        catch (UserAlreadyLoggedInException e)
        {
            // An existing login is reported as sessionAlreadyExists rather than as a failure
            // message.
            return CreateSessionResponse.sessionAlreadyExists();
        }
    }
}
