/*
 * Handles the browser's first request of a SAML login. It turns the URL parameters into a client
 * nonce, a request context and a session type. The SAML session for that nonce is fetched or
 * created before the identity provider is contacted, so a failure while starting the login can be
 * recorded on that session. All outcomes are reported only through the response status or the
 * redirect written by SamlUtil.
 */
package com.calnolio.sarah.servlet.web.authentication.saml;

import com.calnolio.lisa.locale.UILocale;
import com.calnolio.sarah.server.config.authentication.SamlAuthenticationConfig;
import com.calnolio.sarah.server.session.ClientRequestContext;
import com.calnolio.sarah.server.session.RequestSessionType;
import com.calnolio.sarah.server.session.SamlAuthSession;
import com.calnolio.sarah.shared.web.authentication.LoginParameter;
import com.onelogin.saml2.exception.SettingsException;

import java.io.IOException;
import java.util.Locale;
import java.util.UUID;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import ln.base_data.Data;
import ln.base_data.text.Text;
import ln.base_log.Logger;

import org.jetbrains.annotations.NotNull;

/**
 * Starts a SAML login: finds or opens the pending SAML session of the client named by the login
 * parameters of the URL and sends the browser on to the identity provider.
 */
public final class SamlLoginRedirect {

  /**
   * Passed to SamlUtil.login on each redirect.
   */
  private final SamlAuthenticationConfig config;

  private SamlLoginRedirect(SamlAuthenticationConfig config) {
    this.config = config;
  }

  public static SamlLoginRedirect of(@NotNull final SamlAuthenticationConfig config) {
    return new SamlLoginRedirect(config);
  }

  /**
   * Answers 400 when the client nonce is missing or no UUID, 500 when the login cannot be started.
   */
  void redirect(HttpServletRequest request, HttpServletResponse response) {
    final UUID clientNonce;
    try {
      // String.valueOf turns a missing parameter into "null". UUID.fromString rejects that, so an
      // absent nonce gets the same 400 as a malformed one.
      clientNonce = UUID.fromString(String.valueOf(request.getParameter(LoginParameter.CLIENT_NONCE.key())));
    } catch (IllegalArgumentException e) {
      response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
      return;
    }
    // The known host and database stay null when their parameters are absent. A missing remote
    // host becomes "null".
    final ClientRequestContext requestContext = new ClientRequestContext(
      String.valueOf(request.getRemoteHost()),
      clientLocale(request.getParameter(LoginParameter.LANGUAGE.key()), request.getParameter(LoginParameter.COUNTRY.key())),
      request.getParameter(LoginParameter.CLIENT_KNOWN_HOST.key()),
      request.getParameter(LoginParameter.DATABASE.key()));
    final SamlAuthSession session = SamlAuthSession.getOrCreate(clientNonce, requestContext,
      RequestSessionType.of(request.getParameter(LoginParameter.REQUEST_SESSION_TYPE.key())));
    try {
      SamlUtil.login(request, response, config, session);
    } catch (IOException | SettingsException e) {
      Logger.fatal((Data) Text.valueOf("Error while starting SAML 2.0 login"), e);
      // The session was already created, so it is marked failed here rather than left pending.
      session.setFailed(e);
      response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
    }
  }

  @NotNull
  private static UILocale clientLocale(String language, String country) {
    // Without a language the default locale is used, and the country is ignored.
    if (language == null || language.isEmpty()) {
      return UILocale.getDefaultUILocale();
    }
    // Language "de" with country "CH" looks up the tag "de-CH". If no UI locale matches, the
    // language alone is tried, with the default locale as its fallback.
    final UILocale withCountry = country == null || country.isEmpty() ? null
      : UILocale.getUILocale(new Locale(language, country).toLanguageTag());
    return withCountry != null ? withCountry : UILocale.getUILocale(language, UILocale.getDefaultUILocale());
  }
}
