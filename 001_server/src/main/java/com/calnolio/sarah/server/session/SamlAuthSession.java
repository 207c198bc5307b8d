/*
 * Short-lived session that tracks one SAML login attempt, identified by a client nonce.
 * getOrCreate returns the registered session with that nonce, or builds, registers and wires a new
 * one. Later, setSuccessful or setFailed replaces the stored result, and a change listener on it
 * completes the email future, so callers of getEmailFuture get the user's email or the failure
 * cause. Each lookup refreshes the session's last execution time in the session manager, and
 * getValidSessions leaves out invalid and failed sessions.
 */
package com.calnolio.sarah.server.session;

import com.calnolio.base.collection.solo.WObject;
import com.calnolio.lisa.locale.UILocale;
import com.calnolio.permission.UserSecurityManager;
import com.calnolio.sarah.server.config.authentication.SamlAuthenticationConfig;
import com.calnolio.user.shared.datamodel.UserType;
import com.calnolio.user.shared.datamodel.role.databaseaccess.DatabaseAccessRole;
import com.calnolio.user.shared.datamodel.role.useradministraton.UserAdministrationRole;
import com.calnolio.user.shared.misc.SessionUser;
import com.calnolio.user.shared.permission.PermissionContainer;

import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Collectors;

import ln.base_data.text.Name;
import ln.base_data.time.point.Date;
import ln.base_data.time.point.UTC;

import org.jetbrains.annotations.NotNull;

/**
 * A temporary session for SAML authentication requests.
 */
public final class SamlAuthSession extends AbstractSession {

	/**
	 * Returned by getTimeout: 300 * 1000 = 300000 ms.
	 */
	public static final int SESSION_TIMEOUT = 300 * 1000; // 5 minutes
	/**
	 * Holds EMPTY_RESULT until setSuccessful or setFailed replaces it; each replacement fires the
	 * listener attached in getOrCreate.
	 */
	private final WObject<SessionResult> result;
	private final UUID clientNonce;
	/**
	 * Starts as null and is only changed through setLastRequestId.
	 */
	private String lastRequestId;
	private final CompletableFuture<String> emailFuture;
	private final ClientRequestContext requestContext;
	private final RequestSessionType requestSessionType;

	/**
	 * Synchronized on the class so that two concurrent calls with the same nonce do not both miss
	 * the lookup and create two sessions.
	 */
	@NotNull
	public static synchronized SamlAuthSession getOrCreate(@NotNull UUID clientNonce, @NotNull ClientRequestContext requestContext, @NotNull RequestSessionType requestSessionType) {
		SessionManager sessionManager = SessionManager.instance();
		SamlAuthSession result = sessionManager.getSessions(SamlAuthSession.class::isInstance).stream()
				.map(SamlAuthSession.class::cast)
				.filter(session -> session.clientNonce.equals(clientNonce))
				.findFirst()
				.orElseGet(() -> {
					// The new session runs as a placeholder user with no user-administration or
					// database access, formatted by the client's locale.
					SessionUser sessionUser = createSamlSessionUser(requestContext.getClientLocale());
					SamlAuthSession newSession = new SamlAuthSession(sessionUser, requestContext, null, clientNonce, requestSessionType);
					// Registers the new session with the session manager; the security manager
					// passed to the constructor is null.
					newSession.postConstruction();
					// Only a success or failure result completes the future; any other value
					// leaves it pending.
					newSession.result.onChanged(event -> {
						SessionResult newValue = (SessionResult) event.newValue();
						if (newValue instanceof SamlAuthSession.SuccessResult) {
							newSession.emailFuture.complete(((SuccessResult) newValue).value);
						}
						if (newValue instanceof SamlAuthSession.FailureResult) {
							newSession.emailFuture.completeExceptionally(((FailureResult) newValue).cause);
						}
					});
					return newSession;
				});
		// Reached for found and new sessions alike, offering the caller's known URL to the stored
		// request context.
		result.getRequestContext().clientKnownUrlIfAbsent(requestContext.getClientKnownUrl());
		// Refreshes activity time, so the five-minute timeout counts from the latest lookup.
		sessionManager.updateLastExecutionTime(result, false);
		return result;
	}

	public UUID getClientNonce() {
		return this.clientNonce;
	}

