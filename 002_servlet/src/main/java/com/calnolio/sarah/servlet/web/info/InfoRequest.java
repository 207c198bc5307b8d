package com.calnolio.sarah.servlet.web.info;

import com.calnolio.http_server.HttpRequest;
import com.calnolio.lisa.web.shared.AccessRequest;
import com.calnolio.lisa.web.shared.LNAuthenticateException;
import com.calnolio.lisa.web.shared.SessionCredentials;
import com.calnolio.sarah.server.modelaccess.IMDBManager;

import ln.base_data.exception.LNException;
import ln.base_util.StringUtil;
import ln.imdb.DatabaseException;
import ln.imdb.string.ModelKey;
import ln.imdb.string.WrongCharacterException;

import org.jetbrains.annotations.NotNull;

/**
 * Header values are read once in the constructor. The model key is resolved lazily by
 * authenticate().
 */
public final class InfoRequest implements AccessRequest {

    private final HttpRequest httpRequest;
    private final String authorization;
    private final String sessionId;
    private ModelKey modelKey;
    public static final String DATABASE_URL_KEY = "database";
    public static final String PERMISSION_URL_KEY = "permission";

    /**
     * Constructor.
     * @param httpRequest {@link HttpRequest}
     */
    public InfoRequest(@NotNull final HttpRequest httpRequest) {
        this.httpRequest = httpRequest;
        // Null when the request has no Authorization header.
        authorization = httpRequest.header().firstValue("Authorization").orElse(null);
        sessionId = SessionCredentials.getSessionIDFromCookie(httpRequest.header().firstValue("Cookie").orElse(null));
    }

    /**
     * Always true, so info probes are excluded from HTTP monitoring, unlike job requests.
     */
    public boolean isSuppressHTTPMonitoring() {
        return true;
    }

    /**
     * Returns if it's a request for an authentication of a user, as well as access to the database.
     * @return TRUE = it's a login request
     */
    public boolean isLoginRequest() {
        return httpRequest.urlProperties().containsKey(DATABASE_URL_KEY);
    }

    /**
     * Returns if it's a request for the rest services.
     * @return TRUE = it's a request for the rest services
     */
    public boolean isRESRequest() {
        return httpRequest.urlProperties().containsKey(PERMISSION_URL_KEY);
    }

    /**
     * @return the sessionId from the cookie of the http request.
     */
    String getSessionId() {
        return sessionId;
    }

    /**
     * @return authorization String of the http request.
     */
    String getAuthorization() {
        return authorization;
    }

    /**
     * @return modelKey resolved from prepared URL of the request.
     */
    ModelKey getModelKey() {
        return modelKey;
    }

    /**
     * Resolves the database of the request and checks that an authorization or a session id is present.
     * @throws LNAuthenticateException Authentication Error - see type
     */
    void authenticate() throws LNAuthenticateException {
        // The database is looked up before the credential check. An unknown database therefore
        // reports a technical error even when no credentials were sent.
        resolveModelKey();
        try {
            // The result is discarded. The call only proves the database can be obtained.
            IMDBManager.instance().getDatabase(modelKey);
        } catch (final DatabaseException e) {
            throw LNAuthenticateException.createTechnicalError(LNException.getMessageDataFrom(e));
        }

        if (!StringUtil.isEmpty(authorization)) {
            return;
        }
        if (!StringUtil.isEmpty(sessionId)) {
            return;
        }
        // Reached only when both the Authorization header and the session id are empty.
        throw new LNAuthenticateException(LNAuthenticateException.ErrorType.INVALID_USER_OR_PASSWORD);
    }

    private void resolveModelKey() throws LNAuthenticateException {
        // Resolved at most once, and later calls reuse the key.
        if (modelKey == null) {
            try {
                // In the shown callers the key is present, because authenticate runs only after
                // isLoginRequest succeeded.
                modelKey = new ModelKey(String.valueOf(httpRequest.urlProperties().get(DATABASE_URL_KEY)));
            } catch (final WrongCharacterException e) {
                throw LNAuthenticateException.createWrongCharacter(e);
            }
        }
    }
}
