// Stand-in for the maker's library com.calnolio.document: a cinema: the actor that shows documents in the UI; runOnPulse runs work on it, with it as the current actor.
package com.calnolio.document.cinema;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import com.calnolio.actor.Actor;
import com.calnolio.actor.ActorAddress;
import com.calnolio.base.collection.list.IList;

public class Cinema extends Actor {

	private static final List<Cinema> CINEMAS = new CopyOnWriteArrayList<>();

	private Cinema(String name) {
		super(ActorAddress.of("cinema/" + name), "cinema " + name);
	}

	/** The cinemas of this process; the UI's cinema is made the first time it is asked for. */
	public static synchronized IList<Cinema> cinemas() {
		if (CINEMAS.isEmpty()) {
			CINEMAS.add(new Cinema("ui"));
		}
		return IList.ofAll(CINEMAS);
	}

	/** Runs the work on the cinema's next pulse. */
	public void runOnPulse(Runnable work) {
		postRunnable(work);
	}
}
