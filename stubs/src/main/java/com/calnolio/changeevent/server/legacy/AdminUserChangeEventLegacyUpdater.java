// Stand-in for the maker's library com.calnolio.changeevent: AdminUserChangeEventLegacyUpdater, kept in memory.
package com.calnolio.changeevent.server.legacy;

public class AdminUserChangeEventLegacyUpdater extends ChangeEventLegacyUpdater {

	public AdminUserChangeEventLegacyUpdater(Object a0) {
	}
}
