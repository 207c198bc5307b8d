/*
 * Checks a rich client's connection and login without keeping a session. The request is read from
 * the HTTP request and the client name of the context; credentials are built from its
 * Authorization string or else from its model key, user name, password and authentication code.
 * createSession yields no session, and doExecuteRequest answers with an empty response that
 * carries only the request's token flag.
 */
package com.calnolio.sarah.servlet.web.session;

import com.calnolio.http_server.HttpRequest;
import com.calnolio.lisa.web.shared.Credentials;
import com.calnolio.lisa.web.shared.HTTPExecutionContext;
import com.calnolio.lisa.web.shared.HTTPResponse;
import com.calnolio.lisa.web.shared.LNAuthenticateException;
import com.calnolio.lisa.web.shared.PlainCredentials;
import com.calnolio.sarah.server.session.Session;
import com.calnolio.sarah.servlet.web.CredentialUtil;
import com.calnolio.sarah.shared.web.SarahResponse;
import com.calnolio.user.server.DatabaseAccessType;

import java.io.IOException;

import ln.base_util.StringUtil;
import ln.imdb.string.ModelKey;
import ln.imdb.string.WrongCharacterException;

import org.jetbrains.annotations.NotNull;

/**
 * Lets a client check that the server is reachable and accepts its login, without opening a
 * session.
 */
public final class LNCheckConnectionJettyServlet extends CalnoLioClientJettyServlet<LNCheckConnectionRequest> {

	@Override
	public String getStatus() {
		return "LNCheckConnectionRequestHandler: activated";
	}

	@Override
	protected DatabaseAccessType getDatabaseAccessType(LNCheckConnectionRequest request) {
		return DatabaseAccessType.LOGIN_RICH_CLIENT;
	}

	@Override
	protected LNCheckConnectionRequest createAccessRequest(@NotNull HttpRequest httpRequest, @NotNull HTTPExecutionContext context) throws IOException {
		return new LNCheckConnectionRequest(httpRequest, context.getClientName());
	}

	@Override
	protected Credentials createCredentials(LNCheckConnectionRequest request, HTTPExecutionContext context) throws LNAuthenticateException {
		// The version check comes first, so a client of another version is refused before its
		// model key or credentials are looked at.
		checkAccessRequest(request);
		// An empty or missing model key is refused here, before a ModelKey is built from it.
		if (StringUtil.isEmpty(request.getModelKey())) {
			throw new LNAuthenticateException(LNAuthenticateException.ErrorType.MODEL_KEY_MISSING);
		}
		try {
			ModelKey modelKey = new ModelKey(request.getModelKey());
			// An Authorization string takes precedence: the separate user name, password and
			// authentication code are then not used at all.
			if (!StringUtil.isEmpty(request.getAuthorization())) {
				return CredentialUtil.generateFromAuthorizationString(request.getAuthorization(), modelKey, request.getSessionHandlingType());
			}
			return CredentialUtil.saltCredentialsIfNecessary(PlainCredentials.create(request.getModelKey(), request.getUserName(), request.getPassword(),
					request.getAuthenticationCode(), request.getSessionHandlingType()));
		} catch (WrongCharacterException e) {
			// A model key with characters that ModelKey refuses becomes an authentication error
			// instead of leaving as WrongCharacterException.
			throw LNAuthenticateException.createWrongCharacter(e);
		}
	}

	/**
	 * The check ends with the authentication, so no session is created.
	 */
	@Override
	protected Session createSession(LNCheckConnectionRequest request, HTTPExecutionContext context) {
		return null;
	}

	@Override
	protected HTTPResponse doExecuteRequest(LNCheckConnectionRequest request, HTTPExecutionContext context) {
		// Replaces the inherited execution, which would look up a session by the request's ID and
		// answer SESSION_NOT_FOUND when none exists; here an empty response is the whole answer.
		SarahResponse response = new SarahResponse();
		response.setIgnoreToken(request.isIgnoreToken());
		return response.createHTTPResponse();
	}
}
