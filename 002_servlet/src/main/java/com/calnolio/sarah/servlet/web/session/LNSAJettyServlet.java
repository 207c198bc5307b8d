/*
 * Servlet for administrator client sessions, built on SessionJettyServlet. createAccessRequest
 * reads the login data from the URL and headers. createCredentials runs checkAccessRequest and
 * turns the request into AdminCredentials. After successful authentication, createSession builds
 * an LNSASession for the matching user, stores the session ID on the request and records a login
 * event. Server blocking is not checked for this servlet. The database access type is always
 * LOGIN_RICH_CLIENT.
 */
package com.calnolio.sarah.servlet.web.session;

import com.calnolio.changeevent.server.ChangeEventParameter;
import com.calnolio.http_server.HttpRequest;
import com.calnolio.lisa.web.shared.Credentials;
import com.calnolio.lisa.web.shared.HTTPExecutionContext;
import com.calnolio.lisa.web.shared.LNAuthenticateException;
import com.calnolio.sarah.database.model.changeevent.util.parameter.ComputerParameter;
import com.calnolio.sarah.server.changeevent.SarahChangeEventKeys;
import com.calnolio.sarah.server.changeevent.SystemChangeEvent;
import com.calnolio.sarah.server.changeevent.SystemChangeEventInfo;
import com.calnolio.sarah.server.config.SystemDatabase;
import com.calnolio.sarah.server.file.io.UploadAccessHandler;
import com.calnolio.sarah.server.session.LNSASession;
import com.calnolio.sarah.server.session.Session;
import com.calnolio.user.database.model.User;
import com.calnolio.user.database.model.UserModelHolder;
import com.calnolio.user.server.DatabaseAccessType;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

import ln.base_data.time.point.UTC_MS;
import ln.imdb.string.WrongCharacterException;

import org.jetbrains.annotations.NotNull;

public final class LNSAJettyServlet extends CalnoLioClientJettyServlet<LNSAAccessRequest> {
	/**
	 * One handler per servlet instance, built with the administrator upload rules. Every session
	 * this servlet creates shares it.
	 */
	private final UploadAccessHandler uploadAccessHandler = UploadAccessHandlerFactory.createForLNSASession();

	@Override
	public String getStatus() {
		return "LNSARequestHandler: activated";
	}

	@Override
	protected void checkServerBlockedAndThrowException() {
		// nothing to check
	}

	@Override
	protected DatabaseAccessType getDatabaseAccessType(LNSAAccessRequest request) {
		return DatabaseAccessType.LOGIN_RICH_CLIENT;
	}

	@Override
	protected Session createSession(LNSAAccessRequest request, HTTPExecutionContext context) {
		// The user is looked up by the authenticated user name while read access on the user IMDB
		// is held. A missing user throws IllegalStateException inside that access, so no session
		// is created.
		Session session = LNSASession.create(SystemDatabase.executeReadAccessOnUserIMDB(() -> {
			User user = UserModelHolder.current().getUserModel().getUser(context.getCredentials().getUserName().stringValue());
			if (user == null) {
				throw new IllegalStateException("snh: The user is already authenticated, so for the specified user name must be a user in the UserModel");
			}
			return user.getSessionUser();
		}), request.getClientName(), context.getSecurityManager(), uploadAccessHandler);

		// Storing the ID on the request lets later lookups by request.getSessionID() find this
		// session, for example the one in SessionJettyServlet.executeRequest.
		request.setSessionID(session.getSessionID());

		// The login is recorded under write access on the system IMDB as a USER-category LOGIN
		// event. The event carries the session user's object ID and a ComputerParameter holding
		// the client name.
		SystemDatabase.ensureWriteAccessOnSystemIMDB(() -> {
			SystemChangeEvent.create(
					new SystemChangeEventInfo(
							-2L,
							UTC_MS.now(),
							SarahChangeEventKeys.CategoryID.USER,
							session.getSessionUser().getObjectID(),
							SarahChangeEventKeys.ActionID.LOGIN,
							new ChangeEventParameter[]{
									new ComputerParameter(session.getClientName())
							}
					)
			);
		});

		return session;
	}

	@Override
	protected LNSAAccessRequest createAccessRequest(@NotNull HttpRequest httpRequest, @NotNull HTTPExecutionContext context) throws IOException {
		// The client name comes from the execution context. Client version and user name come from
		// URL properties, the password from the header "password" (URL-encoded) and else from them,
		// and any that are missing are null.
		LNSAAccessRequest request = new LNSAAccessRequest(httpRequest, context.getClientName());
		request.setClientVersion(httpRequest.urlProperties().getProperty("clientversion"));
		request.setUserName(httpRequest.urlProperties().getProperty("username"));
		// The header value is URL-decoded as UTF-8 before use. For example, "p%40ss" becomes
		// "p@ss". The URL property fallback is used as it is, with no further decoding.
		request.setPassword(httpRequest.header().firstValue("password").map(password -> URLDecoder.decode(password, StandardCharsets.UTF_8))
				.orElse(httpRequest.urlProperties().getProperty("password")));
		return request;
	}

	@Override
	protected Credentials createCredentials(LNSAAccessRequest request, HTTPExecutionContext context) throws LNAuthenticateException {
		// The request is checked before any credentials are built from it.
		checkAccessRequest(request);
		try {
			return request.createAdminCredentials();
		} catch (WrongCharacterException e) {
			// A bad character in the user name or password is reported as a WrongCharacter
			// authentication failure, not as a raw exception.
			throw LNAuthenticateException.createWrongCharacter(e);
		}

	}
}
