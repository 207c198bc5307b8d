/*
 * Holds what a job-trigger request needs, read once in the constructor: the Authorization header,
 * the path info and the request URI. From the path info it derives an element UUID string, which
 * the job servlet parses to find the job definition, while the URI is compared against the job's
 * configured URL. validateAuthorization only checks that the header is present.
 */
package com.calnolio.sarah.servlet.web.job;

import com.calnolio.http_server.HttpRequest;
import com.calnolio.lisa.web.shared.AccessRequest;
import com.calnolio.lisa.web.shared.LNAuthenticateException;

import java.util.StringTokenizer;

import ln.base_util.EncodingUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class JobAccessRequest implements AccessRequest {

    @Nullable
    private final String authorization;

    @Nullable
    private final String pathInfo;

    @NotNull
    private final String url;

    /**
     * Stays null when there is no path info or when the path yields no token.
     */
    @Nullable
    private String elementUUID;

    /**
     * Constructor.
     * @param httpRequest {@link HttpRequest}
     */
    public JobAccessRequest(@NotNull final HttpRequest httpRequest) {
        this.authorization = httpRequest.header().firstValue("Authorization").orElse(null);
        this.pathInfo = httpRequest.pathInfo();
        this.url = httpRequest.uri();

        // Called last because it reads pathInfo, which must already be assigned.
        parseElementUUID();
    }

    public boolean isSuppressHTTPMonitoring() {
        return false;
    }

    /**
     * @return element UUID - may be null
     */
    @Nullable
    public String getElementUUID() {
        return elementUUID;
    }

    /**
     * @return url
     */
    @NotNull
    public String getUrl() {
        return url;
    }

    /**
     * @return Authorization String
     */
    @Nullable
    protected String getAuthorization() {
        return authorization;
    }

    /**
     * Validates authorization (but does not create a username/password token).
     * @throws LNAuthenticateException Authentication Error.
     */
    protected void validateAuthorization() throws LNAuthenticateException {
        // Only checks that the header is present; an empty header value passes, and its content is
        // judged later when credentials are generated.
        if (authorization == null) {
            throw new LNAuthenticateException(LNAuthenticateException.ErrorType.INVALID_USER_OR_PASSWORD);
        }
    }

    /**
     * Takes the text after the first '/' and keeps the first '_'-separated token, URL-decoded. For
     * example, "/abc_1" gives "abc". A path without '/' gives indexOf -1 + 1 = 0, so the whole
     * string is used. Because StringTokenizer skips empty tokens, "/_abc" gives "abc" and "/___"
     * leaves the UUID null.
     */
    private void parseElementUUID() {
        if (pathInfo != null) {
            String uuidPart = pathInfo.substring(pathInfo.indexOf('/') + 1);
            final StringTokenizer tokenizer = new StringTokenizer(uuidPart, "_");
            if (tokenizer.hasMoreTokens()) {
                elementUUID = EncodingUtil.fromURLEncodedUTF8(tokenizer.nextToken());
            }
        }
    }

}
