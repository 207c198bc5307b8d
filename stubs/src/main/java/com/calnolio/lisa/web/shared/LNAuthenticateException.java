// Stand-in for the maker's library com.calnolio.lisa.web: a login or access was refused; carries the kind of failure, a message and the attempted user name.
package com.calnolio.lisa.web.shared;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import ln.base_data.Data;
import ln.base_data.exception.LNException;
import ln.base_data.i18n.UIText;
import ln.base_data.text.Name;
import ln.base_lang.ErrorCodeOwner;
import ln.imdb.string.WrongCharacterException;

public class LNAuthenticateException extends RuntimeException implements LNException, ErrorCodeOwner {

	public enum ErrorType {
		TECHNICAL_ERROR("Technischer Fehler bei der Anmeldung."),
		CRITICAL_ERROR("Schwerer Fehler bei der Anmeldung."),
		INTERNAL("Interner Fehler des Servers."),
		SERVER_ERROR("Fehler auf dem Server."),
		UNAVAILABLE("Der Server ist nicht erreichbar."),
		SERVER_BLOCKED("Der Server ist gesperrt."),
		SERVER_NOT_RUNNING("Der Server läuft nicht."),
		INVALID_USER_OR_PASSWORD("Benutzername oder Passwort ist falsch."),
		INVALID_PASSWORD("Das Passwort ist falsch."),
		INVALID_USER("Der Benutzer ist unbekannt."),
		USER_IS_LOCKED("Der Benutzer ist gesperrt."),
		TEMPORARY_LOCK("Der Benutzer ist vorübergehend gesperrt."),
		LOGIN_DELAY("Zu viele fehlgeschlagene Anmeldungen."),
		BASE_64_FORMAT_EXCEPTION("Die Anmeldedaten sind falsch kodiert."),
		NO_PASSWORD("Es wurde kein Passwort angegeben."),
		WRONG_CHARACTER_EXCEPTION("Die Anmeldedaten enthalten ein unzulässiges Zeichen."),
		USER_NAME_MISSING("Es wurde kein Benutzername angegeben."),
		INVALID_URL("Die Adresse ist ungültig."),
		UNSUPPORTED_NTLM_METHOD("Die NTLM-Anmeldung wird nicht unterstützt."),
		UNKNOWN_AUTHORISATION_TYPE("Die Art der Anmeldung ist unbekannt."),
		PASSWORD_EXPIRED("Das Passwort ist abgelaufen."),
		ACCESS_DENIED("Der Zugriff wurde verweigert."),
		MODEL_KEY_MISSING("Es wurde keine Datenbank angegeben."),
		SESSION_NOT_FOUND("Die Sitzung wurde nicht gefunden."),
		TYPE_USE_KERBEROS_AUTH("Bitte melden Sie sich mit Kerberos an."),
		TYPE_USE_PASSWORD_LOGIN("Bitte melden Sie sich mit Benutzername und Passwort an."),
		TYPE_USE_DATABASE_LOGIN("Bitte melden Sie sich an der Datenbank an."),
		USER_ALREADY_LOGGED_IN("Der Benutzer ist bereits angemeldet."),
		TOO_MANY_USERS_LOGGED_IN("Es sind zu viele Benutzer angemeldet."),
		EXTERNAL_AUTHENTICATION_FAILED("Die externe Anmeldung ist fehlgeschlagen."),
		INVALID_AUTHENTICATION_METHOD("Die Art der Anmeldung ist nicht zulässig.");

		private final String message;

		ErrorType(String message) {
			this.message = message;
		}

		/** The message shown for this kind of error. */
		public Data<?> getMessage() {
			return UIText.DE(message);
		}
	}

	private final ErrorType errorType;
	private final Data<?> messageData;
	private final String errorCode;
	private String attemptedUserName;
	private Map<String, String> additionalHeaders;

	public LNAuthenticateException(ErrorType errorType) {
		this(errorType, errorType.getMessage(), null);
	}

	public LNAuthenticateException(Data<?> messageData, String errorCode) {
		this(typeOf(errorCode), messageData, null);
	}

	private LNAuthenticateException(ErrorType errorType, Data<?> messageData, Throwable cause) {
		super(String.valueOf(messageData), cause);
		this.errorType = errorType;
		this.messageData = messageData;
		this.errorCode = errorType == null ? null : errorType.name();
	}

	private static ErrorType typeOf(String code) {
		if (code != null) {
			for (ErrorType t : ErrorType.values()) {
				if (t.name().equals(code)) {
					return t;
				}
			}
		}
		return ErrorType.TECHNICAL_ERROR;
	}

