// Stand-in for the maker's library com.calnolio.identifiable: NameManager with the members the project calls, values held in memory.
package com.calnolio.identifiable.database.model;

public class NameManager {

	public static java.util.Iterator<com.calnolio.identifiable.database.model.Identifiable> searchAll(java.lang.String a0, java.lang.Class a1, Object a2, boolean a3) {
		return null;
	}
}
