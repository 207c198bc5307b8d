package com.calnolio.sarah.servlet.rest.license;

import com.calnolio.sarah.server.config.server.ServerConfig;
import com.calnolio.sarah.server.modelaccess.IMDBManager;

import javax.ws.rs.BadRequestException;
import javax.ws.rs.InternalServerErrorException;
import javax.ws.rs.ServerErrorException;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Response;

import ln.base_util.ThrowableUtil;
import ln.imdb.DatabaseAccess;
import ln.imdb.DatabaseAccessException;
import ln.imdb.DatabaseException;
import ln.imdb.TimeoutException;
import ln.imdb.string.ModelKey;
import ln.imdb.util.LockingException;

/**
 * Executes database accesses on the license database model.
 *
 * Exceptions that are thrown during the execution are caught and passed on as WebApplicationException, which is
 * the preferred type to throw from REST services.
 */
class LicenseDatabaseExecutor
{
	/**
	 * Executes function on base IMDB with license model access
	 *
	 * @param method Code that should be executed
	 * @return Returns the result of the executed code
	 */
	@SuppressWarnings("unchecked")
	static <R> R execute2(DatabaseAccess method) {
		// The cast is unchecked. If R does not match what the access returns, the
		// ClassCastException appears at the caller's assignment.
		return (R) executeOn(getLicenseModelKey(), method);
	}

	private static ModelKey getLicenseModelKey()
	{
		return ServerConfig.getInstance().getActivationServerConfig().getLicenseDatabaseModelKey();
	}

	@SuppressWarnings("unchecked")
	private static <E> E executeOn(ModelKey appModel, DatabaseAccess access)
	{
		try {
			return (E) IMDBManager.instance().getDatabase(appModel).getBaseIMDB().getDatabaseAccessExecutor().execute(access);
		}
		catch (DatabaseAccessException dae) {
			// Unwraps to the underlying cause, so a WebApplicationException thrown inside the
			// access keeps its own status.
			Throwable cause = ThrowableUtil.getCause(dae);

			if (cause instanceof WebApplicationException)
				throw(WebApplicationException)cause;

			// A locking conflict is reported as 400 Bad Request.
			if (cause instanceof LockingException)
				throw new BadRequestException(cause.getMessage(),cause);

			// Any other access failure becomes 500.
			throw new InternalServerErrorException(dae);
		}
		catch (DatabaseException de) {
			Throwable cause = ThrowableUtil.getCause(de);

			if (cause instanceof WebApplicationException)
				throw(WebApplicationException)cause;

			throw new ServerErrorException(Response.Status.INTERNAL_SERVER_ERROR,de);
		}
		catch (TimeoutException e) {
			// A timeout is reported as 500, the same as other database errors.
			throw new ServerErrorException(Response.Status.INTERNAL_SERVER_ERROR,e);
		}
	}
}
