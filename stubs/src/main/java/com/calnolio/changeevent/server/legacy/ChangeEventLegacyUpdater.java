// Stand-in for the maker's library com.calnolio.changeevent: turns a change event read from an old backup into its current form (unchanged when it does not apply).
package com.calnolio.changeevent.server.legacy;

import com.calnolio.changeevent.server.PersistentChangeEvent;

public abstract class ChangeEventLegacyUpdater {

	/** The updated event, or the given one when the updater does not apply to it. */
	public abstract PersistentChangeEvent update(PersistentChangeEvent event);

	protected static PersistentChangeEvent copy(PersistentChangeEvent e, long ownerOID, long userOID) {
		return new PersistentChangeEvent(e.getChangeEventID(), ownerOID, e.getTimestamp(), userOID, e.getCategoryID(),
				e.getContextOID(), e.getActionID(), e.getParameters(), e.isSystemEvent());
	}
}
