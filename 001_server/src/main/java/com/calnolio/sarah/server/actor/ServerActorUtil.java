/*
 * Resolves the session of the actor's current avatar and passes it to a caller-supplied function
 * only if it is a CalnoLioClientSession.
 */
package com.calnolio.sarah.server.actor;

import com.calnolio.actor.Actor;
import com.calnolio.actor.Avatar;
import com.calnolio.actor.async.Failure;
import com.calnolio.actor.async.Promise;
import com.calnolio.sarah.server.session.CalnoLioClientSession;
import com.calnolio.sarah.server.session.Session;
import com.calnolio.sarah.server.session.SessionManager;

import java.util.function.Function;

public final class ServerActorUtil {

	private ServerActorUtil() {
	}
	
	/**
	 * Returns a bad-request failed promise when there is no avatar, no session for the avatar id,
	 * or a session of another type; in those cases the function is never applied.
	 */
	public static <E> Promise<E> executeWithSession(Actor actor, Function<CalnoLioClientSession, Promise<E>> function) {
		Avatar avatar = actor.getCurrentAvatar();
		
		if (avatar == null) {
			return actor.promiseFailed(Failure.badRequest("Tried to execute servlet request without valid sessionID."));
		}
		
		Session session = SessionManager.instance().getSession(avatar.avatarId());
		if (session == null) {
			return actor.promiseFailed(Failure.badRequest("Tried to execute servlet request without valid session"));
		}
		if (!(session instanceof CalnoLioClientSession)) {
			return actor.promiseFailed(Failure.badRequest("Tried to execute servlet request with invalid sessionID."));
		}

		CalnoLioClientSession clientSession = (CalnoLioClientSession) session;

		return function.apply(clientSession);
	}
}
