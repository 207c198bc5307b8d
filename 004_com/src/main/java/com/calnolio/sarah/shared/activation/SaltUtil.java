/*
 * Reads a login salt from a server for a tenant and login name. readSalt builds a salt request
 * from the current UI language, number and date formats and sends it through fetchSalt. The
 * credentials carry no password. Error replies from the server become IllegalStateException, and
 * readSalt answers that by retrying once with the token check turned off. A second failure reaches
 * the caller.
 */
package com.calnolio.sarah.shared.activation;

import com.calnolio.base.misc.ProxySettings;
import com.calnolio.http.client.ClientException;
import com.calnolio.http.client.Response;
import com.calnolio.lisa.locale.UILocaleManager;
import com.calnolio.lisa.web.client.Timeouts;
import com.calnolio.lisa.web.shared.HTTPHost;
import com.calnolio.lisa.web.shared.LNAuthenticateException;
import com.calnolio.lisa.web.shared.PlainCredentials;
import com.calnolio.sarah.shared.web.CalnoLioClientRequest;
import com.calnolio.sarah.shared.web.SarahResponse;

import ln.base_data.text.Name;
import ln.imdb.string.ModelKey;

import org.jetbrains.annotations.NotNull;

public class SaltUtil {
    private SaltUtil() {
    }

    public static byte[] readSalt(String host, int port, boolean secure, ProxySettings proxySettings, ModelKey tenantKey, @NotNull Name loginName) throws LNAuthenticateException, ClientException {
        HTTPHost htHost = new HTTPHost(host, port, secure);
        CalnoLioClientRequest request = new CalnoLioClientRequest(UILocaleManager.getTranslationService().getKey(), "", UILocaleManager.getUINumberFormat().getKey(), UILocaleManager.getUINegativeNumberFormat().getKey(), UILocaleManager.getUIDateFormat().getKey());
        request.setSaltRequest();
        try {
            return fetchSalt(proxySettings, tenantKey, loginName, htHost, request);
        } catch (IllegalStateException e) {
            // the token check may make the request fail, so try again while ignoring the token
            request.setIgnoreToken(true);
            // This retry is not guarded, so its exception propagates.
            return fetchSalt(proxySettings, tenantKey, loginName, htHost, request);
        }
    }

    private static byte[] fetchSalt(ProxySettings proxySettings, ModelKey tenantKey, @NotNull Name loginName, HTTPHost htHost, CalnoLioClientRequest request) throws LNAuthenticateException, ClientException {
        try (Response response = request
                .createRequest(htHost.getURL(), PlainCredentials.create(tenantKey, loginName, null)).proxy(proxySettings)
                .connectTimeout(Timeouts.DEFAULT_TIMEOUT).sendAndWait()) {
            // Error replies are mapped to IllegalStateException with the translated message, which
            // readSalt catches to retry.
            SarahResponse sarahResponse = SarahResponse.createFromResponseOfForeignServer(response, r -> new IllegalStateException(r.getTranslatedErrorMessage()
            ), request.isIgnoreToken());
            // The response content is expected to be the raw salt bytes.
            return (byte[]) sarahResponse.getObjectContent();
        }
    }
}
