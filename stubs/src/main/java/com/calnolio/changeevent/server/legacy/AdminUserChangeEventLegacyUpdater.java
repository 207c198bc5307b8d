// Stand-in for the maker's library com.calnolio.changeevent: events that old backups recorded for the admin user (a user id below zero) get the id of the current admin user.
package com.calnolio.changeevent.server.legacy;

import java.util.function.LongSupplier;

import com.calnolio.changeevent.server.PersistentChangeEvent;

public class AdminUserChangeEventLegacyUpdater extends ChangeEventLegacyUpdater {

	private final LongSupplier adminUserOID;

	public AdminUserChangeEventLegacyUpdater(LongSupplier adminUserOID) {
		this.adminUserOID = adminUserOID;
	}

	@Override
	public PersistentChangeEvent update(PersistentChangeEvent event) {
		return event.getUserOID() < 0 ? copy(event, event.getOwnerOID(), adminUserOID.getAsLong()) : event;
	}
}
