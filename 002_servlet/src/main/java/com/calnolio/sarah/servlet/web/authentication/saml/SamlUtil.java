/*
 * Builds per-session SAML settings and uses them with Auth in two steps. login() sends the user to
 * the identity provider and stores the generated request ID on the session. processResponse()
 * hands a posted response to SamlResponseProcessor, which later matches it against that stored ID.
 */
package com.calnolio.sarah.servlet.web.authentication.saml;

import com.calnolio.sarah.server.config.authentication.SamlAuthenticationConfig;
import com.calnolio.sarah.server.session.SamlAuthSession;
import com.onelogin.saml2.Auth;
import com.onelogin.saml2.exception.SettingsException;
import com.onelogin.saml2.settings.Saml2Settings;
import com.onelogin.saml2.settings.SettingsBuilder;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.jetbrains.annotations.NotNull;

public final class SamlUtil {

  static final String SESSION_ID_COOKIE_NAME = "CALNOLIO-SAML-SESSION-ID";

  /**
   * Throws so the class cannot be instantiated, not even through reflection.
   */
  private SamlUtil() {
    throw new IllegalStateException();
  }

  public static void login(
    HttpServletRequest request,
    HttpServletResponse response,
    SamlAuthenticationConfig config,
    @NotNull SamlAuthSession session
  ) throws IOException, SettingsException {

    final Auth auth = new Auth(SamlUtil.buildSettings(config, session), request, response);
    auth.login();
    // This stored ID is what findMatchingSession validates responses against, so a session only
    // becomes matchable after login() has run for it.
    session.setLastRequestId(auth.getLastRequestId());
  }

  static void processResponse(HttpServletRequest request, HttpServletResponse response, SamlAuthenticationConfig config) throws Exception {
    SamlResponseProcessor.of(request, response, config).process();
  }

  /**
   * Strict mode and XML validation are switched on. Debug follows the system property and is false
   * when the property is unset, because Boolean.parseBoolean(null) is false. A malformed sign-on
   * URL or redirect URI throws MalformedURLException before any settings are built.
   */
  static Saml2Settings buildSettings(SamlAuthenticationConfig config, @NotNull SamlAuthSession session) throws MalformedURLException {
    final Map<String, Object> samlData = new HashMap<>();

    samlData.put("onelogin.saml2.strict", true);
    samlData.put("onelogin.saml2.debug", Boolean.parseBoolean(System.getProperty("onelogin.saml2.debug")));
    samlData.put("onelogin.saml2.unique_id_prefix", "NORTHWIND_");

    samlData.put("onelogin.saml2.security.want_xml_validation", true);

    // Set the IdP data
    samlData.put("onelogin.saml2.idp.single_sign_on_service.url", new URL(config.getIdpSignOnUrl()));
    samlData.put("onelogin.saml2.idp.single_logout_service.binding", "urn:oasis:names:tc:SAML:2.0:bindings:HTTP-Redirect");
    samlData.put("onelogin.saml2.idp.x509cert", config.getIdpCertificate());
    samlData.put("onelogin.saml2.idp.entityid", config.getIdpEntityId());

    // Set the SP where assertion are received
    samlData.put("onelogin.saml2.sp.entityid", config.getSpEntityId());
    samlData.put("onelogin.saml2.sp.single_logout_service.binding", "urn:oasis:names:tc:SAML:2.0:bindings:HTTP-Redirect");
    // Requests the same email-address NameID format that checkNameIdFormat insists on.
    samlData.put("onelogin.saml2.sp.nameidformat", "urn:oasis:names:tc:SAML:1.1:nameid-format:emailAddress");

    // Set the redirect back URL
    samlData.put("onelogin.saml2.sp.assertion_consumer_service.url", new URL(session.getRedirectUri()));

    return new SettingsBuilder().fromValues(samlData).build();
  }

}
