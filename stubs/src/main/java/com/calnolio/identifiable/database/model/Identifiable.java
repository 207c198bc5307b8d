// Stand-in for the maker's library com.calnolio.identifiable: a persistent object with an object id and a name.
package com.calnolio.identifiable.database.model;

import java.util.List;
import java.util.Optional;

import com.calnolio.identifiable.shared.datamodel.IdentifiableView;
import com.calnolio.lisa.doc.html.MediaBlock;

import ln.base_data.text.NameData;
import ln.imdb.locking.Lockable;
import ln.imdb.persistent.PersistentObject;

public interface Identifiable extends PersistentObject, Lockable, ln.imdb.veto.KillingVetoable {

	ln.base_data.text.URIPathSegment IMDB_URI_PATH_SEGMENT = ln.base_data.text.URIPathSegment.valueOf("imdb");

	long getObjectID();

	NameData getNameData();

	String getNameAsString();

	IdentifiableView createIdentifiableView();

	Optional<List<MediaBlock>> getKillRejectingReasons();

	void deleteOnUserActionRequest();

	default String getModelLocaleName() {
		return getNameAsString();
	}

	void kill();

	/** Schedules an edit event for the views of the object. */
	void scheduleModelEditEvent();

	/** Whether the object may be changed in the current context; by default when its own rules allow it. */
	default boolean contextAllowsWriteAccess() {
		return allowsWriteAccess();
	}

	/** Whether the object may be changed. */
	default boolean allowsWriteAccess() {
		return true;
	}

	/** The ID under which the object is known to listeners: its object ID. */
	default long getID() {
		return getObjectID();
	}

	com.calnolio.lisa.applicationframe.navigation.InternalNavigationPoint createNavigationPoint() throws com.calnolio.lisa.applicationframe.navigation.NavigationException;

	/** Whether the object's own rules allow changing it; yes by default. */
	default boolean objectAllowsWriteAccess() {
		return true;
	}
}
