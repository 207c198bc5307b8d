/*
 * Checks a posted SAML response and finishes the login that it answers. process() first finds the
 * pending SamlAuthSession whose request this response belongs to, by validating the response once
 * per session against that session's last request ID. It then requires a successful authentication
 * and an email-format NameID, and marks the session successful with the NameID value. Next it
 * answers by the session's request type: either an HTML success page or a redirect into a new web
 * client session. On any failure it sets status 400, writes a localized failure page and rethrows.
 */
package com.calnolio.sarah.servlet.web.authentication.saml;

import com.calnolio.http.HttpStatus;
import com.calnolio.lisa.web.shared.Credentials;
import com.calnolio.lisa.web.shared.DatabaseCredentials;
import com.calnolio.lisa.web.shared.ExternalCredentials;
import com.calnolio.lisa.web.shared.LNAuthenticateException;
import com.calnolio.lisa.web.shared.SessionHandlingType;
import com.calnolio.sarah.server.config.authentication.SamlAuthenticationConfig;
import com.calnolio.sarah.server.session.SamlAuthSession;
import com.calnolio.sarah.servlet.web.authentication.WebClientSessionResponseUtil;
import com.calnolio.sarah.servlet.web.authentication.WebHtmlResponseUtil;
import com.onelogin.saml2.Auth;
import com.onelogin.saml2.exception.ValidationError;

import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import ln.base_data.Data;
import ln.base_data.locale.DataFormatContext;
import ln.base_data.text.Text;
import ln.base_locale.BaseLocaleManager;
import ln.base_log.Logger;
import ln.imdb.string.ModelKey;
import ln.imdb.string.WrongCharacterException;

import org.apache.commons.lang.StringUtils;
import org.jetbrains.annotations.NotNull;

/**
 * Each instance holds the request and response of a single POST, so a new one is made through of()
 * for every response that is processed.
 */
public final class SamlResponseProcessor {

  private final HttpServletRequest request;
  private final HttpServletResponse response;
  private final SamlAuthenticationConfig config;

  private SamlResponseProcessor(HttpServletRequest request, HttpServletResponse response, SamlAuthenticationConfig config) {
    this.request = request;
    this.response = response;
    this.config = config;
  }

  public static SamlResponseProcessor of(final HttpServletRequest request,
                                         final HttpServletResponse response,
                                         final SamlAuthenticationConfig config) {
    return new SamlResponseProcessor(request, response, config);
  }

  void process() throws Exception {

    // Declared outside the try so the catch can use the client's locale once a session has been
    // matched; until then it stays null and the server's default locale is used.
    SamlAuthSession session = null;
    try {
      final Optional<AuthMatch> optionalAuthMatch = findMatchingSession(config, this.request);
      if (optionalAuthMatch.isEmpty()) {
      	throw LNAuthenticateException.createExternalAuthenticationFailed();
			}

			final var authMatch = optionalAuthMatch.get();
      session = authMatch.getMatchingSession();

      Auth auth = authMatch.getAuth();
			checkAuthenticated(session, auth);
      checkNameIdFormat(session, auth);

      final String nameIdValue = auth.getNameId();
      // The session is marked successful before the response is written, so a later write failure
      // still leaves the session marked successful.
      session.setSuccessful(nameIdValue);

      final var requestSessionType = session.getRequestSessionType();
      switch (requestSessionType) {
        case LN_FC_SESSION:
          final DataFormatContext dataFormatContext = session.getRequestContext().getClientLocale().getDataFormatContext();
          WebHtmlResponseUtil.writeSuccessLoginResponse(this.response, dataFormatContext);
          break;
        case WEB_CLIENT_SESSION:
          // The remote address is passed for both host arguments of the login handler.
          WebClientSessionResponseUtil.redirectToNewWebClientSession(new RedirectingLoginHandler(
            this.response,
            session,
            this.request.getRemoteAddr()
          ));
          break;
        default:
          throw new IllegalStateException("snh: invalid request sesstion type " + requestSessionType);
      }

    } catch (Exception e) {
      this.response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
      final DataFormatContext context = session == null ?
        BaseLocaleManager.getDataFormatContext() :
        session.getRequestContext().getClientLocale().getDataFormatContext();
      WebHtmlResponseUtil.writeFailureLoginResponse(this.response, context);
      // Rethrown only after the status and body are set, so the caller can log the cause without
      // touching the response again.
      throw e;
    }
  }

  /**
   * Only the email-address NameID format passes, because the email later becomes the user name.
   * For any other format the session is marked failed with the reason before the generic exception
   * is thrown.
   */
  private static void checkNameIdFormat(SamlAuthSession session, Auth auth) throws LNAuthenticateException {
    if(!"urn:oasis:names:tc:SAML:1.1:nameid-format:emailAddress".equals(auth.getNameIdFormat())) {
      final String msg = String.format(
        "User name format should be %s but was %s. Please ensure the app is configured to return the email address.",
        "urn:oasis:names:tc:SAML:1.1:nameid-format:emailAddress",
        auth.getNameIdFormat()
      );
      Logger.fatal((Data) Text.valueOf(msg));
      session.setFailed(new IllegalStateException(msg));
      throw LNAuthenticateException.createExternalAuthenticationFailed();
    }
  }

