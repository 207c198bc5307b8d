package com.calnolio.sarah.servlet.web.authentication.azure;

import com.calnolio.lisa.web.shared.HTTPResponse;
import com.calnolio.sarah.server.config.SystemDatabase;
import com.calnolio.sarah.server.config.authentication.AzureAuthenticationConfig;
import com.calnolio.sarah.server.config.server.ServerConfig;
import com.calnolio.sarah.servlet.web.authentication.AuthenticationRequest;
import com.calnolio.sarah.servlet.web.authentication.AuthenticationRequestHandler;
import com.calnolio.sarah.servlet.web.authentication.WebHtmlResponseUtil;
import com.microsoft.aad.msal4j.IAuthenticationResult;

import java.util.UUID;

import ln.base_data.text.Text;
import ln.base_locale.BaseLocaleManager;
import ln.base_log.Logger;

/**
 * Takes the redirect back from the Azure authorization service. The code it carries is redeemed
 * for the tokens, whose nonce must be the one the request path names; the account is then kept
 * in the configuration under that nonce, so the client that started the login can log in with
 * it. The browser gets a page telling whether the login succeeded.
 */
public final class AzureAuthenticationRequestHandler implements AuthenticationRequestHandler<AzureAuthenticationConfig> {

    @Override
    public HTTPResponse handle(AuthenticationRequest request, AzureAuthenticationConfig config) {
        AzureAuthenticationRequest azureRequest = (AzureAuthenticationRequest) request;
        try {
            UUID nonce = UUID.fromString(azureRequest.getExpectedNonce().replace("/", ""));
            AzureTokenAcquirer tokenAcquirer = AuthorizationResponseHandler.create(azureRequest)
                    .parseAuthenticationResponse(config, getRedirectUrl(azureRequest));
            IAuthenticationResult result = tokenAcquirer.acquireAuthenticationResult(nonce);
            SystemDatabase.ensureWriteAccessOnSystemIMDB(() -> {
                config.putAccount(nonce, result.account());
                return null;
            });
            return WebHtmlResponseUtil.generateSuccessLoginResponse(new HTTPResponse("200 OK"), BaseLocaleManager.getDataFormatContext());
        } catch (Exception e) {
            Logger.warning(Text.valueOf("Azure authentication failed"), e);
            return WebHtmlResponseUtil.generateFailureLoginResponse(new HTTPResponse("400 Bad Request"), BaseLocaleManager.getDataFormatContext());
        }
    }

    /**
     * The URL the authorization service redirected to: the server's URL and the path of the
     * request, without its query.
     */
    private static String getRedirectUrl(AzureAuthenticationRequest request) {
        String uri = request.getRequest().uri();
        int query = uri.indexOf('?');
        String path = query < 0 ? uri : uri.substring(0, query);
        String base = ServerConfig.getInstance().getHttpHost().getURL();
        if (base.endsWith("/") && path.startsWith("/")) {
            base = base.substring(0, base.length() - 1);
        }
        return base + path;
    }
}
