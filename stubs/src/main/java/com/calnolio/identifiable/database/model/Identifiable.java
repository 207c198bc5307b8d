// Stand-in for the maker's library com.calnolio.identifiable: a persistent object with an object id and a name.
package com.calnolio.identifiable.database.model;

import java.util.List;
import java.util.Optional;

import com.calnolio.identifiable.shared.datamodel.IdentifiableView;
import com.calnolio.lisa.doc.html.MediaBlock;

import ln.base_data.text.NameData;
import ln.imdb.locking.Lockable;
import ln.imdb.persistent.PersistentObject;

public interface Identifiable extends PersistentObject, Lockable {

	String IMDB_URI_PATH_SEGMENT = "imdb";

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

	com.calnolio.lisa.applicationframe.navigation.InternalNavigationPoint createNavigationPoint() throws com.calnolio.lisa.applicationframe.navigation.NavigationException;
}
