/*
 * Serves the SAML 2.0 login endpoints. A GET to the login action path redirects the user to the
 * identity provider. A POST to the assertion action path passes the provider's answer to SamlUtil
 * for checking. Both methods read the external authentication config again on every request, so
 * SAML handling runs only while that config is a SamlAuthenticationConfig; any other path, or any
 * other config, gets a 404.
 */
package com.calnolio.sarah.servlet.web.authentication.saml;

import com.calnolio.sarah.server.config.authentication.ExternalAuthenticationConfig;
import com.calnolio.sarah.server.config.authentication.SamlAuthenticationConfig;
import com.calnolio.sarah.server.config.server.ServerConfig;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import ln.base_data.Data;
import ln.base_data.text.Text;
import ln.base_log.Logger;

public class SamlJavaxServlet extends HttpServlet {

  @Override
  protected void doGet(HttpServletRequest req, HttpServletResponse resp) {
    ExternalAuthenticationConfig externalAuthenticationConfig = ServerConfig.getInstance()
      .getAuthenticationConfig()
      .getExternalAuthenticationConfig();

    boolean sar2enabled = externalAuthenticationConfig instanceof SamlAuthenticationConfig;
    // The config type is checked in the same condition, so the cast below only runs when
    // sar2enabled is true.
    if(SamlAuthenticationConfig.AUTH_LOGIN_ACTION.equals(req.getPathInfo()) && sar2enabled) {
      SamlLoginRedirect.of((SamlAuthenticationConfig) externalAuthenticationConfig).redirect(req, resp);
    } else {
      resp.setStatus(HttpServletResponse.SC_NOT_FOUND);
    }
  }

  @Override
  protected void doPost(HttpServletRequest req, HttpServletResponse resp) {
    ExternalAuthenticationConfig externalAuthenticationConfig = ServerConfig.getInstance()
      .getAuthenticationConfig()
      .getExternalAuthenticationConfig();

    boolean sar2enabled = externalAuthenticationConfig instanceof SamlAuthenticationConfig;
    if(SamlAuthenticationConfig.AUTH_ASSERTION_ACTION.equals(req.getPathInfo()) && sar2enabled) {
      SamlAuthenticationConfig conf = (SamlAuthenticationConfig) externalAuthenticationConfig;
      try {
        SamlUtil.processResponse(req, resp, conf);
      } catch (Exception e) {
        // process() has already set status 400 and written the failure page before it rethrows, so
        // the error is only logged here and the container never sees it.
        Logger.fatal((Data) Text.valueOf("Error while processing SAML 2.0 response"), e);
      }
    } else {
      resp.setStatus(HttpServletResponse.SC_NOT_FOUND);
    }
  }
}
