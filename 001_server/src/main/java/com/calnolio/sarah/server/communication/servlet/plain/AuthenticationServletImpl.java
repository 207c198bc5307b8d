/*
 * Answers client questions about external authentication and revokes tokens, reading the server
 * configuration singleton again on each call. The class holds no state of its own.
 */
package com.calnolio.sarah.server.communication.servlet.plain;

import com.calnolio.sarah.server.communication.framework.servlet.AbstractPlainServlet;
import com.calnolio.sarah.server.config.authentication.ExternalAuthenticationConfig;
import com.calnolio.sarah.server.config.authentication.TokenBasedAuthenticationConfig;
import com.calnolio.sarah.server.config.server.ServerConfig;
import com.calnolio.sarah.shared.communication.servlet.imdb.AuthenticationServlet;

public class AuthenticationServletImpl extends AbstractPlainServlet implements AuthenticationServlet {
   
   @Override
   public boolean executeIsExternalAuthenticationPossible() {
      return ServerConfig.getInstance().getAuthenticationConfig().useExternalAuthentication();
   }
   
   @Override
   public boolean executeReadExternalAuthenticationRequiresEmail() {
      ExternalAuthenticationConfig extAuthConfig = ServerConfig.getInstance().getAuthenticationConfig()
            .getExternalAuthenticationConfig();
      // A missing external configuration yields false rather than a NullPointerException.
      return extAuthConfig != null && extAuthConfig.getType().requiresEmail();
   }
   
   @Override
   public void executeRevokeToken(String token) {
      ExternalAuthenticationConfig extAuthConfig = ServerConfig.getInstance().getAuthenticationConfig()
            .getExternalAuthenticationConfig();
      // Only token-based configurations hold tokens, so for any other configuration, or none,
      // revoking does nothing and reports no error.
      if (extAuthConfig instanceof TokenBasedAuthenticationConfig) {
         ((TokenBasedAuthenticationConfig)extAuthConfig).removeToken(token);
      }
   }
}
