// Stand-in for the maker's library com.calnolio.changeevent: AdminUserChangeEventLegacyUpdater with the members the project calls, values held in memory.
package com.calnolio.changeevent.server.legacy;

public class AdminUserChangeEventLegacyUpdater extends ChangeEventLegacyUpdater {

	public AdminUserChangeEventLegacyUpdater(Object a0) {
	}
}
