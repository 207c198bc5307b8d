// Stand-in for the maker's library com.calnolio.lisa.license: sends the requests to the licence server; here no licence server is reachable, so every request is refused.
package com.calnolio.lisa.license.rest;

import com.calnolio.http.client.ClientException;
import com.calnolio.http.client.Request;
import com.calnolio.http.client.Response;
import com.calnolio.lisa.util.interrupt.UserAbortController;
import com.calnolio.lisa.util.interrupt.UserAbortedException;

public class RequestSender {

	private static final RequestSender DEFAULT = new RequestSender();

	public static RequestSender getDefault() {
		return DEFAULT;
	}

	/** Always refuses: the licence server is not available to this build. */
	public Response send(Request request, UserAbortController abortController) throws UserAbortedException, ClientException {
		if (abortController != null) {
			abortController.checkAborted();
		}
		throw new ClientException("The licence server is not available.");
	}
}
