// Stand-in for the maker's library com.calnolio.user: UserMetaDataService with the members the project calls, values held in memory.
package com.calnolio.user.database.eventsource.eventlayer;

public class UserMetaDataService {

	public Object get() {
		return null;
	}

	public static class NoEventSourceFoundException extends Exception {
	}
}
