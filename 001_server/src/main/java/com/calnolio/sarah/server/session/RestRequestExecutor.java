package com.calnolio.sarah.server.session;

import com.calnolio.sarah.shared.communication.framework.ServerAccessException;
import com.calnolio.sarah.shared.communication.framework.internal.AccessRequest;

import ln.imdb.TimeoutException;

import org.jetbrains.annotations.NotNull;

/** Interface for executor components of REST requests. */
public interface RestRequestExecutor {

	/**
	 * Executes the given request.
	 *
	 * @param request the AccessRequest to execute
	 * @param accessContext the context of the REST access
	 * @return the result from the executed request.
	 * @throws ln.imdb.TimeoutException
	 * @throws ServerAccessException
	 */
	Object executeRequest(@NotNull AccessRequest request, @NotNull RESTAccessContext accessContext)
			throws ServerAccessException, TimeoutException;

}
