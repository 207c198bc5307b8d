/*
 * Serves the REST calls of the password change for database users and for server administrators.
 * Database users are read from the model named by the injected model key, inside read or write
 * accesses run by executeOnModel; administrators come from the user model of the system database
 * through SystemDatabase accesses. Each policy and change call authorizes first, with name, hashed
 * password and, for a change, an authentication code, and answers 401 before anything is read or
 * changed. Failures meant for the client are thrown as JAX-RS exceptions so that they become the
 * matching HTTP status.
 */
package com.calnolio.sarah.servlet.rest.user;

import com.calnolio.lisa.security.HashedPassword;
import com.calnolio.lisa.web.shared.AdminCredentials;
import com.calnolio.lisa.web.shared.LNAuthenticateException;
import com.calnolio.lisa.web.shared.PlainCredentials;
import com.calnolio.lisa.web.shared.SessionHandlingType;
import com.calnolio.sarah.database.model.ModelRoot;
import com.calnolio.sarah.server.config.AdministratorManager;
import com.calnolio.sarah.server.config.SystemDatabase;
import com.calnolio.sarah.server.modelaccess.IMDBManager;
import com.calnolio.sarah.server.modelaccess.SarahReadAccess;
import com.calnolio.sarah.server.modelaccess.SarahWriteAccess;
import com.calnolio.sarah.servlet.rest.filter.modelkey.ModelKeyRequired;
import com.calnolio.sarah.servlet.web.CredentialUtil;
import com.calnolio.sarah.shared.datamodel.user.PasswordSecurityConverter;
import com.calnolio.sarah.shared.datamodel.user.PasswordSecurityValidationContainer;
import com.calnolio.sarah.shared.datamodel.user.SimpleUserInfo;
import com.calnolio.user.database.model.User;
import com.calnolio.user.database.model.UserModel;
import com.calnolio.user.database.model.UserModelHolder;
import com.calnolio.user.server.DatabaseAccessType;

import java.io.IOException;

import javax.inject.Inject;
import javax.inject.Provider;
import javax.ws.rs.BadRequestException;
import javax.ws.rs.GET;
import javax.ws.rs.NotAuthorizedException;
import javax.ws.rs.NotFoundException;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.ServerErrorException;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import ln.base_data.text.Name;
import ln.base_util.ThrowableUtil;
import ln.imdb.DatabaseAccess;
import ln.imdb.DatabaseAccessException;
import ln.imdb.DatabaseException;
import ln.imdb.TimeoutException;
import ln.imdb.string.ModelKey;
import ln.imdb.string.WrongCharacterException;

/**
 * Lets a user of a database, or a server administrator, change the own password: first the salt
 * of the user is fetched, then the password rules, then the change is sent. The passwords arrive
 * hashed with that salt; the rules and the change are only given against the current password.
 */
@Path("")
public class ChangePasswordResource {

    /**
     * The challenge scheme sent with every 401 answer.
     */
    private static final String BASIC_REALM = "Basic";

    /**
     * A provider, so each call reads the model key of the current request and not one fixed at
     * injection.
     */
    @Inject
    private Provider<ModelKey> modelKey;

    @GET
    @Path("user/salt")
    @ModelKeyRequired
    @Produces(MediaType.APPLICATION_OCTET_STREAM)
    public byte[] getUserSalt(@QueryParam("username") String userName) {
        try {
            byte[] salt = CredentialUtil.getSaltOfUser(modelKey.get(), userName);
            // A null salt answers 404; database failures and timeouts answer 500.
            if (salt == null) {
                throw new NotFoundException();
            }
            return salt;
        } catch (DatabaseException | TimeoutException | DatabaseAccessException e) {
            throw new ServerErrorException(Response.Status.INTERNAL_SERVER_ERROR, e);
        }
    }

    @POST
    @Path("policy")
    @ModelKeyRequired
    @Produces(MediaType.APPLICATION_JSON)
    public String getUserPolicy(@QueryParam("username") String userName, @QueryParam("password") String password) {
        // A read access suffices; authorization runs inside it because authorizeUser reads the
        // model.
        return executeOnModel(SarahReadAccess.createSarahReadAccess(userName, "ChangePasswordResource.policy", () -> {
            User user = authorizeUser(userName, password, null);
            return createPolicy(ModelRoot.current().getUserModel(), user);
        }));
    }

    @POST
    @Path("user/execute")
    @ModelKeyRequired
    public Response changeUserPassword(@QueryParam("username") String userName, @QueryParam("password") String password,
                                       @QueryParam("newpassword") String newPassword, @QueryParam("authenticationcode") String authenticationCode) {
        return executeOnModel(SarahWriteAccess.createSarahWriteAccess(userName, "ChangePasswordResource.execute", () -> {
            User user = authorizeUser(userName, password, authenticationCode);
            try {
                // The new password arrives hashed and encoded like the current one; a breach of
                // the password rules comes back as WrongCharacterException.
                user.getAuthenticationDelegate().setPassword(null, HashedPassword.fromEncoded(newPassword), false);
            } catch (WrongCharacterException e) {
                // refused by the password rules: the client shows the reason
                throw new BadRequestException(e.getMessage(), e);
            }
            return Response.ok().build();
        }));
    }