	private SamlAuthSession(SessionUser sessionUser, @NotNull ClientRequestContext requestContext, UserSecurityManager securityManager, UUID clientNonce, RequestSessionType requestSessionType) {
		super(sessionUser, requestContext.getClientName(), securityManager);
		this.result = WObject.of(SessionResult.EMPTY_RESULT);
		this.emailFuture = new CompletableFuture<>();
		this.clientNonce = clientNonce;
		this.lastRequestId = null;
		this.requestContext = requestContext;
		this.requestSessionType = requestSessionType;
	}

	/**
	 * Validity is checked before the cast, and sessions still holding EMPTY_RESULT count as not
	 * failed, so pending attempts are included.
	 */
	public static Set<SamlAuthSession> getValidSessions() {
		return SessionManager.instance().getSessions(SamlAuthSession.class::isInstance).stream()
				.filter(Session::isSessionValid)
				.map(SamlAuthSession.class::cast)
				.filter(SamlAuthSession::isNotFailed)
				.collect(Collectors.toSet());
	}

	public CompletableFuture<String> getEmailFuture() {
		return this.emailFuture;
	}

	public ClientRequestContext getRequestContext() {
		return this.requestContext;
	}

	@Override
	protected void postConstruction() {
		SessionManager.instance().addSamlAuthSession(this);
	}

	@Override
	public long getTimeout() {
		return SESSION_TIMEOUT;
	}

	public void updateExecutionTime() {
		SessionManager.instance().updateLastExecutionTime(this, false);
	}

	public void setSuccessful(@NotNull String userEmail) {
		this.result.set(new SuccessResult(userEmail));
	}

	public void setFailed(@NotNull Exception cause) {
		this.result.set(new FailureResult(cause));
	}

	public String getLastRequestId() {
		return this.lastRequestId;
	}

	public void setLastRequestId(String lastRequestId) {
		this.lastRequestId = lastRequestId;
	}

	public boolean matchClientNonce(@NotNull UUID clientNonce) {
		return this.clientNonce.equals(clientNonce);
	}

	@NotNull
	public String getRedirectUri() {
		// Falls back to an empty string when there is no request context or no known URL.
		String knownUrl = this.requestContext != null ?  this.requestContext.getClientKnownUrl() : null;
		if (knownUrl == null) {
			return "";
		}

		// Drops one trailing slash so the joined URL has no double slash: a known URL ending in
		// "app/" becomes "app" before the assertion path is appended.
		if (knownUrl.endsWith("/")) {
			knownUrl = knownUrl.substring(0, knownUrl.length() - 1);
		}
		return knownUrl + SamlAuthenticationConfig.getAuthAssertionUrlPath();
	}

	@NotNull
	public RequestSessionType getRequestSessionType() {
		return this.requestSessionType;
	}

	@NotNull
	private static SessionUser createSamlSessionUser(UILocale uiLocale) {
		// Negative id used because this placeholder user belongs to no project user.
		final long noProjectUserId = -1L;
		return SessionUser.createSessionUser(
				Name.valueOf("SamlAuth"),
				noProjectUserId,
				UserType.USER,
				UserAdministrationRole.NO_ACCESS,
				DatabaseAccessRole.NO_ACCESS,
				uiLocale.getUILanguageTag(),
				uiLocale.getUINumberFormat(),
				uiLocale.getUINegativeNumberFormat(),
				uiLocale.getUIDateFormat(),
				false,
				"no.class",
				"Samuel",
				"2.0",
				"no-reply@company.example",
				Map.of(),
				Date.FIRST,
				UTC.FIRST,
				PermissionContainer.createWithPermission(Collections.emptyList()),
				"");
	}

	/**
	 * True for both pending and successful results.
	 */
	private boolean isNotFailed() {
		return !(this.result.get() instanceof FailureResult);
	}

	/**
	 * Marker type for the three result states; EMPTY_RESULT means no outcome yet.
	 */
	private interface SessionResult {

		SessionResult EMPTY_RESULT = new SessionResult() {
		};

	}

	private class SuccessResult implements SessionResult {

		private final String value;

		public SuccessResult(String value) {
			this.value = value;
		}
	}

	private class FailureResult implements SessionResult {

		private final Exception cause;

		public FailureResult(@NotNull String errorMessage) {
			this.cause = new IllegalStateException(errorMessage);
		}

		public FailureResult(@NotNull Exception cause) {
			this.cause = cause;
		}
	}
}
