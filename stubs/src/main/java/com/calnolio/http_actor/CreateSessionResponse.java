// Stand-in for the maker's library com.calnolio.http_actor: the answer to a session request: created (with the session id), already existing, or failed (with the reason).
package com.calnolio.http_actor;

public final class CreateSessionResponse {

	/** How the request ended. */
	public enum Outcome {
		CREATED, ALREADY_EXISTS, FAILED
	}

	private final Outcome outcome;
	private final String value;

	private CreateSessionResponse(Outcome outcome, String value) {
		this.outcome = outcome;
		this.value = value;
	}

	public static CreateSessionResponse failed(String reason) {
		return new CreateSessionResponse(Outcome.FAILED, reason);
	}

	public static CreateSessionResponse sessionAlreadyExists() {
		return new CreateSessionResponse(Outcome.ALREADY_EXISTS, null);
	}

	public static CreateSessionResponse sessionCreated(String sessionID) {
		return new CreateSessionResponse(Outcome.CREATED, sessionID);
	}

	/** The session id when created, else null. */
	public String getSessionID() {
		return outcome == Outcome.CREATED ? value : null;
	}

	@Override
	public String toString() {
		return outcome + (value == null ? "" : " " + value);
	}
}
