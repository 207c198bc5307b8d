package com.calnolio.sarah.server.config;

import com.calnolio.lisa.web.shared.AdminCredentials;
import com.calnolio.lisa.web.shared.LNAuthenticateException;
import com.calnolio.user.database.model.User;
import com.calnolio.user.database.model.UserModelHolder;
import com.calnolio.user.server.DatabaseAccessType;

import ln.application.AbstractApplicationComponent;
import ln.application.Application;
import ln.application.ApplicationComponentID;
import ln.imdb.string.WrongCharacterException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The default administrator manager
 * 
 */
public final class AdministratorManager extends AbstractApplicationComponent 
{
	/**The component id.*/
	static final ApplicationComponentID componentId = ApplicationComponentID.createWithApplicationComponentClass(AdministratorManager.class);

	/**
	 * Returns an {@link AdministratorManager} component instance
	 * @return an {@link AdministratorManager}
	 */
	public static AdministratorManager getInstance()
	{
		// The cast relies on the component registered under componentId being this class, as
		// AdministratorManagerBuilder creates it.
		return (AdministratorManager) Application.getApplicationComponent(componentId);
	}

	/**
	 * Retrieves the salt for the given user.
	 * @param userId the user ID
	 * @return the salt or an empty array if the user was not found
	 */
	public byte[] getSalt(@NotNull final String userId)
	{
		return SystemDatabase.executeReadAccessOnUserIMDB(
				() -> {
					User loginUser = UserModelHolder.current().getUserModel().getUser(userId);
					// An unknown user yields an empty array, never null.
					return loginUser == null ? new byte[0] : loginUser.getAuthenticationDelegate().getSalt();
				});
	}

	@Override
	public String getStatus()
	{
		String s = "";
		s += "AdministratorManager\n";
		s += "====================\n";
		return s;
	}

	/** Authenticates a SystemDatabase admin user.
	 *
	 * @param userId the user ID
	 * @param adminCredentialSupplier supplies the credentials to check
	 * @param ipAddress the IP address to check against the user's IP whitelist, may be null
	 */
	public void authenticate(@NotNull String userId, @NotNull AdminCredentialSupplier adminCredentialSupplier, @Nullable String ipAddress)
			throws LNAuthenticateException
	{
		// The user is looked up in one read access and authorized in a second, separate one.
		User loginUser = SystemDatabase.executeReadAccessOnUserIMDB(() -> {
			return UserModelHolder.current().getUserModel().getUser(userId);
		});
		// check if user exists
		if (loginUser == null)
			throw new LNAuthenticateException(LNAuthenticateException.ErrorType.INVALID_USER_OR_PASSWORD);

		// only LOGIN_RICH_CLIENT seems viable as database access type for user 'admin'
		final AdminCredentials credentials;
		try
		{
			// Credentials are fetched outside any read access. A WrongCharacterException is
			// converted below; an LNAuthenticateException from the supplier propagates unchanged.
			credentials = adminCredentialSupplier.get();
		}
		catch (WrongCharacterException ex)
		{
			throw LNAuthenticateException.createWrongCharacter(ex);
		}
		// The one-element array lets the lambda record a failure, because a lambda cannot assign a
		// local variable. Any exception caught inside the read access is kept here and rethrown
		// after the access ends.
		LNAuthenticateException[] possibleException = new LNAuthenticateException[1]; 
		SystemDatabase.executeReadAccessOnUserIMDB(() -> {
			try
			{
				// The IP whitelist is checked before the credentials, so an address that is not
				// allowed fails even with correct credentials.
				loginUser.getAuthenticationDelegate().checkIpWhitelist(ipAddress);
				loginUser.authorize(DatabaseAccessType.LOGIN_RICH_CLIENT, credentials);
			}
			// keep the exception to rethrow it outside of the read access
			catch (LNAuthenticateException ex)
			{
				possibleException[0] = ex;
			}
		});
		if (possibleException[0] != null)
		{
			throw possibleException[0];
		}
	}

	/**
	 * Supplies the {@link AdminCredentials}s for user admin authentication.
	 */
	public static interface AdminCredentialSupplier
	{
		/**
		 * Returns a valid {@link AdminCredentials} for the administrator.
		 * @return the credentials
		 * @throws WrongCharacterException if the credentials contain invalid characters
		 * @throws LNAuthenticateException if the authentication failed 
		 */
		public AdminCredentials get() throws WrongCharacterException, LNAuthenticateException;
	}

	@Override
	protected void executeStart()
	{}

	@Override
	protected void executePrepareStop()
	{}

	@Override
	protected void executeStop()
	{}
	
}