	public static LNAuthenticateException createWrongCharacter(WrongCharacterException e) {
		return new LNAuthenticateException(ErrorType.WRONG_CHARACTER_EXCEPTION, UIText.DE("Unzulässiges Zeichen: " + e.getMessage()), e);
	}

	public static LNAuthenticateException createTechnicalError(Data<?> message) {
		return new LNAuthenticateException(ErrorType.TECHNICAL_ERROR, message, null);
	}

	public static LNAuthenticateException createTechnicalError(Data<?> message, Throwable cause) {
		return new LNAuthenticateException(ErrorType.TECHNICAL_ERROR, message, cause);
	}

	public static LNAuthenticateException createCriticalError(Throwable cause) {
		return new LNAuthenticateException(ErrorType.CRITICAL_ERROR, LNException.getMessageDataFrom(cause), cause);
	}

	public static LNAuthenticateException createServerNotRunning(Data<?> message, long retryAfterSeconds) {
		LNAuthenticateException e = new LNAuthenticateException(ErrorType.SERVER_NOT_RUNNING, message, null);
		e.additionalHeaders = new HashMap<>();
		e.additionalHeaders.put("Retry-After", Long.toString(retryAfterSeconds));
		return e;
	}

	public static LNAuthenticateException createAccessDenied(Object message) {
		Data<?> data = message instanceof Data ? (Data<?>) message : UIText.GLOBAL(String.valueOf(message));
		return new LNAuthenticateException(ErrorType.ACCESS_DENIED, data, null);
	}

	public static LNAuthenticateException createInvalidUserOrPassword() {
		return new LNAuthenticateException(ErrorType.INVALID_USER_OR_PASSWORD, UIText.DE("Benutzername oder Passwort ist falsch."), null);
	}

	public static LNAuthenticateException createTooManyUsersLoggedInException() {
		return new LNAuthenticateException(ErrorType.TOO_MANY_USERS_LOGGED_IN, UIText.DE("Es sind zu viele Benutzer angemeldet."), null);
	}

	public static LNAuthenticateException createExternalAuthenticationFailed() {
		return new LNAuthenticateException(ErrorType.EXTERNAL_AUTHENTICATION_FAILED, UIText.DE("Die externe Anmeldung ist fehlgeschlagen."),
				null);
	}

	public static LNAuthenticateException createUserAlreadyLoggedIn(UserAlreadyLoggedInException cause) {
		return new LNAuthenticateException(ErrorType.USER_ALREADY_LOGGED_IN, UIText.DE("Der Benutzer ist bereits angemeldet."), cause);
	}

	public static LNAuthenticateException createLoginDelay(String errorCode, String userName, long delayMillis) {
		LNAuthenticateException e = new LNAuthenticateException(ErrorType.LOGIN_DELAY,
				UIText.DE("Zu viele fehlgeschlagene Anmeldungen. Bitte warten Sie " + Math.max(1, delayMillis / 1000) + " Sekunden."), null);
		e.attemptedUserName = userName;
		e.additionalHeaders = new HashMap<>();
		e.additionalHeaders.put("Retry-After", Long.toString(Math.max(1, delayMillis / 1000)));
		return e;
	}

	/** A copy of the exception that is logged in full (with its stack trace). */
	public static LNAuthenticateException createByConvertingToUnsuppressed(LNAuthenticateException e) {
		LNAuthenticateException copy = new LNAuthenticateException(e.errorType, e.messageData, e);
		copy.attemptedUserName = e.attemptedUserName;
		copy.additionalHeaders = e.additionalHeaders;
		return copy;
	}

	public ErrorType getErrorType() {
		return errorType;
	}

	@Override
	public String getErrorCode() {
		return errorCode;
	}

	@Override
	public Object getErrorObject() {
		return errorType;
	}

	@Override
	public Data<?> getMessageData() {
		return messageData;
	}

	public String getAttemptedUserName() {
		return attemptedUserName;
	}

	public void setAttemptedUserName(Name userName) {
		this.attemptedUserName = userName == null ? null : userName.stringValue();
	}

	public Map<String, String> getAdditionalHeaders() {
		return additionalHeaders == null ? null : Collections.unmodifiableMap(additionalHeaders);
	}

	public boolean isUsePasswordLoginException() {
		return errorType == ErrorType.TYPE_USE_PASSWORD_LOGIN;
	}

	public boolean isUseDatabaseLoginException() {
		return errorType == ErrorType.TYPE_USE_DATABASE_LOGIN;
	}
}
