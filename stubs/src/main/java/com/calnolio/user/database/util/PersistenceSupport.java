// Stand-in for the maker's library com.calnolio.user: the interface PersistenceSupport: the members that the project's classes implement or call, no state of its own.
package com.calnolio.user.database.util;

public interface PersistenceSupport {

	java.util.HashMap<java.io.Serializable, java.io.Serializable> makeSerializable(java.util.Map map);

	ln.imdb.persistent.maps.PersistentMap<com.calnolio.identifiable.database.model.util.SimplePersistentObject, com.calnolio.identifiable.database.model.util.SimplePersistentObject> makePersistent(java.util.Map map);

	Object newInstance(ln.xml.LNElement xmlElement);

	void addAppFrameViewConfigXMLElement(ln.xml.LNElement xmlRoot, java.util.Map<com.calnolio.identifiable.database.model.util.SimplePersistentObject, com.calnolio.identifiable.database.model.util.SimplePersistentObject> viewConfig, java.lang.String viewConfigVersionNo);

	void addUserViewConfigXMLElement(ln.xml.LNElement xmlRoot, java.util.Map<com.calnolio.identifiable.database.model.util.SimplePersistentObject, com.calnolio.identifiable.database.model.util.SimplePersistentObject> userViewConfig);

	java.util.Map loadAppFrameViewConfig(ln.xml.LNElement xmlElement);

	java.util.Map loadUserViewConfig(ln.xml.LNElement xmlElement);
}
