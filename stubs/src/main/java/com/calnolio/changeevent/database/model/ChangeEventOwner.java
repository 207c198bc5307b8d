// Stand-in for the maker's library com.calnolio.changeevent: an object whose changes are written to the change event protocol.
package com.calnolio.changeevent.database.model;

import com.calnolio.identifiable.database.model.Identifiable;

public interface ChangeEventOwner extends Identifiable {

	/** The category its change events are listed under. */
	short getChangeEventCategoryID();
}
