// Stand-in for the maker's library com.calnolio.changeevent: events of one category and action whose owner is the old owner id get the new owner id (optionally only those the filter accepts).
package com.calnolio.changeevent.server.legacy;

import java.util.function.Predicate;

import com.calnolio.changeevent.server.PersistentChangeEvent;

public class NewOwnerChangeEventLegacyUpdater extends ChangeEventLegacyUpdater {

	private final short categoryID;
	private final int actionID;
	private final long oldOwnerOID;
	private final long newOwnerOID;
	private final Predicate<PersistentChangeEvent> filter;

	public NewOwnerChangeEventLegacyUpdater(short categoryID, int actionID, long oldOwnerOID, long newOwnerOID) {
		this(categoryID, actionID, oldOwnerOID, newOwnerOID, e -> true);
	}

	public NewOwnerChangeEventLegacyUpdater(short categoryID, int actionID, long oldOwnerOID, long newOwnerOID,
			Predicate<PersistentChangeEvent> filter) {
		this.categoryID = categoryID;
		this.actionID = actionID;
		this.oldOwnerOID = oldOwnerOID;
		this.newOwnerOID = newOwnerOID;
		this.filter = filter;
	}

	@Override
	public PersistentChangeEvent update(PersistentChangeEvent event) {
		if (event.getCategoryID() == categoryID && event.getActionID() == actionID && event.getOwnerOID() == oldOwnerOID
				&& filter.test(event)) {
			return copy(event, newOwnerOID, event.getUserOID());
		}
		return event;
	}
}
