/*
 * Adapts an incoming HTTP request into an access request for the speed test. At construction it
 * takes the Authorization header and reads the session ID from the Cookie header. The target model
 * key is resolved lazily from the "database" URL property. validate then checks that the named
 * database can be opened and that at least one credential source is present.
 */
package com.calnolio.sarah.servlet.web.speedtest;

import com.calnolio.http_server.HttpRequest;
import com.calnolio.lisa.web.shared.AccessRequest;
import com.calnolio.lisa.web.shared.LNAuthenticateException;
import com.calnolio.lisa.web.shared.SessionCredentials;
import com.calnolio.sarah.server.modelaccess.IMDBManager;

import ln.base_data.exception.LNException;
import ln.base_data.text.Name;
import ln.base_util.StringUtil;
import ln.imdb.DatabaseException;
import ln.imdb.string.ModelKey;
import ln.imdb.string.WrongCharacterException;

import org.jetbrains.annotations.NotNull;

public class SpeedTestRequest implements AccessRequest {

    public static final String DATABASE_URL_KEY = "database";

    private final HttpRequest httpRequest;
    private final String authorization;
    private final String sessionId;
    /**
     * Not final: it stays null until resolveModelKey finds a "database" property, and stays null
     * for requests without one.
     */
    private ModelKey modelKey;

    SpeedTestRequest(@NotNull HttpRequest httpRequest) {
        this.httpRequest = httpRequest;
        // A missing header is stored as null, which the empty checks in validate treat like an
        // empty value.
        this.authorization = httpRequest.header().firstValue("Authorization").orElse(null);
        this.sessionId = SessionCredentials.getSessionIDFromCookie(httpRequest.header().firstValue("Cookie").orElse(null));
    }

    @Override
    public boolean isSuppressHTTPMonitoring() {
        return false;
    }

    public String getAuthorization() {
        return authorization;
    }

    public ModelKey getModelKey() {
        return modelKey;
    }

    @Override
    public String getSessionID() {
        return sessionId;
    }

    void validate() throws LNAuthenticateException {
        resolveModelKey();
        try {
            // The database is looked up only when a key was given; the lookup is used only to
            // surface a DatabaseException as a technical authentication error.
            if (modelKey != null) {
                IMDBManager.instance().getDatabase(modelKey);
            }
        } catch (DatabaseException e) {
            throw LNAuthenticateException.createTechnicalError(LNException.getMessageDataFrom(e));
        }
        // The request is rejected only when both are empty; either one alone passes. A database
        // error is reported before a missing credential.
        if (StringUtil.isEmpty(authorization) && StringUtil.isEmpty(sessionId)) {
            throw new LNAuthenticateException(LNAuthenticateException.ErrorType.INVALID_USER_OR_PASSWORD);
        }
    }

    void resolveModelKey() throws LNAuthenticateException {
        // Once a key is set, later calls return at once; if the property is absent, every call
        // reads the URL properties again.
        if (modelKey == null) {
            try {
                Object db = httpRequest.urlProperties().get(DATABASE_URL_KEY);
                if (db != null) {
                    // String.valueOf accepts a property value of any type.
                    modelKey = new ModelKey(Name.safeValueOf(String.valueOf(db)));
                }
            } catch (WrongCharacterException e) {
                throw LNAuthenticateException.createWrongCharacter(e);
            }
        }
    }
}
