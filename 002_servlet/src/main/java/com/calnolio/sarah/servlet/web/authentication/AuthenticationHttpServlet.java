/*
 * Servlet that serves external-authentication requests and routes them by authentication type.
 * createAccessRequest turns a path starting with the Azure type id into an
 * AzureAuthenticationRequest, or returns null for any other path. It also caches one handler per
 * type in a concurrent map shared by all requests. doExecuteRequest then checks that the server
 * configuration enables external authentication with the same type before passing the request and
 * the Azure configuration to the cached handler. Every other case logs a warning where relevant
 * and answers 400 Bad Request.
 */
package com.calnolio.sarah.servlet.web.authentication;

import com.calnolio.http_server.HttpRequest;
import com.calnolio.lisa.web.shared.HTTPExecutionContext;
import com.calnolio.lisa.web.shared.HTTPResponse;
import com.calnolio.lisa.web.shared.LNAuthenticateException;
import com.calnolio.sarah.server.config.authentication.AuthenticationConfig;
import com.calnolio.sarah.server.config.authentication.AzureAuthenticationConfig;
import com.calnolio.sarah.server.config.authentication.ExternalAuthenticationConfig;
import com.calnolio.sarah.server.config.server.ServerConfig;
import com.calnolio.sarah.server.web.connection.JettyServlet;
import com.calnolio.sarah.servlet.web.authentication.azure.AzureAuthenticationRequest;
import com.calnolio.sarah.servlet.web.authentication.azure.AzureAuthenticationRequestHandler;
import com.calnolio.sarah.shared.misc.ExternalAuthenticationType;

import java.io.IOException;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

import ln.base_data.text.Text;
import ln.base_log.Logger;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * <p>
 * Joint servlet for all external-authentication requests.
 * </p>
 */
public class AuthenticationHttpServlet extends JettyServlet<AuthenticationRequest> {

	/**
	 * A map of handlers per type for quick access during every request.<br/>
	 * The map is filled on demand, the handler will be created once per type.
	 */
	private final Map<ExternalAuthenticationType, AuthenticationRequestHandler<?>> handlersByType = new ConcurrentHashMap<>();

	@Override
	protected AuthenticationRequest createAccessRequest(@NotNull HttpRequest request, @NotNull HTTPExecutionContext context) throws LNAuthenticateException, IOException {
		// Null when the path does not start with a known type prefix; that null is returned
		// unchanged.
		AuthenticationRequest accessRequest = createAuthenticationRequest(request, context.getClientName());
		// computeIfAbsent stores nothing when createHandler returns null, so a type without a
		// handler is tried again on every request.
		if (accessRequest != null) {
			// create the handler for this type once
			handlersByType.computeIfAbsent(accessRequest.type(), this::createHandler);
		}
		return accessRequest;
	}

	@Override
	protected HTTPResponse doExecuteRequest(AuthenticationRequest request, HTTPExecutionContext context) {
		// A null request, as produced for unmatched paths, is answered with 400.
		if (request == null) {
			return HTTPResponse.ofBadRequest();
		}
		AuthenticationConfig authenticationConfig = ServerConfig.getInstance().getAuthenticationConfig();
		if (authenticationConfig.useExternalAuthentication()) {
			@Nullable ExternalAuthenticationConfig externalAuthenticationConfig = authenticationConfig.getExternalAuthenticationConfig();
			// requireNonNull throws if external authentication is enabled but no external
			// configuration is present.
			if (Objects.requireNonNull(externalAuthenticationConfig).getType().equals(request.type())) {
				// Holds only while Azure is the sole type with a handler; otherwise the cast in
				// the handler call would throw ClassCastException.
				assert externalAuthenticationConfig instanceof AzureAuthenticationConfig;
				@SuppressWarnings("unchecked") // fully inferred by matching creation, put and get
				AuthenticationRequestHandler<ExternalAuthenticationConfig> handler = (AuthenticationRequestHandler<ExternalAuthenticationConfig>) handlersByType.get(request.type());
				// A missing handler skips dispatch and falls through to 400.
				if (handler != null) {
					return handler.handle(request, (AzureAuthenticationConfig) externalAuthenticationConfig);
				}
			} else {
				Logger.warning(Text.valueOf("request authentication is " + request.type() + " but system config says " + externalAuthenticationConfig.getType()));
			}
		} else {
			Logger.warning(Text.valueOf("External authentication is disabled but requested by http"));
		}
		// Shared exit for every rejected case, including type mismatch and disabled external
		// authentication.
		return HTTPResponse.ofBadRequest();
	}

	@Nullable
	private AuthenticationRequest createAuthenticationRequest(HttpRequest request, String clientName) {
		String pathInfo = request.pathInfo();
		// startsWith also accepts longer segments, and replace removes every occurrence of the
		// prefix. With type id X, "/X/callback" becomes "/callback" and "/Xyz" becomes "yz".
		if (pathInfo != null && pathInfo.startsWith("/" + ExternalAuthenticationType.AZURE.getId())) {
			return new AzureAuthenticationRequest(request, clientName, pathInfo.replace("/" + ExternalAuthenticationType.AZURE.getId(), ""));
		} else {
			return null;
		}
	}

	@Nullable // null on unknown type
	private AuthenticationRequestHandler<?> createHandler(ExternalAuthenticationType externalAuthenticationType) {
		// Azure is the only type that gets a handler; every other type yields null.
		if (externalAuthenticationType == ExternalAuthenticationType.AZURE) {
			return new AzureAuthenticationRequestHandler();
		} else {
			return null;
		}
	}

}
