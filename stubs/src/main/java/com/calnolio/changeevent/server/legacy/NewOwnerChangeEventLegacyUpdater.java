// Stand-in for the maker's library com.calnolio.changeevent: NewOwnerChangeEventLegacyUpdater with the members the project calls, values held in memory.
package com.calnolio.changeevent.server.legacy;

public class NewOwnerChangeEventLegacyUpdater extends ChangeEventLegacyUpdater {

	public NewOwnerChangeEventLegacyUpdater(short a0, int a1, long a2, long a3) {
	}

	public NewOwnerChangeEventLegacyUpdater(short a0, int a1, long a2, long a3, Object a4) {
	}
}
