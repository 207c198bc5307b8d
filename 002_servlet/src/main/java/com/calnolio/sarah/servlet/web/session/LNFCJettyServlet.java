/*
 * Serves the rich client's login and its later requests on a database, and salt lookups.
 * createAccessRequest fills the request from URL properties and headers. A salt request skips
 * authentication, and doExecuteRequest answers it with the user's salt. Every other request is
 * authenticated with credentials from createCredentials, and createSession opens an LNFCSession
 * whose ID is written into the request so the inherited execution can find it. parseModelKey is
 * shared by the credentials and the salt lookup, so both refuse a missing model key in the same
 * way.
 */
package com.calnolio.sarah.servlet.web.session;

import com.calnolio.http_server.HttpRequest;
import com.calnolio.lisa.web.shared.Credentials;
import com.calnolio.lisa.web.shared.DatabaseCredentials;
import com.calnolio.lisa.web.shared.HTTPExecutionContext;
import com.calnolio.lisa.web.shared.HTTPResponse;
import com.calnolio.lisa.web.shared.LNAuthenticateException;
import com.calnolio.lisa.web.shared.PlainCredentials;
import com.calnolio.lisa.web.shared.SessionHandlingType;
import com.calnolio.lisa.web.shared.UserAlreadyLoggedInException;
import com.calnolio.sarah.server.modelaccess.LoginBlockedException;
import com.calnolio.sarah.server.session.LNFCSession;
import com.calnolio.sarah.server.session.Session;
import com.calnolio.sarah.servlet.web.AbstractAuthenticationJettyServlet;
import com.calnolio.sarah.servlet.web.CredentialUtil;
import com.calnolio.sarah.shared.web.SarahResponse;
import com.calnolio.user.server.DatabaseAccessType;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

import ln.base_util.StringUtil;
import ln.imdb.DatabaseAccessException;
import ln.imdb.DatabaseException;
import ln.imdb.TimeoutException;
import ln.imdb.string.ModelKey;
import ln.imdb.string.WrongCharacterException;

import org.jetbrains.annotations.NotNull;

/**
 * Login and requests of the rich client on a database. A salt request only asks for the salt of
 * a user, so the client can salt the password it sends; it needs no login.
 */
public final class LNFCJettyServlet extends CalnoLioClientJettyServlet<LNFCAccessRequest> {

	@Override
	public String getStatus() {
		return "LNFCRequestHandler: activated";
	}

	@Override
	protected DatabaseAccessType getDatabaseAccessType(LNFCAccessRequest request) {
		return DatabaseAccessType.LOGIN_RICH_CLIENT;
	}

	@Override
	protected void authenticate(LNFCAccessRequest request, HTTPExecutionContext context) throws LNAuthenticateException {
		// A salt request is sent before the client can salt its password, so it skips the
		// inherited authentication entirely, including the server block and version checks.
		if (!request.isSaltRequest()) {
			super.authenticate(request, context);
		}
	}

	@Override
	protected LNFCAccessRequest createAccessRequest(@NotNull HttpRequest httpRequest, @NotNull HTTPExecutionContext context) throws IOException {
		// Every value is taken from the URL properties, the password from the header "password"
		// (URL-encoded) and else from them; missing ones stay null, a missing forcelogoff means ABORT.
		LNFCAccessRequest request = new LNFCAccessRequest(httpRequest, context.getClientName());
		Properties urlProperties = httpRequest.urlProperties();
		request.setClientVersion(urlProperties.getProperty("clientversion"));
		request.setModelKey(urlProperties.getProperty("modelkey"));
		request.setUserName(urlProperties.getProperty("username"));
		// A password from the header is URL-decoded as UTF-8; the URL property is taken unchanged,
		// and only when the header is absent.
		request.setPassword(httpRequest.header().firstValue("password").map(password -> URLDecoder.decode(password, StandardCharsets.UTF_8))
				.orElse(urlProperties.getProperty("password")));
		String sessionHandling = urlProperties.getProperty("forcelogoff");
		// valueOf needs the exact constant name, so a forcelogoff value that names no
		// SessionHandlingType throws IllegalArgumentException out of this method.
		request.setSessionHandlingType(sessionHandling == null ? SessionHandlingType.ABORT : SessionHandlingType.valueOf(sessionHandling));
		request.setAuthorization(httpRequest.header().firstValue("Authorization").orElse(null));
		return request;
	}

	@Override
	protected Credentials createCredentials(LNFCAccessRequest request, HTTPExecutionContext context) throws LNAuthenticateException {
		checkAccessRequest(request);
		try {
			ModelKey modelKey = parseModelKey(request);
			// With an Authorization header, the user name and password from the URL or header are
			// ignored.
			if (!StringUtil.isEmpty(request.getAuthorization())) {
				return CredentialUtil.generateFromAuthorizationString(request.getAuthorization(), modelKey, request.getSessionHandlingType());
			}
			return CredentialUtil.saltCredentialsIfNecessary(PlainCredentials.create(request.getModelKey(), request.getUserName(), request.getPassword(),
					request.getAuthenticationCode(), request.getSessionHandlingType()));
		} catch (WrongCharacterException e) {
			throw LNAuthenticateException.createWrongCharacter(e);
		}
	}

	@Override
	protected Session createSession(LNFCAccessRequest request, HTTPExecutionContext context)
			throws DatabaseAccessException, DatabaseException, TimeoutException, LNAuthenticateException, UserAlreadyLoggedInException, LoginBlockedException {
		// The session always gets the rich-client access type and the upload handler for LNFC
		// sessions; the context's credentials are cast to DatabaseCredentials.
		Session session = LNFCSession.create(AbstractAuthenticationJettyServlet::updateLastLogin,
				AbstractAuthenticationJettyServlet::getSessionUser,
				(DatabaseCredentials) context.getCredentials(),
				context.getSecurityManager(),
				request.getClientName(),
				DatabaseAccessType.LOGIN_RICH_CLIENT,
				false, UploadAccessHandlerFactory.createForLNFCSession());
		// The inherited doExecuteRequest finds the session by request.getSessionID(); without this
		// ID the login request would be answered with SESSION_NOT_FOUND.
		request.setSessionID(session.getSessionID());
		return session;
	}

	@Override
	protected HTTPResponse doExecuteRequest(LNFCAccessRequest request, HTTPExecutionContext context) {
		if (!request.isSaltRequest()) {
			return super.doExecuteRequest(request, context);
		}
		SarahResponse response;
		try {
			response = new SarahResponse();
			// The salt is read for the model key and user name from the URL. No session is
			// involved, so no session ID is set on this response.
			response.setObjectContent(CredentialUtil.getSaltOfUser(parseModelKey(request), request.getUserName()));
		} catch (Exception e) {
			// Any failure, a missing model key included, goes back as an error response without
			// error code instead of as an exception.
			response = new SarahResponse(e, null, null);
		}
		// The token flag mirrors the request, as in the other responses, so a client that sent
		// none gets none back.
		response.setIgnoreToken(request.isIgnoreToken());
		return response.createHTTPResponse();
	}

	private static ModelKey parseModelKey(LNFCAccessRequest request) throws LNAuthenticateException, WrongCharacterException {
		if (StringUtil.isEmpty(request.getModelKey())) {
			throw new LNAuthenticateException(LNAuthenticateException.ErrorType.MODEL_KEY_MISSING);
		}
		return new ModelKey(request.getModelKey());
	}
}