    @GET
    @Path("administrator/salt")
    @Produces(MediaType.APPLICATION_OCTET_STREAM)
    public byte[] getAdministratorSalt(@QueryParam("username") String userName) {
        // Not under ModelKeyRequired, and the returned salt is not checked here, unlike the user
        // salt.
        return AdministratorManager.getInstance().getSalt(userName);
    }

    @POST
    @Path("administrator/policy")
    @Produces(MediaType.APPLICATION_JSON)
    public String getAdministratorPolicy(@QueryParam("username") String userName, @QueryParam("password") String password) {
        // Runs in a read access on the system database's user model, which authorizeAdministrator
        // and createPolicy both read.
        return SystemDatabase.executeReadAccessOnUserIMDB(() -> {
            try {
                User user = authorizeAdministrator(userName, password, null);
                return createPolicy(UserModelHolder.current().getUserModel(), user);
            } catch (WrongCharacterException | IOException e) {
                // A badly encoded password or a failure to write the JSON answers 400.
                throw new BadRequestException(e);
            }
        });
    }

    @POST
    @Path("administrator")
    public Response changeAdministratorPassword(@QueryParam("username") String userName, @QueryParam("password") String password,
                                                @QueryParam("newpassword") String newPassword,
                                                @QueryParam("authenticationcode") String authenticationCode) {
        return SystemDatabase.executeWriteAccessOnUserIMDB(() -> {
            try {
                User user = authorizeAdministrator(userName, password, authenticationCode);
                // Uses the administrator's own change method, inside the write access on the
                // system database.
                user.getAuthenticationDelegate().changePasswordForServerAdministrator(HashedPassword.fromEncoded(newPassword));
                return Response.ok().build();
            } catch (WrongCharacterException e) {
                // refused by the password rules: the client shows the reason
                throw new BadRequestException(e.getMessage(), e);
            }
        });
    }

    /**
     * Must run in an access on the model; a wrong name or password answers 401.
     */
    private User authorizeUser(String userName, String password, String authenticationCode) throws WrongCharacterException {
        try {
            // The credentials carry the model key, so the login is checked against this database;
            // a null user and an LNAuthenticateException both answer 401.
            User user = ModelRoot.current().getUserModel().authorize(userName,
                    PlainCredentials.create(modelKey.get(), Name.valueOf(userName), HashedPassword.fromEncoded(password), authenticationCode, SessionHandlingType.ABORT),
                    DatabaseAccessType.NONE);
            if (user == null) {
                throw new NotAuthorizedException(BASIC_REALM);
            }
            return user;
        } catch (LNAuthenticateException e) {
            throw new NotAuthorizedException(e, BASIC_REALM);
        }
    }

    /**
     * Must run in an access on the user model of the system database.
     */
    private static User authorizeAdministrator(String userName, String password, String authenticationCode) throws WrongCharacterException {
        User user = UserModelHolder.current().getUserModel().getUser(userName);
        // An unknown name answers 401, just as a wrong password does.
        if (user == null) {
            throw new NotAuthorizedException(BASIC_REALM);
        }
        try {
            // The result of authorize is not used; only whether it throws matters.
            user.authorize(DatabaseAccessType.NONE, new AdminCredentials(Name.valueOf(userName), HashedPassword.fromEncoded(password), authenticationCode));
        } catch (LNAuthenticateException e) {
            // an expired password is refused only after the password was found right: it is what is changed here
            if (!LNAuthenticateException.ErrorType.PASSWORD_EXPIRED.name().equals(e.getErrorCode())) {
                throw new NotAuthorizedException(e, BASIC_REALM);
            }
        }
        // Also reached with an expired password, so such an administrator can still set a new one.
        return user;
    }

    private static String createPolicy(UserModel userModel, User user) throws IOException {
        // Bundles the configured password rules with the user's name, first name and last name;
        // writing the JSON can fail with IOException.
        PasswordSecurityValidationContainer container = new PasswordSecurityValidationContainer(
                userModel.getPasswordSecurity().createAsConfiguration(),
                new SimpleUserInfo(user.getName().stringValue(), user.getContactDetailsDelegate().getFirstName(), user.getContactDetailsDelegate().getLastName()));
        return PasswordSecurityConverter.toJsonString(container);
    }

    /**
     * An error inside the access that is meant for the client, such as a refused login, is
     * passed on as it is; anything else is a server error.
     */
    @SuppressWarnings("unchecked")
    private <T> T executeOnModel(DatabaseAccess access) {
        try {
            // The access runs on the base IMDB of the requested model; its result is cast to T
            // unchecked, so a wrong T fails only where the result is used.
            return (T) IMDBManager.instance().getBaseIMDB(modelKey.get()).getDatabaseAccessExecutor().execute(access);
        } catch (DatabaseAccessException | DatabaseException e) {
            // A WebApplicationException thrown inside the access, such as 401 from authorizeUser
            // or 400 from a rule breach, is rethrown so that its status reaches the client.
            Throwable cause = ThrowableUtil.getCause(e);
            if (cause instanceof WebApplicationException) {
                throw (WebApplicationException) cause;
            }
            throw new ServerErrorException(Response.Status.INTERNAL_SERVER_ERROR, e);
        } catch (TimeoutException e) {
            // A timeout of the access answers 500 as well.
            throw new ServerErrorException(Response.Status.INTERNAL_SERVER_ERROR, e);
        }
    }
}
