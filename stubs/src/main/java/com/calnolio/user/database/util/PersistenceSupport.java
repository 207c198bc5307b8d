// Stand-in for the maker's library com.calnolio.user: PersistenceSupport with the members the project calls, values held in memory.
package com.calnolio.user.database.util;

public interface PersistenceSupport {

	java.util.HashMap<java.io.Serializable, java.io.Serializable> makeSerializable(java.util.Map a0);

	ln.imdb.persistent.maps.PersistentMap<com.calnolio.identifiable.database.model.util.SimplePersistentObject, com.calnolio.identifiable.database.model.util.SimplePersistentObject> makePersistent(java.util.Map a0);

	Object newInstance(ln.xml.LNElement a0);

	void addAppFrameViewConfigXMLElement(ln.xml.LNElement a0, java.util.Map<com.calnolio.identifiable.database.model.util.SimplePersistentObject, com.calnolio.identifiable.database.model.util.SimplePersistentObject> a1, java.lang.String a2);

	void addUserViewConfigXMLElement(ln.xml.LNElement a0, java.util.Map<com.calnolio.identifiable.database.model.util.SimplePersistentObject, com.calnolio.identifiable.database.model.util.SimplePersistentObject> a1);

	java.util.Map loadAppFrameViewConfig(ln.xml.LNElement a0);

	java.util.Map loadUserViewConfig(ln.xml.LNElement a0);
}
