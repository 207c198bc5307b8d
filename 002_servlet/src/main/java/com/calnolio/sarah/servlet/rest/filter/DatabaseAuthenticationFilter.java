package com.calnolio.sarah.servlet.rest.filter;

import com.calnolio.lisa.security.d;
import com.calnolio.lisa.web.shared.LNAuthenticateException;
import com.calnolio.lisa.web.shared.PlainCredentials;
import com.calnolio.lisa.web.shared.SessionHandlingType;
import com.calnolio.sarah.database.model.ModelRoot;
import com.calnolio.sarah.server.modelaccess.IMDBManager;
import com.calnolio.sarah.server.modelaccess.SarahReadAccess;
import com.calnolio.sarah.server.modelaccess.SarahWriteAccess;
import com.calnolio.user.database.model.User;
import com.calnolio.user.server.DatabaseAccessType;

import javax.ws.rs.BadRequestException;
import javax.ws.rs.ClientErrorException;
import javax.ws.rs.NotAuthorizedException;
import javax.ws.rs.NotFoundException;
import javax.ws.rs.ServerErrorException;
import javax.ws.rs.container.ContainerRequestContext;
import javax.ws.rs.core.Response;

import ln.base_data.InvalidDataException;
import ln.base_data.text.Name;
import ln.base_log.Logger;
import ln.base_util.ThrowableUtil;
import ln.imdb.DatabaseAccessException;
import ln.imdb.DatabaseException;
import ln.imdb.TimeoutException;
import ln.imdb.string.ModelKey;
import ln.imdb.string.WrongCharacterException;
import ln.imdb.txn.WriteTransaction;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * This class authenticates users against the user model of an IMDB.
 * The class adds readable names to the request with {@link ContainerRequestContext#setProperty} with the keys:
 * <ul>
 *      <li>"userOid" - long</li>
 *      <li>"userName" - {@link Name}</li>
 *      <li>"anonymousUserId" - String</li>
 * </ul>
 */
public abstract class DatabaseAuthenticationFilter extends AuthenticationFilter {

    /**
     * Final, so subclasses cannot skip the database check. Request properties are set only when a
     * user comes back; null ends in 401.
     */
    @Override
    protected final void authenticateUser(@NotNull final ContainerRequestContext requestContext,
                                          @NotNull final String user,
                                          @NotNull final String password) {
        final AuthenticatedUser authenticatedUser = authenticateInDatabase(getModelKey(requestContext), user, password);
        if (authenticatedUser != null) {
            requestContext.setProperty("userOid", authenticatedUser.userOid);
            requestContext.setProperty("anonymousUserId", authenticatedUser.anonymousUserId);
            try {
                // An invalid name ends the request with 400 even though the credentials were
                // accepted and the other properties are already set.
                requestContext.setProperty("userName", Name.tryValueOf(user));
            } catch (final InvalidDataException ex) {
                throw new BadRequestException(ex);
            }
        } else {
            throw new NotAuthorizedException("Basic");
        }
    }

    /**
     * By default every bearer token is rejected; subclasses override this to accept tokens.
     */
    @Override
    protected void authenticateToken(@NotNull ContainerRequestContext requestContext,
                                     @NotNull String token) {
        /* default implementation not supported */
        throw new NotAuthorizedException("Bearer");
    }

    /* ----------------------------------------------------------------- */
    /* abstract methods */

    /**
     * This method defines what database should be used during the authentication process. The method will be called
     * for every single login try, so it can be dependently on the <tt>requestContext</tt> when needed.
     * @return The {@link ModelKey} to the database that will be asked for the given credentials.
     */
    @NotNull
    protected abstract ModelKey getModelKey(@NotNull ContainerRequestContext requestContext);

    /**
     * This method must return a readable database access name that will be used when using {@link SarahReadAccess} for
     * checking the users credentials.
     *
     * @return The readable name for a database access that connects to the user model.
     */
    protected abstract String getDatabaseAccessName();

    /* ----------------------------------------------------------------- */

    /**
     * Authenticates the given user against the database of the given model key.
     *
     * @param modelKey The model key
     * @param user The access name of the user.
     * @param pass The password of the user.
     */
    @Nullable
    private AuthenticatedUser authenticateInDatabase(@NotNull final ModelKey modelKey, @NotNull final String user,
                                                     @NotNull final String pass) {
        // verifyCredentials runs inside the read access, so its exceptions come back wrapped. The
        // catch below unwraps them.
        final SarahReadAccess<AuthenticatedUser> readAccess = SarahReadAccess.createSarahReadAccess(
                "DatabaseAuthenticationFilter",
                getDatabaseAccessName(),
                () -> verifyCredentials(modelKey, user, pass)
        );

        try {
            // The database is looked up again from modelKey on every login attempt.
            return IMDBManager.instance().getDatabase(modelKey).getBaseIMDB().getDatabaseAccessExecutor().execute(readAccess);
        } catch (final DatabaseException | DatabaseAccessException ex) {
            final Throwable cause = ThrowableUtil.getCause(ex);
            // Client errors raised inside the access are rethrown unchanged.
            if (cause instanceof ClientErrorException) {
                /* just throw again, will be some authentication exception */
                throw (ClientErrorException)cause;
            }
            if (cause instanceof LNAuthenticateException) {
                // Only a wrong password counts as a failed login attempt; other authentication
                // errors give 401 without recording one.
                if (((LNAuthenticateException) cause).getErrorType() == LNAuthenticateException.ErrorType.INVALID_PASSWORD) {
                    recordFailedLogin(user, modelKey);
                }
                throw new NotAuthorizedException("Basic");
            }
            /* while executing there was a database exception */
            throw new NotFoundException(ex.getMessage(), ex);
        } catch (final TimeoutException ex) {
            /* while executing a timeout occurred */
            throw new ServerErrorException(Response.Status.INTERNAL_SERVER_ERROR, ex);
        }
    }

    /**
     * Must run inside a read access, because it relies on ModelRoot.current() being set. An
     * unknown user gives null and no failed attempt is recorded.
     */
    @Nullable
    private AuthenticatedUser verifyCredentials(@NotNull final ModelKey modelKey, @NotNull final String user, @NotNull final String pass) throws LNAuthenticateException {
        final ModelRoot modelRoot = ModelRoot.current();
        assert modelRoot != null;

        // get candidate
        final User candidate = modelRoot.getUserModel().getUser(user);

        if (candidate == null) {
            // user not found
            return null;
        }

        // authorize
        try {
            modelRoot.getUserModel().authorize(
                    user,
                    PlainCredentials.create(
                            modelKey,
                            Name.valueOf(user),
                            d.a(pass, candidate.getAuthenticationDelegate().getSalt()),
                            null,
                            SessionHandlingType.ABORT
                    ),
                    DatabaseAccessType.LOGIN_REST_CLIENT
            );
        } catch (final WrongCharacterException e) {
            // Converted so that it leaves the access as an LNAuthenticateException, which is the
            // type the caller inspects.
            throw LNAuthenticateException.createWrongCharacter(e);
        }

        // Reached only if authorize returned without throwing.
        return new AuthenticatedUser(candidate.getObjectID(), candidate.getAnonymousUserId());
    }

    /**
     * Uses its own write access because the verification ran read-only. Errors are only logged, so
     * the caller's 401 is still sent.
     */
    private void recordFailedLogin(@NotNull final String userName, @NotNull final ModelKey modelKey) {
        final SarahWriteAccess loginAttemptTicket = new SarahWriteAccess(
                "DatabaseAuthenticationFilter",
                "Login attempt",
                WriteTransaction.ExecutionPriority.NORMAL) {
            @Override
            protected void execute() {
                final ModelRoot modelRoot = ModelRoot.current();
                assert modelRoot != null;
                // get candidate
                final User candidate = modelRoot.getUserModel().getUser(userName);
                // Relies on the user having been found during verification, since this is only
                // called after a wrong password.
                assert candidate != null;

                candidate.failedLoginAttemptOccurred(userName);
            }
        };

        try {
            IMDBManager.instance().getBaseIMDB(modelKey).getDatabaseAccessExecutor().execute(loginAttemptTicket);
        } catch (DatabaseException | DatabaseAccessException | TimeoutException e) {
            Logger.fatal(e);
        }
    }

    /**
     * Carries the result of verifyCredentials out of the read access.
     */
    private static final class AuthenticatedUser {
        private final long userOid;
        private final String anonymousUserId;

        private AuthenticatedUser(long userOid, String anonymousUserId) {
            this.userOid = userOid;
            this.anonymousUserId = anonymousUserId;
        }
    }
}