  /**
   * Returns true only for a failed response whose last validation error is WRONG_INRESPONSETO,
   * meaning the response answers another session's request. An authenticated response, any other
   * error code, or an exception that is not a ValidationError all give false.
   */
  private static boolean isValidationErrorCode(Auth auth) {
    if(auth.isAuthenticated()) {
      return false;
    } else {
      final Exception lastException = auth.getLastValidationException();
      if(lastException instanceof ValidationError) {
        ValidationError ve = (ValidationError) lastException;
        return ve.getErrorCode() == ValidationError.WRONG_INRESPONSETO;
      } else {
        return false;
      }
    }
  }

  /**
   * The message joins the last error reason with all error strings, for example "Authentication
   * was not successful: reason - e1, e2". It is logged and stored on the session, while the caller
   * only gets the generic external-authentication failure.
   */
  private static void checkAuthenticated(SamlAuthSession session, Auth auth) throws LNAuthenticateException {
    if(!auth.isAuthenticated()) {
      List<String> errors = auth.getErrors();
      String msg = "Authentication was not successful: " + auth.getLastErrorReason() + " - " + StringUtils.join(errors, ", ");
      Logger.fatal((Data) Text.valueOf(msg));
      session.setFailed(new IllegalStateException(msg));
      throw LNAuthenticateException.createExternalAuthenticationFailed();
    }
  }

  /**
   * Only valid sessions that have sent a request, that is with a non-blank last request ID, are
   * tried. The Set gives no fixed order. Example: sessions A and B, with the response issued for
   * B. A's check fails with WRONG_INRESPONSETO and is skipped, then B is returned. If no session
   * passes, the result is empty.
   */
  private Optional<AuthMatch> findMatchingSession(
    final SamlAuthenticationConfig config,
    final HttpServletRequest request
  ) throws Exception {
    final Set<SamlAuthSession> validSessions = SamlAuthSession.getValidSessions().stream()
      .filter(session -> StringUtils.isNotBlank(session.getLastRequestId()))
      .collect(Collectors.toSet());

    for (SamlAuthSession matchingSession : validSessions) {
      // Settings are built per session because the assertion consumer URL comes from that
      // session's redirect URI.
      final Auth auth = new Auth(SamlUtil.buildSettings(config, matchingSession), request, this.response);
      auth.processResponse(matchingSession.getLastRequestId());
      // sessions whose response fails with validation error code 15 are skipped
      if (!isValidationErrorCode(auth)) {
        // A session whose response failed for any other reason still counts as the match, so
        // checkAuthenticated then records that failure on it.
        return Optional.of(new AuthMatch(auth, matchingSession));
      }
    }
    return Optional.empty();
  }

  /**
   * Keeps the validated Auth together with its session, so process() reads the result without
   * validating the response again.
   */
  private static class AuthMatch {
    private final Auth auth;
    private final SamlAuthSession session;

    public AuthMatch(Auth auth, SamlAuthSession session) {
      this.auth = auth;
      this.session = session;
    }

    public Auth getAuth() {
      return this.auth;
    }

    public SamlAuthSession getMatchingSession() {
      return this.session;
    }
  }

  /**
   * A web client login handler that finishes the login with a 302 redirect carrying the new
   * session's cookies.
   */
  private static final class RedirectingLoginHandler extends WebClientSessionResponseUtil.WebClientLoginHandler {

    @NotNull private final HttpServletResponse response;

    private RedirectingLoginHandler(
      @NotNull final HttpServletResponse response,
      @NotNull final SamlAuthSession session,
      @NotNull String remHost
    ) {
      // The lambda defers building credentials until the base handler supplies a model key.
      super(session, session.getRequestContext(), (modelKey) -> buildCredentials(modelKey, session), remHost, remHost);
      this.response = response;
    }

    @NotNull
    private static DatabaseCredentials buildCredentials(ModelKey modelKey, SamlAuthSession session) throws LNAuthenticateException {
      final ExternalCredentials credentials = ExternalCredentials.of(
        modelKey, SessionHandlingType.KILL_EXISTING_SESSION, session.getClientNonce());

      final CompletableFuture<String> futEmail = session.getEmailFuture();
      if(futEmail.isDone()) {
        final String emailAddress;
        try {
          emailAddress = futEmail.get();
        } catch (InterruptedException e) {
          throw new IllegalStateException(e);
        } catch (ExecutionException e) {
          throw LNAuthenticateException.createExternalAuthenticationFailed();
        }
        try {
          credentials.setUserName(Credentials.makeValidName(emailAddress));
        } catch (WrongCharacterException e) {
          throw LNAuthenticateException.createWrongCharacter(e);
        }
        return credentials;
      } else {
        throw new IllegalStateException("Login name was not set yet");
      }
    }

    @Override
    protected void moveResponse(@NotNull String url, @NotNull List<String> cookies) {
      this.response.setStatus(HttpStatus.MOVED_TEMPORARILY.code());
      this.response.addHeader("Location", url);
      for (String cookie : cookies) {
        this.response.addHeader("Set-Cookie", cookie);
      }
    }
  }
}
