// Stand-in for the maker's library com.calnolio.http_actor: CreateSessionResponse with the members the project calls, values held in memory.
package com.calnolio.http_actor;

public class CreateSessionResponse {

	public static com.calnolio.http_actor.CreateSessionResponse failed(java.lang.String a0) {
		return null;
	}

	public static com.calnolio.http_actor.CreateSessionResponse sessionAlreadyExists() {
		return null;
	}

	public static com.calnolio.http_actor.CreateSessionResponse sessionCreated(java.lang.String a0) {
		return null;
	}
}
